/*
 * Shows the products of one category in a list and lets the user search, sort, add items to a
 * cart, review the cart with its totals, and go on to checkout. All product and cart data lives in
 * static lists on StaticItems, shared with the list and review adapters and other screens, so
 * every change made here is seen elsewhere without being passed along. onCreate looks up the views
 * and then loadList attaches the adapter; search and sort both act on that shared adapter and
 * list. Adding to the cart updates the cart list and recomputes the subtotal, shipping and final
 * total into StaticItems, and the review dialog repeats the same calculation before showing it.
 * Checkout sends the user to login when no user id is stored, otherwise to delivery details.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.ProductLazyAdapter;
import org.talbevo.lazyloader.ProductReviewLazyAdapter;

/**
 * Implements OnClickListener itself, so the review and checkout buttons, the cart badge and the
 * search icon all go to one onClick, which tells them apart by object identity.
 */
public class Products extends Activity implements OnClickListener {

	ProgressDialog progress;
	Vibrator vibe;

	ListView list;

	/**
	 * noOfItems shows how many lines the cart holds; noOfTotalProds shows the category name
	 * followed by the item count.
	 */
	TextView noOfItems, noOfTotalProds;
	Button btnReview, btnCheckOut;

	RelativeLayout rlCartItems;

	ImageView searchImg;
	LinearLayout linearSr;
	EditText edtSearchTxt;

	/**
	 * True while the search panel is hidden; each tap on the search icon flips it and shows or
	 * hides the panel to match.
	 */
	Boolean searchPanelHidden = true;
	String strCatName = "";

	Menu menu;

	/**
	 * Order matters here: initControls assigns list and noOfTotalProds, and loadList then sets the
	 * adapter and the count label on those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);
		initControls();
		loadList();

		Log.i("Product list", StaticItems.productListMapArr.toString());

	}

	private void initControls() {

		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);

		list = (ListView) findViewById(R.id.productList);
		noOfItems = (TextView) findViewById(R.id.product_cart_items);
		noOfTotalProds = (TextView) findViewById(R.id.productList_no_of_prods);

		try {

			strCatName = getIntent().getStringExtra("cName");
			if (getIntent().getStringExtra("cName") != null
					&& getIntent().getStringExtra("cName").toString() != "") {

				strCatName = getIntent().getStringExtra("cName").toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		btnReview = (Button) findViewById(R.id.product_btn_review);
		btnReview.setOnClickListener(this);
		btnCheckOut = (Button) findViewById(R.id.product_btn_checkout);
		btnCheckOut.setOnClickListener(this);

		rlCartItems = (RelativeLayout) findViewById(R.id.relativeLayout1);
		rlCartItems.setOnClickListener(this);

		String size = String.valueOf(StaticItems.productCartItems.size());

		searchImg = (ImageView) findViewById(R.id.productlist_search_btnImage);
		searchImg.setOnClickListener(this);
		linearSr = (LinearLayout) findViewById(R.id.productList_search_layout);
		edtSearchTxt = (EditText) findViewById(R.id.productList_search_txt);

		// Each keystroke passes the full current text to the shared list adapter's filter, so the
		// list narrows as the user types. The adapter is assigned in loadList, which finishes
		// inside onCreate before any typing can happen.
		edtSearchTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				StaticItems.myProductListAdapter.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Show Message : Click on Image to see details
		MyExtras.showToastMessage(
				Products.this,
				getResources().getString(
						R.string.click_on_product_image_for_product_detail)
						.toString(),
				getResources()
						.getString(
								R.string.click_on_product_image_for_product_detail_guj)
						.toString());

	}

	/**
	 * The review button and the cart badge both open the same review dialog; checkout goes
	 * straight to checkOutProcess without showing it.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnReview) {
			MyExtras.makeVirbrat(Products.this);
			onClickItems(v);
		} else if (v == btnCheckOut) {
			MyExtras.makeVirbrat(Products.this);

			checkOutProcess();

		} else if (v == rlCartItems) {
			MyExtras.makeVirbrat(Products.this);
			onClickItems(v);
		} else if (v == searchImg) {
			MyExtras.makeVirbrat(Products.this);
			// The first tap shows the search panel, the second hides it again.
			if (searchPanelHidden) {
				linearSr.setVisibility(View.VISIBLE);
				searchPanelHidden = false;
			} else {
				linearSr.setVisibility(View.GONE);
				searchPanelHidden = true;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.product_menu, menu);
		this.menu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Only the filter item is handled here. It opens the sort choice dialog, and returning true
	 * marks the event as consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.product_menu_filter:

			OpenSortDialog();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Builds and shows the cart review dialog: sums the line totals, derives shipping from the
	 * shop settings, writes the three totals into StaticItems and onto the dialog, and lists the
	 * cart with a review adapter.
	 */
	private Boolean onClickItems(View v) {
		Boolean result = false;

		// Only the review button and the cart badge open the dialog; for any other view the method
		// does nothing.
		if (v == btnReview || v == rlCartItems) {
			MyExtras.makeVirbrat(Products.this);

			Context mContext = Products.this;

			final Dialog dialog = new Dialog(mContext);

			dialog.setContentView(R.layout.product_review_list);
			dialog.setTitle("Review Order");
			dialog.setCancelable(true);

			ListView myProductReviewList = (ListView) dialog
					.findViewById(R.id.product_review_List_list);

			TextView prodPriceSubTotal = (TextView) dialog
					.findViewById(R.id.product_review_sub_total_price);

			// Applies the current language setting to the dialog's own layout, which is separate
			// from the activity's views.
			MyExtras.setLangageStat(dialog.getContext(),
					(ViewGroup) dialog.findViewById(R.id.product_rev_layout));

			TextView prodShippingCost = (TextView) dialog
					.findViewById(R.id.product_review_shipping_cost);

			TextView prodPriceTotal = (TextView) dialog
					.findViewById(R.id.product_review_total_price);

			// Calculate Sub Total

			float total = 0;

			// Adds up each cart line's ProductTotalPrice string. A line that fails to parse is
			// logged and left out, so lines "37.50" and "abc" give a subtotal of 37.5.
			for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
				HashMap<String, String> hm = StaticItems.productCartItems.get(i);

				try {
					total = total
							+ Float.parseFloat(hm.get("ProductTotalPrice"));
				} catch (Exception ex) {
					Log.d("Error Parsing - ", ex.toString());
				}

			}

			// The final total starts equal to the subtotal and is overwritten once shipping is
			// known.
			StaticItems.orderSubTotal = total;
			StaticItems.orderFinalTotal = total;

			prodPriceSubTotal.setText(""
					+ String.format("%.2f", StaticItems.orderSubTotal));

			// Calculate Shipping COst

			try {
				// Shipping applies only when isShippingCost is "1" and the subtotal is above zero.
				// With isFreeShippingOver "1", freeShippingOver "500" and shippingCost "40", a
				// subtotal of 450 gives 40 and 600 gives 0. Exactly 500 still gives 40, because
				// the test is strictly greater.
				if (StaticItems.shopsOtherDetails.get("isShippingCost")
						.equalsIgnoreCase("1") && total > 0) {

					if (StaticItems.shopsOtherDetails.get("isFreeShippingOver")
							.equalsIgnoreCase("1")) {

						float shoppingOver = Float.parseFloat(StaticItems.shopsOtherDetails
								.get("freeShippingOver").toString());

						if (total > shoppingOver) {
							StaticItems.orderShippingCost = 0;
						} else {
							// A decimal shipping cost such as "40.50" is accepted.
							StaticItems.orderShippingCost = Float
									.parseFloat(StaticItems.shopsOtherDetails
											.get("shippingCost").toString());
						}

					} else {

						// Without the free-over rule, an empty shippingCost leaves the previous
						// orderShippingCost in place rather than setting it to zero.
						if (StaticItems.shopsOtherDetails.get("shippingCost")
								.toString().length() > 0) {
							StaticItems.orderShippingCost = Float
									.parseFloat(StaticItems.shopsOtherDetails
											.get("shippingCost").toString());
						}
					}
				} else {
					StaticItems.orderShippingCost = 0;
				}
			} catch (Exception e) {
				// A missing settings key or a parse failure lands here, and the shipping field is
				// then not reset.
				Log.d("error in shipping cost", e.toString());
			}

			prodShippingCost.setText(""
					+ String.format("%.2f", StaticItems.orderShippingCost));

			// A cart whose subtotal is zero gets a final total of 0, so shipping is never charged
			// on an empty order.
			if (StaticItems.orderSubTotal > 0) {
				StaticItems.orderFinalTotal = StaticItems.orderSubTotal
						+ StaticItems.orderShippingCost;
			} else {
				StaticItems.orderFinalTotal = 0;
			}

			prodPriceTotal.setText(""
					+ String.format("%.2f", StaticItems.orderFinalTotal));

			// The review adapter is stored in StaticItems and receives the three total views along
			// with the shared cart list.
			StaticItems.myProductReviewAdapter = new ProductReviewLazyAdapter(
					Products.this, StaticItems.productCartItems,
					prodPriceTotal, prodPriceSubTotal, prodShippingCost);

			myProductReviewList.setAdapter(StaticItems.myProductReviewAdapter);

			// Refreshes the activity's cart count from the shared cart list before the dialog
			// closes.
			dialog.findViewById(R.id.product_review_btn_continue)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MyExtras.makeVirbrat(Products.this);

							String size = String
									.valueOf(StaticItems.productCartItems
											.size());

							noOfItems.setText(size);
							dialog.dismiss();
						}
					});

			// Refreshes the count, starts checkout, then dismisses. With an empty cart,
			// checkOutProcess only shows a toast, and the dialog still closes.
			dialog.findViewById(R.id.product_review_btn_checkout)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							MyExtras.makeVirbrat(Products.this);
							String size = String
									.valueOf(StaticItems.productCartItems
											.size());

							noOfItems.setText(size);

							checkOutProcess();
							dialog.dismiss();
						}
					});

			dialog.show();
		}

		return result;
	}

	/**
	 * Offers five fixed sort labels. The chosen label itself is passed to sortingList, so each
	 * entry must match a branch there (case ignored) or the tap does nothing.
	 */
	private void OpenSortDialog() {

		final String[] Criteria = { "Price - High to Low",
				"Price - Low to High", "Discount", "Name - A to Z",
				"Name - Z to A" };

		AlertDialog.Builder builder = new AlertDialog.Builder(Products.this);
		builder.setTitle("Filter by").setItems(Criteria,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which < 5) {
							MyExtras.makeVirbrat(Products.this);
							sortingList(Criteria[which]);
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sorts the shared product list in place with a comparator chosen by label, then rebuilds the
	 * list adapter from it so the visible list shows the new order. A label that matches no branch
	 * leaves the list as it was.
	 */
	private void sortingList(String sort) {

		if (sort.equalsIgnoreCase("Price - High to Low")) {
			Collections.sort(StaticItems.productListMapArr,
					new Comparator<HashMap<String, String>>() {

						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {

							// Commas are stripped before parsing, so "1,250.00" compares as
							// 1250.0. Every entry needs a numeric ProductPrice, or the parse
							// throws out of the sort.
							String p1 = lhs.get("ProductPrice").toString()
									.replace(",", "");
							String p2 = rhs.get("ProductPrice").toString()
									.replace(",", "");

							float price1 = Float.parseFloat(p1);
							float price2 = Float.parseFloat(p2);

							// The arguments are swapped so the higher price sorts first, for
							// example 99.0 before 45.5.
							return Float.compare(price2, price1);
						}
					});

			loadList();
		} else if (sort.equalsIgnoreCase("Price - Low to High")) {

			Collections.sort(StaticItems.productListMapArr,
					new Comparator<HashMap<String, String>>() {

						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {

							String p1 = lhs.get("ProductPrice").toString()
									.replace(",", "");
							String p2 = rhs.get("ProductPrice").toString()
									.replace(",", "");

							float price1 = Float.parseFloat(p1);
							float price2 = Float.parseFloat(p2);

							// Natural float order: lowest price first.
							return Float.compare(price1, price2);
						}
					});

			loadList();
		} else if (sort.equalsIgnoreCase("Discount")) {
			Collections.sort(StaticItems.productListMapArr,
					new Comparator<HashMap<String, String>>() {

						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {

							// Discount Calculation
							float percentAgeOld = 0;

							// An empty ProductOldPrice skips parsing and scores 0, which places
							// such entries after any entry with a positive score.
							if (lhs.get("ProductOldPrice").toString().length() != 0) {

								String old1 = lhs.get("ProductOldPrice")
										.toString().replace(",", "");
								String new1 = lhs.get("ProductPrice")
										.toString().replace(",", "");

								float oldPrice = Float.parseFloat(old1);
								float newPrice = Float.parseFloat(new1);

								if (oldPrice != 0) {
									percentAgeOld = ((oldPrice * 100) / newPrice);

								}
							}

							// Discount Calculation
							float percentAgeNew = 0;

							if (rhs.get("ProductOldPrice").toString().length() != 0) {

								String old1 = rhs.get("ProductOldPrice")
										.toString().replace(",", "");
								String new1 = rhs.get("ProductPrice")
										.toString().replace(",", "");

								float oldPrice1 = Float.parseFloat(old1);
								float newPrice1 = Float.parseFloat(new1);

								if (oldPrice1 != 0) {

									percentAgeNew = ((oldPrice1 * 100) / newPrice1);

								}
							}

							// Passing the rhs score before the lhs score gives descending order by
							// score.
							return Float.compare(percentAgeNew, percentAgeOld);
						}
					});

			loadList();
		} else if (sort.equalsIgnoreCase("Name - A to Z")) {
			Collections.sort(StaticItems.productListMapArr,
					new Comparator<HashMap<String, String>>() {

						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {

							// Plain String.compareTo, so ordering is by UTF-16 code unit and is
							// case-sensitive: "Zucchini" sorts before "apple".
							String p2 = lhs.get("ProductName").toString();
							String p1 = rhs.get("ProductName").toString();

							return (p2.compareTo(p1.toString()));
						}
					});

			loadList();
		} else if (sort.equalsIgnoreCase("Name - Z to A")) {
			Collections.sort(StaticItems.productListMapArr,
					new Comparator<HashMap<String, String>>() {

						@Override
						public int compare(HashMap<String, String> lhs,
								HashMap<String, String> rhs) {

							// Same comparison with the operands reversed, giving the reverse of
							// the A to Z order.
							String p1 = lhs.get("ProductName").toString();
							String p2 = rhs.get("ProductName").toString();

							return (p2.compareTo(p1.toString()));
						}
					});

			loadList();
		}
	}

	/**
	 * Creates the list adapter over the shared product list and stores it in StaticItems, where
	 * search and sort reach it. It then writes the category label with the count taken from
	 * ProductLazyAdapter.sizeOfItems.
	 */
	private void loadList() {

		StaticItems.myProductListAdapter = new ProductLazyAdapter(this,
				StaticItems.productListMapArr);
		list.setAdapter(StaticItems.myProductListAdapter);
		list.setSmoothScrollbarEnabled(true);
		// a rebuilt list (after a sort) keeps the search text typed so far
		StaticItems.myProductListAdapter.getFilter().filter(edtSearchTxt.getText());

		// No. of Items in Your Search
		if (Language_Setting.CURRENT_LANGUAGE == 1) {
			noOfTotalProds.setText(strCatName.toString() + " : "
					+ ProductLazyAdapter.sizeOfItems + " vastauAao");

		} else {
			noOfTotalProds.setText(strCatName.toString() + " : "
					+ ProductLazyAdapter.sizeOfItems + " Items");
		}

		Log.i("Size of items 2",
				String.valueOf(ProductLazyAdapter.sizeOfItems));

	}

	/**
	 * Has the single View parameter that Android requires for an android:onClick layout handler.
	 * The AgentProductId beside the tapped image finds the product's index in productListMapArr,
	 * which ProductsDetail receives as pIdPosition.
	 */
	public void onClickProductImage(View V) {
		MyExtras.makeVirbrat(Products.this);

		String apId = ((TextView) ((View) V.getParent()).findViewById(R.id.product_edt_paid)).getText().toString();
		int position = StaticItems.productListIndex(apId);
		Intent intent = new Intent(getApplicationContext(),
				ProductsDetail.class);
		intent.putExtra("pIdPosition", position);
		startActivity(intent);
	}

	/**
	 * Adds, updates or removes a cart line for the tapped row, using the quantity typed in that
	 * row. Afterwards it refreshes the count badge, shows a two-language message, recomputes the
	 * order totals and hides the keyboard.
	 */
	public void onClickAddToCartButton(View V) {
		MyExtras.makeVirbrat(Products.this);

		int position = list.getPositionForView(V);

		// Expects the button to sit directly inside the row's RelativeLayout, where the quantity
		// box and the product id text are its siblings.
		RelativeLayout rl = (RelativeLayout) V.getParent();
		EditText Qty = (EditText) rl.findViewById(R.id.product_edt_qty);
		TextView tvPId = (TextView) rl.findViewById(R.id.product_edt_paid);

		Log.i("Product Id", tvPId.getText().toString());

		String strEng = "";
		String strGuj = "";

		String Qtytxt = Qty.getText().toString();
		HashMap<String, String> plMap = new HashMap<String, String>();

		try {

			int finalPosition = 0;

			int k = 0;
			// Finds the product by the row's AgentProductId (case ignored), and the first match
			// wins. If none matches, plMap stays empty, the lookups below throw, and the outer
			// catch ends the method with no message.
			for (k = 0; k < StaticItems.productListMapArr.size(); k++) {
				HashMap<String, String> tmp = StaticItems.productListMapArr.get(k);

				if (tmp.get("AgentProductId").toString()
						.equalsIgnoreCase(tvPId.getText().toString())) {
					plMap = tmp;
					finalPosition = k;
					break;
				}

			}

			String pName = plMap.get("ProductName").toString();
			String pId = plMap.get("ProductId").toString();
			String apId = plMap.get("AgentProductId").toString();
			String pPrice = plMap.get("ProductPrice").toString();
			String pImage = plMap.get("ProductImage").toString();
			String minQty = plMap.get("MinUnit");
			String maxQty = plMap.get("MaxUnit");
			String minQtyTitle = plMap.get("MinUnitTitle").toString();
			String minQtyId = plMap.get("MinUnitId").toString();

			try {

				// Rejects a quantity above MaxUnit: with MaxUnit "10" and "12" typed, a limit
				// toast shows and nothing is changed. An empty MaxUnit skips the check. An empty
				// or non-numeric quantity at this point throws and is logged by the catch below.
				if (maxQty.toString().length() != 0
						&& Integer.parseInt(maxQty) < Integer.parseInt(Qtytxt)) {
					String eng = getResources().getString(
							R.string.limit_left_on_1).toString()
							+ " "
							+ pName
							+ " "
							+ getResources().getString(R.string.limit_left_on_2)
									.toString() + " " + maxQty;

					String guj = getResources()
							.getString(R.string.limit_left_on_guj_1).toString()
							+ " "
							+ pName
							+ " "
							+ getResources()
									.getString(R.string.limit_left_on_guj_2)
									.toString() + " " + maxQty;

					MyExtras.showToastMessage(Products.this, eng, guj);
					return;
				}

				// Keeps the typed quantity on the product's list entry, and set writes the same
				// map back at the position found above.
				plMap.put("EditTextQtyValue", Qtytxt);

				// Store the updated map back in the product list
				StaticItems.productListMapArr.set(finalPosition, plMap);

				float totalPrice = 0;
				if (StaticItems.productCartItems.size() > 0) {
					Boolean isAdded = false;
					// Scans the cart for a line with the same AgentProductId, so that line is
					// updated or removed instead of a duplicate being added.
					for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
						// pId : ProductId, & apId : AgentProductId

						HashMap<String, String> map = StaticItems.productCartItems.get(i);

						if (map.get("AgentProductId").toString()
								.equalsIgnoreCase(apId)) {
							isAdded = true;

							try {
								float price = Float.parseFloat(pPrice);
								int qty = Integer.parseInt(Qtytxt);

								// The line total is price times quantity: "12.50" and "3" give
								// 37.5, stored as "37.50" below. A parse failure leaves totalPrice
								// at 0, which removes the line.
								totalPrice = price * qty;
							} catch (NumberFormatException nfe) {
								System.out.println("Could not parse " + nfe);
							}

							// A quantity of 0, or one that cannot be parsed, removes the line from
							// the cart and queues the removal message.
							if (totalPrice == 0) {
								strEng = getResources()
										.getString(R.string.product).toString()
										+ " "
										+ map.get("ProductName").toString()
										+ " "
										+ getResources()
												.getString(
														R.string.remove_from_cart)
												.toString();

								strGuj = getResources()
										.getString(R.string.product_guj)
										.toString()
										+ " "
										+ map.get("ProductName").toString()
										+ " "
										+ getResources()
												.getString(
														R.string.remove_from_cart_guj)
												.toString();

								StaticItems.productCartItems.remove(i);
							} else {
								Boolean updated = false;

								// The "updated" message is queued only when the quantity text
								// actually differs, but the line's quantity and total are
								// rewritten either way.
								if (!map.get("ProductQty").toString()
										.equalsIgnoreCase(Qtytxt)) {
									updated = true;
								}

								if (updated == true) {
									strEng = getResources().getString(
											R.string.product).toString()
											+ " "
											+ map.get("ProductName")
													.toString()
											+ " "
											+ getResources()
													.getString(
															R.string.updated_in_cart)
													.toString();

									strGuj = getResources()
											.getString(R.string.product_guj)
											.toString()
											+ " "
											+ map.get("ProductName")
													.toString()
											+ " "
											+ getResources()
													.getString(
															R.string.updated_in_cart_guj)
													.toString();
								}

								map.put("ProductQty", Qtytxt);

								String tPrice = String.format(Locale.US, "%.2f",
										totalPrice);
								map.put("ProductTotalPrice", tPrice);
								StaticItems.productCartItems.set(i, map);
							}
						}
					}
					// No matching cart line was found. Price and quantity are checked first, and
					// each failure queues its own message. A new line is added only when the
					// computed total is non-zero, so a quantity of 0 adds nothing.
					if (isAdded == false) {
						HashMap<String, String> map = new HashMap<String, String>();

						try {

							if (pPrice.toString().length() == 0) {
								strEng = getResources()
										.getString(
												R.string.enter_some_values_in_box)
										.toString();

								strGuj = getResources()
										.getString(
												R.string.enter_some_values_in_box_guj)
										.toString();

							} else if (Qtytxt.toString().length() == 0) {
								strEng = getResources()
										.getString(R.string.quantity_required)
										.toString();

								strGuj = getResources()
										.getString(
												R.string.quantity_required_guj)
										.toString();
							} else {
								float price = Float.parseFloat(pPrice);
								int qty = Integer.parseInt(Qtytxt);

								totalPrice = price * qty;
							}
						} catch (NumberFormatException nfe) {
							System.out.println("Could not parse " + nfe);

							strEng = getResources().getString(
									R.string.error_adding_item_in_cart)
									.toString();

							strGuj = getResources()
									.getString(
											R.string.error_adding_item_in_cart_guj)
									.toString();
						}

						if (totalPrice != 0) {

							// A cart line copies the fields that later screens read, including the
							// min-unit data and the image, and stores its total as a two-decimal
							// string.
							map.put("ProductId", pId);
							map.put("ProductName", pName);
							map.put("AgentProductId", apId);
							map.put("ProductPrice", pPrice);
							map.put("ProductQty", Qtytxt);

							String tPrice = String.format(Locale.US, "%.2f", totalPrice);
							map.put("ProductTotalPrice", tPrice);
							map.put("ProductMinQty", minQty);
							map.put("MinUnitId", minQtyId);
							map.put("MinUnitTitle", minQtyTitle);
							map.put("ProductImage", pImage);

							strEng = getResources().getString(R.string.product)
									.toString()
									+ " "
									+ map.get("ProductName").toString()
									+ " "
									+ getResources().getString(
											R.string.added_in_cart).toString();

							strGuj = getResources()
									.getString(R.string.product_guj).toString()
									+ " "
									+ map.get("ProductName").toString()
									+ " "
									+ getResources().getString(
											R.string.added_in_cart_guj)
											.toString();

							StaticItems.productCartItems.add(map);
						}
					}
				} else {
					// Empty cart: same add path but without the empty-field messages, so a bad or
					// empty quantity adds nothing and shows no toast.
					HashMap<String, String> map = new HashMap<String, String>();

					try {
						float price = Float.parseFloat(pPrice);
						int qty = Integer.parseInt(Qtytxt);

						totalPrice = price * qty;

					} catch (NumberFormatException nfe) {
						System.out.println("Could not parse " + nfe);
					}

					if (totalPrice != 0) {
						map.put("ProductId", pId);
						map.put("ProductName", pName);
						map.put("AgentProductId", apId);
						map.put("ProductPrice", pPrice);
						map.put("ProductQty", Qtytxt);

						String tPrice = String.format(Locale.US, "%.2f", totalPrice);
						map.put("ProductTotalPrice", tPrice);
						map.put("ProductMinQty", minQty);
						map.put("MinUnitId", minQtyId);
						map.put("MinUnitTitle", minQtyTitle);
						map.put("ProductImage", pImage);

						strEng = getResources().getString(R.string.product)
								.toString()
								+ " "
								+ map.get("ProductName").toString()
								+ " "
								+ getResources().getString(
										R.string.added_in_cart).toString();

						strGuj = getResources().getString(R.string.product_guj)
								.toString()
								+ " "
								+ map.get("ProductName").toString()
								+ " "
								+ getResources().getString(
										R.string.added_in_cart_guj).toString();

						StaticItems.productCartItems.add(map);

					}
				}

				// The count badge is updated on every path that reaches this point, and the toast
				// shows only when both language messages were set.
				String size = String.valueOf(StaticItems.productCartItems
						.size());

				noOfItems.setText(size);
				if (strEng.toString().length() != 0
						&& strGuj.toString().length() != 0) {
					MyExtras.showToastMessage(Products.this, strEng, strGuj);
				}
			} catch (Exception e) {
				Log.e("Error Adding Item to cart", e.toString());
				return;
			}

			try {
				// findSubTotal

				float total = 0;

				// Recomputes the subtotal the same way the review dialog does, so the StaticItems
				// totals stay current after every add.
				for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
					HashMap<String, String> hm = StaticItems.productCartItems.get(i);

					try {
						total = total
								+ Float.parseFloat(hm.get("ProductTotalPrice"));
					} catch (Exception ex) {
						Log.d("Error Parsing - ", ex.toString());
					}

				}

				StaticItems.orderSubTotal = total;

				try {
					if (StaticItems.shopsOtherDetails.get("isShippingCost")
							.equalsIgnoreCase("1") && total > 0) {

						if (StaticItems.shopsOtherDetails.get(
								"isFreeShippingOver").equalsIgnoreCase("1")) {

							float shoppingOver = Float
									.parseFloat(StaticItems.shopsOtherDetails
											.get("freeShippingOver").toString());

							if (total > shoppingOver) {
								StaticItems.orderShippingCost = 0;
							} else {
								// As in the review dialog, Float.parseFloat accepts a shipping cost
								// such as "40.50".
								StaticItems.orderShippingCost = Float
										.parseFloat(StaticItems.shopsOtherDetails
												.get("shippingCost").toString());
							}

						} else {

							if (StaticItems.shopsOtherDetails.get(
									"shippingCost").toString().length() > 0) {
								StaticItems.orderShippingCost = Float
										.parseFloat(StaticItems.shopsOtherDetails
												.get("shippingCost").toString());
							}
						}
					} else {
						StaticItems.orderShippingCost = 0;
					}
				} catch (Exception ex) {
					Log.d("error in shipping cost", ex.toString());
				}

				if (StaticItems.orderSubTotal > 0) {
					StaticItems.orderFinalTotal = (StaticItems.orderSubTotal + StaticItems.orderShippingCost);
				} else {
					StaticItems.orderFinalTotal = 0;
				}

			} catch (Exception ex) {
				Log.d("add to cart", ex.toString());
			}

			try {
				// Hides the keyboard after quantity entry. getCurrentFocus returns null when
				// nothing has focus, and the catch absorbs the resulting exception.
				hideSoftKeyboard(Products.this);
			} catch (Exception obj) {
				obj.printStackTrace();
			}
		}

		catch (Exception e) {

		}
	}

	/**
	 * Requires at least one cart line. An empty UserId sends the user to LoginActivity with from
	 * set to "Checkout"; otherwise the user goes straight to DeliveryInfo. The cart itself is not
	 * changed here.
	 */
	protected void checkOutProcess() {

		// Check if Items added into ShoppingList if YES Proceed Otherwise
		// display error
		if (StaticItems.productCartItems.size() > 0) {

			if (StaticItems.UserId.toString().length() == 0) {

				Intent intent = new Intent(Products.this, LoginActivity.class);
				intent.putExtra("from", "Checkout");
				startActivity(intent);

			} else {

				Intent intent = new Intent(Products.this, DeliveryInfo.class);
				startActivity(intent);
			}

		} else {
			MyExtras.showToastMessage(
					Products.this,
					getResources().getString(R.string.no_items_to_checkout)
							.toString(),
					getResources().getString(R.string.no_items_to_checkout_guj)
							.toString());
		}
	}

	/**
	 * Needs the activity's focused view for its window token, and throws if no view has focus.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hide the Keyboard
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * Runs after onCreate and again each time the screen returns to the foreground. The cart count
	 * and category label are re-read from shared state, and the language setting is reapplied to
	 * the layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String size = String.valueOf(StaticItems.productCartItems.size());

		Language_Setting mylang = new Language_Setting(getApplicationContext());
		mylang.setLangage((ViewGroup) findViewById(R.id.product_list_layout));

		noOfItems.setText(size);

		if (Language_Setting.CURRENT_LANGUAGE == 1) {
			noOfTotalProds.setText(strCatName.toString() + " : "
					+ ProductLazyAdapter.sizeOfItems + " vastauAao");

		} else {
			noOfTotalProds.setText(strCatName.toString() + " : "
					+ ProductLazyAdapter.sizeOfItems + " Items");
		}

	}

}

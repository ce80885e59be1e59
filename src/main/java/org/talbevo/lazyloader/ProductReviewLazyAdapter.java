/*
 * A list adapter for the cart review screen that shows one row per cart entry, each entry a map of
 * strings. Each row can switch into editing its quantity, and a separate button removes the row
 * after a yes/no dialog. After a committed edit or a removal, the code adds up every entry's
 * "ProductTotalPrice" and picks a shipping cost from StaticItems.shopsOtherDetails. It then writes
 * the subtotal, shipping and final total into static fields and into the three TextViews passed to
 * the constructor. Both handlers read this adapter's data by position but change
 * StaticItems.productCartItems at that same position, so the two lists are expected to line up.
 */
package org.talbevo.lazyloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.talbevo.freshclub.R;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;

public class ProductReviewLazyAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Row maps read by position in getView and in the click handlers; getCount is its size.
	 */
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * Screen labels owned by the caller, rewritten with two-decimal totals after every edit or
	 * removal.
	 */
	private TextView prodTotal, prodSubTotal, prodShippingCost;

	public ProductReviewLazyAdapter(Activity a,
			ArrayList<HashMap<String, String>> d, TextView txtTotal,
			TextView txtSubTotal, TextView txtShippingTotal) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		prodTotal = txtTotal;
		prodSubTotal = txtSubTotal;
		prodShippingCost = txtShippingTotal;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the row map, so callers must read the map from the list
	 * directly.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled rows are rebound in place, so everything below must reset any state a previous
		// row left behind.
		if (convertView == null)
			vi = inflater.inflate(R.layout.product_review_list_row, null);

		// setup languages
		Language_Setting myLangs = new Language_Setting(
				activity.getApplicationContext());
		// Language is reapplied on every bind, for new and recycled rows alike.
		myLangs.setLangage((ViewGroup) vi);

		// setup labels
		TextView productName = (TextView) vi
				.findViewById(R.id.product_review_name);
		TextView productQty = (TextView) vi
				.findViewById(R.id.product_review_quantity);
		final TextView txtQty = (TextView) vi
				.findViewById(R.id.product_review_txt_qty);
		TextView productPrice = (TextView) vi
				.findViewById(R.id.product_review_price);
		final ImageView imgSave = (ImageView) vi
				.findViewById(R.id.product_review_btn_addtocart);
		final ImageView imgRemove = (ImageView) vi
				.findViewById(R.id.product_review_btn_remove);
		final EditText editQty = (EditText) vi
				.findViewById(R.id.product_review_edt_qty);
		final TextView lblQty = (TextView) vi
				.findViewById(R.id.product_review_lbl_qty);
		ImageView image = (ImageView) vi.findViewById(R.id.product_review_image);

		HashMap<String, String> mapTemp = data.get(position);

		// Values are read with toString, so a row missing any of these keys throws a
		// NullPointerException while binding.
		productName.setText(mapTemp.get("ProductName").toString());
		productQty.setText(mapTemp.get("ProductMinQty").toString() + " "
				+ mapTemp.get("MinUnitTitle").toString());

		txtQty.setText(mapTemp.get("ProductQty").toString());
		productPrice.setText(mapTemp.get("ProductTotalPrice").toString());

		// Every bind forces view mode: an edit icon with tag "Change" and a hidden editor. A row
		// recycled mid-edit loses its unsaved text.
		imgSave.setImageResource(R.drawable.edit_ic);
		imgSave.setTag("Change");
		editQty.setVisibility(View.INVISIBLE);
		lblQty.setVisibility(View.INVISIBLE);

		// The tag holds the toggle state. "Change" enters edit mode (else branch) and "Save"
		// commits the typed quantity.
		imgSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyExtras.makeVirbrat(activity);
				if (imgSave.getTag().toString().equalsIgnoreCase("Save")) {
					imgSave.setTag("Change");
					imgSave.setImageResource(R.drawable.edit_ic);

					String qtyValue = editQty.getText().toString();
					editQty.setVisibility(View.INVISIBLE);
					lblQty.setVisibility(View.INVISIBLE);

					HashMap<String, String> mapTemp = data.get(position);
					String agentProductId = mapTemp.get("AgentProductId").toString();

					// A price or quantity that fails to parse leaves totalPrice at 0, so nothing
					// is stored. A typed 0 also gives 0 and is skipped, and the row returns to
					// view mode still showing the old quantity.
					int qty = 0;
					float productPrice = 0, totalPrice = 0;
					try {
						productPrice = Float.parseFloat(mapTemp
								.get("ProductPrice"));
						qty = Integer.parseInt(qtyValue);
						totalPrice = productPrice * qty;
					} catch (NumberFormatException nfe) {
						System.out.println("Could not parse " + nfe);
					}

					// Any nonzero product is committed, negative ones included.
					if (totalPrice != 0) {
						mapTemp.put("ProductQty", qtyValue);

						// The total is stored with two decimals and a point in any device locale,
						// e.g. price 12.5 × qty 3 = "37.50". The subtotal loop parses this string back.
						String price_ = String.format(Locale.US, "%.2f", totalPrice);
						mapTemp.put("ProductTotalPrice", price_);

						StaticItems.productCartItems.set(position, mapTemp);
						StaticItems.myProductReviewAdapter
								.notifyDataSetChanged();
						try {
							// The subtotal is recomputed from every cart entry rather than
							// adjusted by the difference. An entry whose total fails to parse is
							// logged and counts as zero.
							float subTotal = 0;
							for (int i = 0; i < StaticItems.productCartItems
									.size(); i++) {
								HashMap<String, String> prodMap = StaticItems.productCartItems.get(i);
								try {
									subTotal += Float.parseFloat(prodMap
											.get("ProductTotalPrice"));
								} catch (Exception e) {
									Log.d("Error Parsing - ", e.toString());
								}
							}
							StaticItems.orderSubTotal = subTotal;
							// Shipping applies only if isShippingCost is "1" and the subtotal is
							// positive. With free shipping on, the cost is waived only when the
							// subtotal is strictly above the threshold: with a threshold of 500, a
							// 500.00 cart pays shippingCost and a 500.01 cart pays 0. A missing
							// key or unparsable number is logged, and orderShippingCost keeps its
							// previous value.
							try {
								if (StaticItems.shopsOtherDetails.get(
										"isShippingCost")
										.equalsIgnoreCase("1")
										&& subTotal > 0) {
									if (StaticItems.shopsOtherDetails
											.get("isFreeShippingOver")
											.equalsIgnoreCase("1")) {
										float noKashiyal = Float
												.parseFloat(StaticItems.shopsOtherDetails
														.get("freeShippingOver")
														.toString());
										if (subTotal > noKashiyal) {
											StaticItems.orderShippingCost = 0;
										} else {
											StaticItems.orderShippingCost = Float
													.parseFloat(StaticItems.shopsOtherDetails
															.get("shippingCost")
															.toString());
										}

									} else {
										// An empty shippingCost also leaves the previous
										// orderShippingCost in place.
										if (StaticItems.shopsOtherDetails.get(
												"shippingCost")
												.toString().length() > 0)
											StaticItems.orderShippingCost = Float
													.parseFloat(StaticItems.shopsOtherDetails
															.get("shippingCost")
															.toString());
									}
								} else {
									StaticItems.orderShippingCost = 0;
								}
							} catch (Exception e) {
								Log.d("error in shipping cost", e.toString());
							}
							// These labels format in the device locale, unlike the stored per-item
							// total, which always uses Locale.US.
							prodSubTotal.setText(""
									+ String.format("%.2f",
											StaticItems.orderSubTotal));
							prodShippingCost.setText(""
									+ String.format("%.2f",
											StaticItems.orderShippingCost));
							// Shipping is added only to a positive subtotal, e.g. 37.50 + 40 =
							// 77.50; an empty cart shows 0.00 even if a shipping cost is set.
							if (StaticItems.orderSubTotal > 0)
								StaticItems.orderFinalTotal = StaticItems.orderSubTotal
										+ StaticItems.orderShippingCost;
							else
								StaticItems.orderFinalTotal = 0;
							prodTotal.setText(""
									+ String.format("%.2f",
											StaticItems.orderFinalTotal));

							// Modify the List of Products too so it holds the
							// new quantity of the Products in the cart
							for (int i = 0; i < StaticItems.productListMapArr
									.size(); i++) {
								HashMap<String, String> hMapName = StaticItems.productListMapArr.get(i);
								// This mirrors the new quantity into the list entry of this variant
								// (same AgentProductId) so that screen shows the amount the cart holds.
								if (hMapName.get("AgentProductId").toString()
										.equalsIgnoreCase(agentProductId)) {
									hMapName.put("EditTextQtyValue", qtyValue);
									StaticItems.productListMapArr.set(i,
											hMapName);
								}
							}
							// The product list adapter may not exist yet, so it is null-checked.
							// The review adapter above is called without a check.
							if (StaticItems.myProductListAdapter != null)
								StaticItems.myProductListAdapter
										.notifyDataSetChanged();

							// The toast gets both the edited message and its _guj counterpart.
							MyExtras.showToastMessage(
									activity,
									activity.getResources()
											.getString(
													R.string.cart_item_edited)
											.toString(),
									activity.getResources()
											.getString(
													R.string.cart_item_edited_guj)
											.toString());

						} catch (Exception e) {
							Log.d("Error", e.toString());
						}
					}
				} else {
					// Entering edit mode prefills the editor with the quantity currently shown, so
					// saving without typing keeps the same amount.
					imgSave.setImageResource(R.drawable.save_ic);
					imgSave.setTag("Save");
					editQty.setVisibility(View.VISIBLE);
					editQty.setText(txtQty.getText().toString());
					lblQty.setVisibility(View.VISIBLE);
				}
			}
		});

		// The image is fetched from the row's ProductImage value through the shared ImageLoader.
		imageLoader.DisplayImage(mapTemp.get("ProductImage"), image);

		// Removal waits for the user to confirm; only the YES button changes any data.
		imgRemove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyExtras.makeVirbrat(activity);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						activity);

				alertDialogBuilder.setTitle("Confirm");
				alertDialogBuilder.setMessage("Are you sure?");
				alertDialogBuilder.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MyExtras.makeVirbrat(activity);
								String englishMsg = "", gujaratiMsg = "";
								// The row's id is read before the entry is removed, because
								// removal shifts every later entry down by one.
								HashMap<String, String> prodMap = data.get(position);
								String agentProductId = prodMap.get("AgentProductId")
										.toString();
								for (int i = 0; i < StaticItems.productListMapArr
										.size(); i++) {
									HashMap<String, String> prdMap = StaticItems.productListMapArr
											.get(i);
									// Variants are matched by AgentProductId ignoring case. Every match
									// is cleared, and the message text comes from the last match.
									// If there is no match, empty messages are shown.
									if (prdMap.get("AgentProductId").toString()
											.equalsIgnoreCase(agentProductId)) {
										// An empty EditTextQtyValue clears the quantity that the
										// product list screen shows for this variant.
										prdMap.put("EditTextQtyValue", "");
										StaticItems.productListMapArr.set(i,
												prdMap);
										englishMsg = activity.getResources()
												.getString(R.string.product)
												.toString()
												+ " "
												+ prdMap.get("ProductName")
														.toString()
												+ " "
												+ activity
														.getResources()
														.getString(
																R.string.remove_from_cart)
														.toString();
										gujaratiMsg = activity.getResources()
												.getString(
														R.string.product_guj)
												.toString()
												+ " "
												+ prdMap.get("ProductName")
														.toString()
												+ " "
												+ activity
														.getResources()
														.getString(
																R.string.remove_from_cart_guj)
														.toString();
									}
								}
								if (StaticItems.myProductListAdapter != null)
									StaticItems.myProductListAdapter
											.notifyDataSetChanged();

								// Later rows now sit one position lower. The notifyDataSetChanged
								// below rebinds them, so their click handlers capture the new
								// positions.
								StaticItems.productCartItems.remove(position);

								// The totals are recomputed with the same rules as the edit path,
								// so the labels reflect the cart without the removed entry.
								float subTotal = 0;
								for (int i = 0; i < StaticItems.productCartItems
										.size(); i++) {
									HashMap<String, String> hMapName = StaticItems.productCartItems
											.get(i);
									try {
										subTotal += Float.parseFloat(hMapName
												.get("ProductTotalPrice"));
									} catch (Exception e) {
										Log.d("Error Parsing - ", e.toString());
									}
								}
								StaticItems.orderSubTotal = subTotal;
								try {
									if (StaticItems.shopsOtherDetails.get(
											"isShippingCost")
											.equalsIgnoreCase("1")
											&& subTotal > 0) {
										if (StaticItems.shopsOtherDetails.get(
												"isFreeShippingOver")
												.equalsIgnoreCase("1")) {
											float noKashiyal = Float
													.parseFloat(StaticItems.shopsOtherDetails
															.get("freeShippingOver")
															.toString());
											if (subTotal > noKashiyal) {
												StaticItems.orderShippingCost = 0;
											} else {
												StaticItems.orderShippingCost = Float
														.parseFloat(StaticItems.shopsOtherDetails
																.get("shippingCost")
																.toString());
											}
										} else {
											if (StaticItems.shopsOtherDetails
													.get("shippingCost")
													.toString().length() > 0)
												StaticItems.orderShippingCost = Float
														.parseFloat(StaticItems.shopsOtherDetails
																.get("shippingCost")
																.toString());
										}
									} else {
										StaticItems.orderShippingCost = 0;
									}
								} catch (Exception e) {
									Log.d("error in shipping cost", e
											.toString());
								}
								prodSubTotal.setText(""
										+ String.format("%.2f",
												StaticItems.orderSubTotal));
								// Same two-decimal format as the other labels, only without the
								// empty-string prefix.
								prodShippingCost
										.setText(String.format("%.2f",
												StaticItems.orderShippingCost));
								if (StaticItems.orderSubTotal > 0)
									StaticItems.orderFinalTotal = StaticItems.orderSubTotal
											+ StaticItems.orderShippingCost;
								else
									StaticItems.orderFinalTotal = 0;
								prodTotal.setText(""
										+ String.format("%.2f",
												StaticItems.orderFinalTotal));

								StaticItems.myProductReviewAdapter
										.notifyDataSetChanged();
								MyExtras.showToastMessage(activity,
										englishMsg, gujaratiMsg);
								dialog.dismiss();
							}
						});

				alertDialogBuilder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// NO only gives the vibration feedback and closes the dialog; the
								// cart and totals are untouched.
								MyExtras.makeVirbrat(activity);
								dialog.dismiss();
							}
						});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		});

		return vi;
	}
}

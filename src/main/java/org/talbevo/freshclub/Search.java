/*
 * Lets the user search products by name for the chosen zone and manage a cart held in shared
 * StaticItems fields. A search tap checks that the text and StaticItems.ZoneId are not empty.
 * MyTask then shows a progress dialog, runs SearchProduct off the UI thread to refill
 * productListMapArr from a SOAP call, and binds the list in onPostExecute. Add-to-cart taps merge
 * a row's typed quantity into productCartItems by AgentProductId and recompute subtotal, shipping
 * and final total. The review dialog recomputes the same totals, and checkout goes to login or
 * delivery details depending on StaticItems.UserId.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.CustomTextWatcher;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.ProductLazyAdapter;
import org.talbevo.lazyloader.ProductReviewLazyAdapter;

/**
 * Search screen whose buttons, cart-count area and add-to-cart and product-image handlers all read
 * and write the static lists in StaticItems, so each change here is visible to any other code that
 * reads those fields.
 */
public class Search extends Activity implements View.OnClickListener {
	ListView list;
	TextView noOfItems;
	/**
	 * Tapping the cart-count area opens the same review dialog as btnReview.
	 */
	RelativeLayout rlCartItems;
	Button btnSearchOk;
	Button btnReview;
	Button btnCheckOut;
	EditText edtSearchText;
	/**
	 * Kept in a field so onResume can detach the watcher it attached last time before adding a new
	 * one.
	 */
	CustomTextWatcher textWatcher;
	/**
	 * One dialog is reused for every search; it is created non-cancelable in initControls and in
	 * this class is dismissed only by onPostExecute.
	 */
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);
		// Has to follow setContentView, since every findViewById in initControls looks up views of
		// that layout.
		initControls();
	}

	private void initControls() {
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		list = (ListView) findViewById(R.id.searchList);
		noOfItems = (TextView) findViewById(R.id.search_cart_items);
		btnReview = (Button) findViewById(R.id.search_btn_review);
		btnReview.setOnClickListener(this);
		btnCheckOut = (Button) findViewById(R.id.search_btn_checkout);
		btnCheckOut.setOnClickListener(this);
		rlCartItems = (RelativeLayout) findViewById(R.id.search_relativeLayout1);
		rlCartItems.setOnClickListener(this);
		btnSearchOk = (Button) findViewById(R.id.search_list_search_ok);
		btnSearchOk.setOnClickListener(this);
		edtSearchText = (EditText) findViewById(R.id.search_list_search_txt);
		// Shows the number of cart entries, not the sum of their quantities; because adds are
		// merged by AgentProductId, 3 units of one product count as 1.
		String size = "" + StaticItems.productCartItems.size();
		noOfItems.setText(size);
	}

	/**
	 * Dispatches by comparing the clicked view with the fields set in initControls; a view that
	 * matches none of them does nothing.
	 */
	public void onClick(View v) {
		if (v == btnReview || v == rlCartItems) {
			MyExtras.makeVirbrat(this);
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.product_review_list);
			dialog.setTitle("Review Order");
			dialog.setCancelable(true);
			ListView myProductReviewList = (ListView) dialog
					.findViewById(R.id.product_review_List_list);
			MyExtras.setLangageStat(dialog.getContext(),
					(ViewGroup) dialog.findViewById(R.id.product_rev_layout));

			TextView prodPriceSubTotal = (TextView) dialog
					.findViewById(R.id.product_review_sub_total_price);
			TextView prodShippingCost = (TextView) dialog
					.findViewById(R.id.product_review_shipping_cost);
			TextView prodPriceTotal = (TextView) dialog
					.findViewById(R.id.product_review_total_price);
			// The subtotal is the sum of every cart entry's ProductTotalPrice; an entry that fails
			// to parse is logged and skipped, so entries of "12.50" and "7.50" give 20.00.
			float total = 0;
			for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
				HashMap<String, String> hm = StaticItems.productCartItems.get(i);
				try {
					total += Float.parseFloat(hm.get("ProductTotalPrice"));
				} catch (Exception e) {
					Log.d("Error Parsing - ", e.toString());

				}
			}
			StaticItems.orderSubTotal = total;
			// Provisional value; it is replaced below once the shipping cost is known.
			StaticItems.orderFinalTotal = total;
			prodPriceSubTotal.setText("" + String.format("%.2f", StaticItems.orderSubTotal));
			try {
				
				// Take isShippingCost "1", isFreeShippingOver "1", freeShippingOver 500 and
				// shippingCost 40: a total of 520 ships free, while exactly 500 still costs 40, as
				// the test is strictly greater. A missing or unparsable value is logged by the
				// catch and leaves orderShippingCost as it was, as does an empty shippingCost in
				// the flat-rate branch.
				if (StaticItems.shopsOtherDetails.get("isShippingCost").equalsIgnoreCase("1") && total > 0) {
					if (StaticItems.shopsOtherDetails.get("isFreeShippingOver").equalsIgnoreCase("1")) {
						float shoppingOver = Float.parseFloat(StaticItems.shopsOtherDetails.get("freeShippingOver").toString());
						if (total > shoppingOver) {
							StaticItems.orderShippingCost = 0;
						} else {
							StaticItems.orderShippingCost = Float.parseFloat(StaticItems.shopsOtherDetails.get("shippingCost").toString());
						}
					} else {
						if (StaticItems.shopsOtherDetails.get("shippingCost").toString().length() > 0) {
							StaticItems.orderShippingCost = Float.parseFloat(StaticItems.shopsOtherDetails.get("shippingCost").toString());
						}
					}
				} else {
					StaticItems.orderShippingCost = 0;
				}
	
			} catch (Exception e) {
				Log.d("error in shipping cost", e.toString());
			}
			prodShippingCost.setText("" + String.format("%.2f", StaticItems.orderShippingCost));
			// An empty cart gets a final total of 0; otherwise, for example, 120.00 plus 40.00
			// shipping shows 160.00.
			if (StaticItems.orderSubTotal > 0) {
				StaticItems.orderFinalTotal = StaticItems.orderSubTotal + StaticItems.orderShippingCost;
			} else {
				StaticItems.orderFinalTotal = 0;
			}
			
			prodPriceTotal.setText("" + String.format("%.2f", StaticItems.orderFinalTotal));
			// The adapter is kept in StaticItems and is handed the shared cart list together with
			// the three total views.
			StaticItems.myProductReviewAdapter = new ProductReviewLazyAdapter(
				this, StaticItems.productCartItems, prodPriceTotal,
					prodPriceSubTotal, prodShippingCost);
			myProductReviewList.setAdapter(StaticItems.myProductReviewAdapter);
			dialog.findViewById(R.id.product_review_btn_continue)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MyExtras.makeVirbrat(Search.this);
							// The count is re-read from the shared cart list when the dialog
							// closes, not kept from before it opened.
							String size = "" + StaticItems.productCartItems.size();
							noOfItems.setText(size);
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.product_review_btn_checkout)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MyExtras.makeVirbrat(Search.this);

							String size = ""
									+ StaticItems.productCartItems.size();
							noOfItems.setText(size);
							// Checkout starts before the dialog is dismissed, and both dialog
							// buttons refresh the badge first.
							checkOutProcess();
							dialog.dismiss();

						}
					});
			dialog.show();

		} else if (v == btnCheckOut) {
			MyExtras.makeVirbrat(this);
			checkOutProcess();
		} else if (v == btnSearchOk) {
			MyExtras.makeVirbrat(this);
			// Checks run in order: empty search text after trimming, then an empty ZoneId. Each
			// shows a toast built from an English string and its _guj counterpart, and starts no
			// request.
			if (edtSearchText.getText().toString().trim().length() == 0) {
				MyExtras.showToastMessage(
						this,
						getResources().getString(R.string.search_text_required)
								.toString(),
						getResources()
								.getString(R.string.search_text_required_guj)
								.toString());
			} else if (StaticItems.ZoneId.toString().length() == 0) {
				MyExtras.showToastMessage(
						this,
						getResources()
								.getString(R.string.please_select_city_and_zone)
								.toString(),
						getResources()
								.getString(
										R.string.please_select_city_and_zone_guj)
								.toString());
			} else {
				// The first list element names the operation MyTask runs; "searchProds" is the
				// only one it handles.
				ArrayList<String> str = new ArrayList<String>();
				str.add("searchProds");
				new MyTask(str).execute();
			}
		}
	}

	/**
	 * Runs on MyTask's background thread. It sends a SOAP 1.1 SearchProduct request with the
	 * trimmed search text, StaticItems.ZoneId, StaticItems.DateTime and the current language to
	 * StaticItems.URL. Each returned row becomes a string map appended to productListMapArr and
	 * productListOriginArr. Returns false when any step throws, and true unless the response's
	 * string form equals "invalid".
	 */
	private boolean SearchProduct(ArrayList<String> values) {
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#SearchProduct";
		String METHOD_NAME = "SearchProduct";
		boolean result = false;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		request.addProperty("ProductName", edtSearchText.getText().toString().trim().toString());
		request.addProperty("ZoneId", StaticItems.ZoneId);
		request.addProperty("Date", StaticItems.DateTime);
		request.addProperty("Language", Language_Setting.CURRENT_LANGUAGE + "");

		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				StaticItems.URL);
		try {
			// Cleared before the call, so a thrown exception leaves it either empty or holding
			// only the rows read before the failure.
			StaticItems.productListMapArr.clear();
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// MyExtras.rows supplies the result rows as SoapObjects; an empty vector leaves the
			// list empty and still returns true.
			Vector<SoapObject> response = MyExtras.rows(envelope.getResponse());
			for (SoapObject soapObject : response) {
				Log.i("Cat Map", soapObject.toString());
				HashMap<String, String> plMap = new HashMap<String, String>();
				// Each row is read field by field; if reading any property throws, the loop stops
				// in the catch below with the earlier rows already stored, and false is returned.
				plMap.put("ProductId", soapObject.getProperty("ProductId")
						.toString());
				plMap.put("ProductName", soapObject.getProperty("ProductName")
						.toString());
				plMap.put("AgentProductId",
						soapObject.getProperty("AgentProductId").toString());
				plMap.put("NoOfProduct", soapObject.getProperty("NoOfProduct")
						.toString());
				plMap.put("ProductImage", soapObject.getProperty("ProductImage")
						.toString());
				plMap.put("CategoryId", soapObject.getProperty("CategoryId")
						.toString());
				plMap.put("ProductPrice", soapObject.getProperty("ProductPrice")
						.toString());
				plMap.put("ProductOldPrice",
						soapObject.getProperty("ProductOldPrice").toString());
				plMap.put("ProductDiscountInPerc",
						soapObject.getProperty("ProductDiscountInPerc")
								.toString());

				// Unit details
				plMap.put("MinUnitId", soapObject.getProperty("MinUnitId")
						.toString());
				plMap.put("MinUnit", soapObject.getProperty("MinUnit")
						.toString());
				plMap.put("MinUnitTitle",
						soapObject.getProperty("MinUnitTitle").toString());
				plMap.put("MaxUnitId", soapObject.getProperty("MaxUnitId")
						.toString());
				plMap.put("MaxUnit", soapObject.getProperty("MaxUnit")
						.toString());
				plMap.put("MaxUnitTitle",
						soapObject.getProperty("MaxUnitTitle").toString());

				// Every row starts with quantity "1"; onClickAddToCartButton overwrites it with
				// what the user typed.
				plMap.put("EditTextQtyValue", "1");
				plMap.put("description", "");

				StaticItems.productListMapArr.add(plMap);
				// The same map object goes into both lists, so a later put on a row through
				// productListMapArr is also seen through productListOriginArr.
				StaticItems.productListOriginArr.add(plMap);
			}
			if (response.toString().equalsIgnoreCase("invalid")) {
				result = false;
			} else {
				result = true;
			}
			return result;

		} catch (SocketException ex) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		} catch (Exception ex) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * Builds a fresh adapter over the shared productListMapArr each time and stores it in
	 * StaticItems; it touches the ListView, so it runs on the UI thread, as it does from
	 * onPostExecute.
	 */
	private void loadList() {
		StaticItems.myProductListAdapter = new ProductLazyAdapter(this,
				StaticItems.productListMapArr);
		list.setAdapter(StaticItems.myProductListAdapter);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker.
	 * ResponseResult carries the outcome between them and stays false unless SearchProduct returns
	 * true.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {
		boolean ResponseResult = false;
		ArrayList<String> passValues = new ArrayList<String>();

		public MyTask(ArrayList<String> method) {
			passValues = method;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Without a connection no request is made, and onPostExecute shows the same
				// no-internet alert it shows for a failed call.
				if (!MyExtras.isNetworkConnected(Search.this)) {
					ResponseResult = false;
				} else {
					if ((passValues.get(0)).equalsIgnoreCase("searchProds")) {
						ResponseResult = SearchProduct(passValues);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			progress.dismiss();
			// Every false result, whether from no network, an exception or an "invalid" response,
			// shows one no-internet alert; the list is then rebound to whatever productListMapArr
			// holds.
			if (!ResponseResult) {
				MyExtras.showAlertDialog(
						Search.this,
						getResources()
								.getString(R.string.internet_is_not_available)
								.toString(),
						getResources()
								.getString(
										R.string.internet_is_not_available_guj)
								.toString());
				// A failed call has emptied productListMapArr, so no old row is left to tap.
				loadList();
			} else if ((passValues.get(0)).equalsIgnoreCase("searchProds")) {
				loadList();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Opens ProductsDetail for the tapped row's product; the row layout has to hold
	 * product_edt_paid beside the tapped view.
	 */
	public void onClickProductImage(View v) {
		MyExtras.makeVirbrat(this);
		// The AgentProductId beside the tapped image finds the product's index in
		// productListMapArr, which ProductsDetail receives as pIdPosition.
		String apId = ((TextView) ((View) v.getParent()).findViewById(R.id.product_edt_paid)).getText().toString();
		int position = StaticItems.productListIndex(apId);
		Intent intent = new Intent(getApplicationContext(),
				ProductsDetail.class);
		intent.putExtra("pIdPosition", position);
		startActivity(intent);
	}

	/**
	 * Reads the row's quantity and AgentProductId, then finds the first productListMapArr entry
	 * with that id, ignoring case. It checks MaxUnit, saves the typed quantity on that entry, then
	 * updates, removes or adds the matching cart entry. Finally it refreshes the badge, shows at
	 * most one toast, recomputes the order totals and hides the keyboard. The quantity and id
	 * views have to be siblings of the button inside one RelativeLayout.
	 */
	public void onClickAddToCartButton(View v) {
		MyExtras.makeVirbrat(this);
		list.getPositionForView(v);
		RelativeLayout rl = (RelativeLayout) v.getParent();
		final EditText Qty = (EditText) rl.findViewById(R.id.product_edt_qty);
		final TextView tvPId = (TextView) rl.findViewById(R.id.product_edt_paid);
		Log.i("Product Id", tvPId.getText().toString());
		String Qtytxt = Qty.getText().toString();
		String strEng = "", strGuj = "";

		try {
			HashMap<String, String> plMap = new HashMap<String, String>();
			// Stays 0 when no entry matches; plMap is then empty and the first get below throws
			// into the outermost catch.
			int finalPosition = 0;
			for (int xi = 0; xi < StaticItems.productListMapArr.size(); xi++) {
				HashMap<String, String> tmp = StaticItems.productListMapArr.get(xi);
				if (tmp.get("AgentProductId").toString()
						.equalsIgnoreCase(tvPId.getText().toString())) {
					plMap = tmp;
					finalPosition = xi;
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
				// An empty MaxUnit means no upper limit. Otherwise a larger quantity shows a toast
				// and returns before the cart is touched. For example, MaxUnit 5 with Qty 6 is
				// rejected.
				// An empty quantity skips the limit and is handled below as for a product without one.
				if (maxQty.toString().length() != 0 && Qtytxt.length() != 0) {
					if (Integer.parseInt(maxQty) < Integer.parseInt(Qtytxt)) {
						String eng = getResources().getString(
								R.string.limit_left_on_1).toString()
								+ " "
								+ pName
								+ " "
								+ getResources().getString(
										R.string.limit_left_on_2).toString()
								+ " " + maxQty;
						String guj = getResources().getString(
								R.string.limit_left_on_guj_1).toString()
								+ " "
								+ pName
								+ " "
								+ getResources().getString(
										R.string.limit_left_on_guj_2)
										.toString() + " " + maxQty;
						MyExtras.showToastMessage(this, eng, guj);
						return;
					}
				}
				// The typed quantity, even an empty one, is written back to the list entry before
				// the cart is changed.
				plMap.put("EditTextQtyValue", Qtytxt);
				StaticItems.productListMapArr.set(finalPosition, plMap);
				float totalPrice = 0;
				// A non-empty cart is first searched for an entry with the same AgentProductId; an
				// empty cart goes straight to adding.
				if (StaticItems.productCartItems.size() > 0) {
					Boolean isAdded = false;
					for (int i = 0; i < StaticItems.productCartItems.size();) {
						HashMap<String, String> hm = StaticItems.productCartItems.get(i);
						if (hm.get("AgentProductId").toString()
								.equalsIgnoreCase(apId)) {
							isAdded = true;
							try {
								// For price "25.5" and quantity "2" the line total is 51.0, stored
								// as "51.00". A quantity of 0, or an empty or unparsable one,
								// leaves totalPrice at 0.
								float price = Float.parseFloat(pPrice);
								int qty = Integer.parseInt(Qtytxt);
								totalPrice = price * qty;

							} catch (NumberFormatException nfe) {
								System.out.println("Could not parse " + nfe);
							}
							// A zero total takes the entry out of the cart, which is how entering
							// 0 removes a product.
							if (totalPrice == 0) {
								strEng = getResources().getString(
										R.string.product).toString()
										+ " "
										+ hm.get("ProductName").toString()
										+ " "
										+ getResources().getString(
												R.string.remove_from_cart)
												.toString();
								strGuj = getResources().getString(
										R.string.product_guj).toString()
										+ " "
										+ hm.get("ProductName").toString()
										+ " "
										+ getResources().getString(
												R.string.remove_from_cart_guj)
												.toString();
								StaticItems.productCartItems.remove(i);
							} else {
								Boolean updated = false;
								// The update message is set only when the quantity text changes.
								// Retyping the same quantity still rewrites the stored total, but
								// silently, because no toast is shown while the messages are
								// empty.
								if (!hm.get("ProductQty").toString()
										.equalsIgnoreCase(Qtytxt)) {
									updated = true;
								}
								if (updated) {
									strEng = getResources().getString(
											R.string.product).toString()
											+ " "
											+ hm.get("ProductName").toString()
											+ " "
											+ getResources().getString(
													R.string.updated_in_cart)
													.toString();
									strGuj = getResources().getString(
											R.string.product_guj).toString()
											+ " "
											+ hm.get("ProductName").toString()
											+ " "
											+ getResources().getString(
													R.string.updated_in_cart_guj)
													.toString();
								}
								hm.put("ProductQty", Qtytxt);
								// Locale.US keeps a dot as the decimal separator, so the
								// Float.parseFloat calls that sum the cart can read the value back
								// in any device locale.
								String tPrice = String.format(Locale.US, "%.2f", totalPrice);
								hm.put("ProductTotalPrice", tPrice);
								StaticItems.productCartItems.set(i, hm);
							}
						}
						i++;
					}
					// For a product not yet in the cart, an empty price, an empty quantity or an
					// unparsable number each sets its own message and adds nothing. A parsed
					// quantity of 0 also adds nothing but sets no message.
					if (!isAdded) {
						HashMap<String, String> hm = new HashMap<String, String>();
						try {
							if (pPrice.toString().length() == 0) {
								strEng = getResources().getString(
										R.string.enter_some_values_in_box)
										.toString();
								strGuj = getResources().getString(
										R.string.enter_some_values_in_box_guj)
										.toString();
							} else if (Qtytxt.toString().length() == 0) {
								strEng = getResources().getString(
										R.string.quantity_required).toString();
								strGuj = getResources().getString(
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
							strGuj = getResources().getString(
									R.string.error_adding_item_in_cart_guj)
									.toString();
						}
						// The cart entry copies only the fields used later, with MinUnit stored
						// under ProductMinQty.
						if (totalPrice != 0) {
							hm.put("ProductId", pId);
							hm.put("ProductName", pName);
							hm.put("AgentProductId", apId);
							hm.put("ProductPrice", pPrice);
							hm.put("ProductQty", Qtytxt);
							String tPrice = String.format(Locale.US, "%.2f", totalPrice);
							hm.put("ProductTotalPrice", tPrice);
							hm.put("ProductMinQty", minQty);
							hm.put("MinUnitId", minQtyId);
							hm.put("MinUnitTitle", minQtyTitle);
							hm.put("ProductImage", pImage);
							strEng = getResources().getString(R.string.product)
									.toString()
									+ " "
									+ hm.get("ProductName").toString()
									+ " "
									+ getResources().getString(
											R.string.added_in_cart).toString();
							strGuj = getResources().getString(
									R.string.product_guj).toString()
									+ " "
									+ hm.get("ProductName").toString()
									+ " "
									+ getResources().getString(
											R.string.added_in_cart_guj)
											.toString();
							StaticItems.productCartItems.add(hm);
						}
					}
				} else {
					// Unlike the branch above, a failed parse or a zero total here adds nothing
					// and sets no message, so no toast appears.
					HashMap<String, String> hm = new HashMap<String, String>();

					try {
						float price = Float.parseFloat(pPrice);
						int qty = Integer.parseInt(Qtytxt);
						totalPrice = price * qty;

					} catch (NumberFormatException nfe) {
						System.out.println("Could not parse " + nfe);
					}
					if (totalPrice != 0) {
						hm.put("ProductId", pId);
						hm.put("ProductName", pName);
						hm.put("AgentProductId", apId);
						hm.put("ProductPrice", pPrice);
						hm.put("ProductQty", Qtytxt);
						String tPrice = String.format(Locale.US, "%.2f", totalPrice);
						hm.put("ProductTotalPrice", tPrice);
						hm.put("ProductMinQty", minQty);
						hm.put("MinUnitId", minQtyId);
						hm.put("MinUnitTitle", minQtyTitle);
						hm.put("ProductImage", pImage);
						strEng = getResources().getString(R.string.product)
								.toString()
								+ " "
								+ hm.get("ProductName").toString()
								+ " "
								+ getResources().getString(
										R.string.added_in_cart).toString();
						strGuj = getResources().getString(R.string.product_guj)
								.toString()
								+ " "
								+ hm.get("ProductName").toString()
								+ " "
								+ getResources().getString(
										R.string.added_in_cart_guj).toString();
						StaticItems.productCartItems.add(hm);
					}
				}
				// Runs after every branch, removal included.
				String size = "" + StaticItems.productCartItems.size();
				noOfItems.setText(size);
				// Both language strings must be set; paths that change nothing or fail silently
				// leave them empty and show no toast.
				if (strEng.toString().length() != 0
						&& strGuj.toString().length() != 0) {
					MyExtras.showToastMessage(this, strEng, strGuj);
				}
				try {
					// Recomputes subtotal, shipping and final total with the same rules as the
					// review dialog, so the StaticItems totals follow each cart change even while
					// the dialog is closed.
					float total = 0;
					for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
						HashMap<String, String> hm = StaticItems.productCartItems.get(i);
						try {
							total += Float.parseFloat(hm.get("ProductTotalPrice"));
						} catch (Exception e) {
							Log.d("Error Parsing - ", e.toString());

						}
					}
					StaticItems.orderSubTotal = total;
					try {
						if (StaticItems.shopsOtherDetails.get("isShippingCost").equalsIgnoreCase("1") && total > 0) {
							if (StaticItems.shopsOtherDetails.get("isFreeShippingOver").equalsIgnoreCase("1")) {
								float shoppingOver = Float.parseFloat(StaticItems.shopsOtherDetails.get("freeShippingOver").toString());
								if (total > shoppingOver) {
									StaticItems.orderShippingCost = 0;
								} else {
									StaticItems.orderShippingCost = Float.parseFloat(StaticItems.shopsOtherDetails.get("shippingCost").toString());
								}
							} else {
								if (StaticItems.shopsOtherDetails.get("shippingCost").toString().length() > 0) {
									StaticItems.orderShippingCost = Float.parseFloat(StaticItems.shopsOtherDetails.get("shippingCost").toString());
								}
							}
						} else {
							StaticItems.orderShippingCost = 0;
						}
					} catch (Exception e) {
						Log.d("error in shipping cost", e.toString());
					}
					if (StaticItems.orderSubTotal > 0) {
						StaticItems.orderFinalTotal = StaticItems.orderSubTotal
								+ StaticItems.orderShippingCost;
					} else {
						StaticItems.orderFinalTotal = 0;
					}
				} catch (Exception e) {
					Log.d("add to cart", e.toString());
				}
				try {
					// hideSoftKeyboard throws when no view has focus, and this catch keeps that
					// from reaching the handler's outer catch.
					hideSoftKeyboard(Search.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Log.e("Error Adding Item to cart", e.toString());
			}

		} catch (Exception e) {
			// a missing product entry is ignored silently
		}

	}

	/**
	 * Only a non-empty cart proceeds. An empty StaticItems.UserId sends the user to LoginActivity
	 * with from set to "Checkout"; otherwise the user goes straight to DeliveryInfo.
	 */
	protected void checkOutProcess() {
		if (StaticItems.productCartItems.size() > 0) {
			if (StaticItems.UserId.toString().length() == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("from", "Checkout");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, DeliveryInfo.class);
				startActivity(intent);
			}
		} else {
			MyExtras.showToastMessage(
					Search.this,
					getResources().getString(R.string.no_items_to_checkout)
							.toString(),
					getResources().getString(R.string.no_items_to_checkout_guj)
							.toString());
		}
	}
	/**
	 * getCurrentFocus returns null when nothing has focus, which makes this throw; the caller in
	 * this class wraps it in a try.
	 */
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}
	@Override
	protected void onResume() {
		// Language_Setting re-labels the layout on every resume, not only at creation.
		new Language_Setting(getApplicationContext())
				.setLangage((ViewGroup) findViewById(R.id.search_list_layout));
		// The watcher of the previous resume goes, so one watcher runs per keystroke.
		edtSearchText.removeTextChangedListener(textWatcher);
		// The watcher is given both the search field and this activity.
		textWatcher = new CustomTextWatcher(edtSearchText, this);
		edtSearchText.addTextChangedListener(textWatcher);
		super.onResume();
	}

}

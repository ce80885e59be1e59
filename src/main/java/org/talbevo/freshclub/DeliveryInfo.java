/*
 * Shows the customer's address from StaticItems.userHashMap as both shipping and billing address
 * and lets the user replace either one through an edit dialog. It shows a cart review dialog with
 * totals and moves on to DateTimeSlot only when the cart is not empty. initControlls builds one
 * address text from the Customer keys and seeds the Delivery and Billing keys with the same
 * values. Each edit dialog then overwrites only its own key set and its own TextView. onClickItems
 * sums the cart lines and works out shipping from StaticItems.shopsOtherDetails, storing subtotal,
 * shipping and final total in StaticItems fields. onResume refreshes the cart count, language and
 * fonts.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.ProductReviewLazyAdapter;

public class DeliveryInfo extends Activity implements OnClickListener {
	Button btnBillingEdt, btnShippingEdt, btnContinue;
	/**
	 * address holds the shipping text and billingaddress the billing text; addressContactNo is
	 * made visible only when a phone number was read.
	 */
	TextView billingaddress, address, noOfItems, addressContactNo;
	RelativeLayout rlCartItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_info);
		initControlls();
	}

	private void initControlls() {
		address = (TextView) findViewById(R.id.delivery_info_shipping_address);
		String Addrs = "", MobileNo = "";
		// map is the same object as StaticItems.userHashMap, so the puts below add keys to the map
		// being read here.
		HashMap<String, String> map = StaticItems.userHashMap;
		// Any missing Customer key throws NullPointerException at toString. The result reads like
		// "<first> <last>,\n<street>,\n<city>, <postcode>, \n<state>, India".
		Addrs = map.get("CustomerFirstName").toString() + " "
				+ map.get("CustomerLastName").toString() + ",\n";
		Addrs = Addrs + map.get("CustomerStreetAddress").toString() + ",\n";
		Addrs = Addrs + map.get("CustomerCity").toString() + ", ";
		// MobileNo is read only inside this branch, so with an empty postcode the city line ends
		// with ", " followed by a newline, and no contact number is shown.
		if (map.get("CustomerPostcode").toString().length() != 0) {
			Addrs = Addrs + map.get("CustomerPostcode").toString() + ", \n";
			MobileNo = map.get("TelephoneNumber").toString();
		} else {
			Addrs = Addrs + "\n";
		}
		Addrs = Addrs + map.get("CustomerState").toString() + ", ";
		Addrs = Addrs + "India";
		address.setText(Addrs);

		billingaddress = (TextView) findViewById(R.id.delivery_info_billing_address);
		// Billing starts as the same text as shipping; only the billing dialog changes it
		// afterwards.
		billingaddress.setText(Addrs);
		// The address shown is the one sent with the order, as shipping and billing address,
		// until a dialog below saves its own.
		for (String key : new String[] { "Delivery", "Billing" }) {
			StaticItems.userHashMap.put(key + "Name", map.get("CustomerFirstName").toString() + " "
					+ map.get("CustomerLastName").toString());
			StaticItems.userHashMap.put(key + "StreetAddress", map.get("CustomerStreetAddress").toString());
			StaticItems.userHashMap.put(key + "Postcode", map.get("CustomerPostcode").toString());
			StaticItems.userHashMap.put(key + "City", map.get("CustomerCity").toString());
			StaticItems.userHashMap.put(key + "State", map.get("CustomerState").toString());
		}
		btnBillingEdt = (Button) findViewById(R.id.delivery_info_billing_address_edt_button);
		btnBillingEdt.setOnClickListener(this);
		btnShippingEdt = (Button) findViewById(R.id.delivery_info_shipping_address_edt_btn);
		btnShippingEdt.setOnClickListener(this);
		btnContinue = (Button) findViewById(R.id.delivery_info_continue);
		btnContinue.setOnClickListener(this);

		addressContactNo = (TextView) findViewById(R.id.delivery_info_shipping_contact_no);
		// The contact line is switched to visible here only; with no number it keeps the
		// visibility given by the layout.
		if (MobileNo.toString().length() != 0) {
			addressContactNo.setText("Mobile No: " + MobileNo);
			addressContactNo.setVisibility(View.VISIBLE);
		}
		rlCartItems = (RelativeLayout) findViewById(R.id.delivery_screen_cart_container);
		rlCartItems.setOnClickListener(this);
		noOfItems = (TextView) findViewById(R.id.delivery_cart_items);

	}

	@Override
	public void onClick(View v) {
		// Both edit buttons go to creatDialog, which picks its branch by the same view comparison.
		if (v == btnBillingEdt) {
			MyExtras.makeVirbrat(DeliveryInfo.this);
			creatDialog(v);
		} else if (v == btnShippingEdt) {
			MyExtras.makeVirbrat(DeliveryInfo.this);
			creatDialog(v);
		} else if (v == btnContinue) {
			MyExtras.makeVirbrat(DeliveryInfo.this);
			// Continue is blocked on an empty cart; MyExtras.showToastMessage is given both string
			// resources for the message.
			if(StaticItems.productCartItems.size()>0){
				Intent intent = new Intent(DeliveryInfo.this,DateTimeSlot.class);
				startActivity(intent);
			}else{
				MyExtras.showToastMessage(DeliveryInfo.this,getResources().getString(R.string.no_items_to_cont).toString(),
						getResources().getString(R.string.no_items_to_cont_guj).toString());
			}
		} else if (v == rlCartItems) {
			MyExtras.makeVirbrat(DeliveryInfo.this);
			onClickItems(v);
		}
	}

	/**
	 * Both branches build the same layout and differ only in title, in the keys written (Billing
	 * or Delivery) and in the TextView updated. Any other view passed in does nothing.
	 */
	private void creatDialog(View v) {
		if (v == btnBillingEdt) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.delivery_info_alert_dialog);
			// Setting the window layout after setContentView stretches the dialog to full width
			// while keeping its height to its content.
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.setTitle("Billing Information");
			dialog.setCancelable(true);

			final EditText fname = (EditText) dialog.findViewById(R.id.delivery_info_alert_firstname);
			EditText lname = (EditText) dialog.findViewById(R.id.delivery_info_alert_lastname);
			EditText addr = (EditText) dialog.findViewById(R.id.delivery_info_alert_address);
			EditText city = (EditText) dialog.findViewById(R.id.delivery_info_alert_city);
			EditText pin = (EditText) dialog.findViewById(R.id.delivery_info_alert_pin);
			EditText state = (EditText) dialog.findViewById(R.id.delivery_info_alert_state);
			Button btnOk = (Button) dialog.findViewById(R.id.delivery_info_alert_ok);
			btnOk.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyExtras.makeVirbrat(DeliveryInfo.this);
					if (fname != null) {
						// All six fields must be non-blank after trimming. The stored values are
						// taken untrimmed, so surrounding spaces are kept.
						if (fname.getText().toString().trim().length() != 0
								&& lname.getText().toString().trim().length() != 0
								&& addr.getText().toString().trim().length() != 0
								&& pin.getText().toString().trim().length() != 0
								&& city.getText().toString().trim().length() != 0
								&& state.getText().toString().trim().length() != 0) {
							// This text differs from the one built in initControlls: there is no
							// comma after the name, and the lines after the street and postcode
							// start with a space.
							String Addr = fname.getText().toString() + " "
									+ lname.getText().toString() + "\n";
							Addr = Addr + addr.getText().toString() + "\n ";

							Addr = Addr + city.getText().toString() + ", ";
							Addr = Addr + pin.getText().toString() + "\n ";
							Addr = Addr + state.getText().toString() + ", ";
							Addr = Addr + "India";
							// The Billing keys change only on valid input; Cancel or an empty
							// field leaves the values seeded in initControlls or saved earlier.
							StaticItems.userHashMap.put("BillingName",
									fname.getText().toString() + " "
											+ lname.getText().toString());
							StaticItems.userHashMap.put("BillingStreetAddress",
									addr.getText().toString());
							StaticItems.userHashMap.put("BillingPostcode", pin
									.getText().toString());
							StaticItems.userHashMap.put("BillingCity", city
									.getText().toString());
							StaticItems.userHashMap.put("BillingState", state
									.getText().toString());
							billingaddress.setText(Addr);
							dialog.dismiss();
							// Hides the soft keyboard that was opened for the dialog's fields once
							// the dialog is gone.
							DeliveryInfo.this
									.getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						} else {
							MyExtras.showToastMessage(DeliveryInfo.this, 
									getResources().getString(R.string.all_text_field_req).toString(),
									getResources().getString(R.string.all_text_field_req_guj).toString());
						}

					}

				}
			});
			Button btnCancel = (Button) dialog
					.findViewById(R.id.delivery_info_alert_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Discards whatever was typed; neither userHashMap nor the TextView is
					// touched.
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if (v == btnShippingEdt) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.delivery_info_alert_dialog);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			dialog.setTitle("Shipping Information");
			dialog.setCancelable(true);

			final EditText fname = (EditText) dialog.findViewById(R.id.delivery_info_alert_firstname);
			EditText lname = (EditText) dialog.findViewById(R.id.delivery_info_alert_lastname);
			EditText addr = (EditText) dialog.findViewById(R.id.delivery_info_alert_address);
			EditText city = (EditText) dialog.findViewById(R.id.delivery_info_alert_city);
			EditText pin = (EditText) dialog.findViewById(R.id.delivery_info_alert_pin);
			EditText state = (EditText) dialog.findViewById(R.id.delivery_info_alert_state);
			Button btnOk = (Button) dialog.findViewById(R.id.delivery_info_alert_ok);
			btnOk.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyExtras.makeVirbrat(DeliveryInfo.this);
					// Same validation and formatting as the billing dialog, but the result goes to
					// the Delivery keys and the shipping TextView.
					if (fname != null) {
						if (fname.getText().toString().trim().length() != 0
								&& lname.getText().toString().trim().length() != 0
								&& addr.getText().toString().trim().length() != 0
								&& pin.getText().toString().trim().length() != 0
								&& city.getText().toString().trim().length() != 0
								&& state.getText().toString().trim().length() != 0) {
							String Addr = fname.getText().toString() + " "
									+ lname.getText().toString() + "\n";
							Addr = Addr + addr.getText().toString() + "\n ";
							Addr = Addr + city.getText().toString() + ", ";
							Addr = Addr + pin.getText().toString() + "\n ";
							Addr = Addr + state.getText().toString() + ", ";
							Addr = Addr + "India";
							// These "Delivery" keys, sent with the order, replace the ones this
							// screen set from the "Customer" keys it shows at the top.
							StaticItems.userHashMap.put("DeliveryName",
									fname.getText().toString() + " "
											+ lname.getText().toString());
							StaticItems.userHashMap.put("DeliveryStreetAddress",
									addr.getText().toString());
							StaticItems.userHashMap.put("DeliveryPostcode", pin
									.getText().toString());
							StaticItems.userHashMap.put("DeliveryCity", city
									.getText().toString());
							StaticItems.userHashMap.put("DeliveryState", state
									.getText().toString());
							address.setText(Addr);
							dialog.dismiss();
							DeliveryInfo.this
									.getWindow()
									.setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						} else {

							MyExtras.showToastMessage(DeliveryInfo.this, 
									getResources().getString(R.string.all_text_field_req).toString(),
									getResources().getString(R.string.all_text_field_req_guj).toString());
						}

					}

				}
			});
			Button btnCancel = (Button) dialog
					.findViewById(R.id.delivery_info_alert_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private Boolean onClickItems(View v) {
		Boolean result = false;

		if (v == rlCartItems) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.product_conf_review_list);
			dialog.setTitle("Review Order");
			dialog.setCancelable(true);
			ListView myProductReviewList = (ListView) dialog
					.findViewById(R.id.product_conf_review_List_list);
			// Applies the language setting to the dialog's own views, since the screen's onResume
			// only covers the activity layout.
			MyExtras.setLangageStat(dialog.getContext(),(ViewGroup) dialog.findViewById(R.id.product_conf_rev_layout));
			TextView prodPriceSubTotal = (TextView) dialog
					.findViewById(R.id.product_conf_review_sub_total_price);
			TextView prodShippingCost = (TextView) dialog
					.findViewById(R.id.product_conf_review_shipping_cost);
			TextView prodPriceTotal = (TextView) dialog
					.findViewById(R.id.product_conf_review_total_price);
			// Each cart line adds its ProductTotalPrice. A missing or non-numeric value is logged
			// and skipped; for example, "120.50" and "abc" total 120.5.
			float total = 0F;
			for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
				HashMap<String, String> map = StaticItems.productCartItems.get(i);
				try {
					total = total
							+ Float.parseFloat(map.get("ProductTotalPrice")
									.toString());
				} catch (Exception e) {
					Log.d("Error Parsing - ", e.toString());
				}

			}
			// The final total starts equal to the subtotal and is replaced below once shipping is
			// known.
			StaticItems.orderSubTotal = total;
			StaticItems.orderFinalTotal = total;
			prodPriceSubTotal.setText(""
					+ String.format("%.2f", StaticItems.orderSubTotal));
			try {
				// Shipping applies only when isShippingCost is "1" and the cart total is above
				// zero. A missing key or a non-numeric value is caught below, logged, and leaves
				// orderShippingCost as it was.
				if (StaticItems.shopsOtherDetails.get("isShippingCost")
						.equalsIgnoreCase("1") && total > 0) {
					if (StaticItems.shopsOtherDetails.get("isFreeShippingOver")
							.equalsIgnoreCase("1")) {
						// The threshold and cost may have a decimal part, e.g. "49.50".
						float shoppingOver = Float
								.parseFloat(StaticItems.shopsOtherDetails
										.get("freeShippingOver").toString());
						// The comparison is strict: with a threshold of 500, a total of 500 still
						// pays shippingCost, while 500.01 ships free.
						if (total > shoppingOver) {
							StaticItems.orderShippingCost = 0F;
						} else {
							StaticItems.orderShippingCost = Float
									.parseFloat(StaticItems.shopsOtherDetails
											.get("shippingCost").toString());
						}

					} else {
						// An empty shippingCost leaves orderShippingCost holding whatever value it
						// had before this dialog.
						if (StaticItems.shopsOtherDetails.get("shippingCost")
								.toString().length() > 0) {
							StaticItems.orderShippingCost = Float
									.parseFloat(StaticItems.shopsOtherDetails
											.get("shippingCost").toString());
						}

					}
				} else {
					// With shipping switched off or an empty cart, shipping is zero.
					StaticItems.orderShippingCost = 0.0F;
				}
			} catch (Exception e) {
				Log.d("error in shipping cost", e.toString());
			}
			prodShippingCost.setText("" + String.format("%.2f",StaticItems.orderShippingCost));
			// For example, a subtotal of 450 plus shipping of 40 shows 490.00; a zero subtotal
			// gives 0.00 whatever the shipping value.
			if (StaticItems.orderSubTotal > 0) {
				StaticItems.orderFinalTotal = StaticItems.orderSubTotal
						+ StaticItems.orderShippingCost;
			} else {
				StaticItems.orderFinalTotal = 0.0F;
			}
			prodPriceTotal.setText(""
					+ String.format("%.2f", StaticItems.orderFinalTotal));

			// The adapter is kept in a static field and receives the cart list and the three total
			// views.
			StaticItems.myProductReviewAdapter = new ProductReviewLazyAdapter(
					this, StaticItems.productCartItems, prodPriceTotal,
					prodPriceSubTotal, prodShippingCost);

			myProductReviewList
					.setAdapter(StaticItems.myProductReviewAdapter);
			View btnContinue = dialog
					.findViewById(R.id.product_conf_review_btn_continue);
			btnContinue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyExtras.makeVirbrat(DeliveryInfo.this);
					// The cart list was handed to the adapter, so its size is read again when the
					// dialog closes to refresh the item count.
					String size = (StaticItems.productCartItems.size() + "");
					noOfItems.setText(size);
					dialog.dismiss();
				}
			});
			dialog.show();

		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count on every return to the foreground, for example after coming back
		// from DateTimeSlot.
		String size = (StaticItems.productCartItems.size() + "");
		noOfItems.setText(size);
		Language_Setting lSetting = new Language_Setting(
				getApplicationContext());
		lSetting.setLangage((ViewGroup) findViewById(R.id.delivery_info_layout));
		// initControlls always puts text ending in "India" into billingaddress before onResume
		// runs. This branch therefore loads OpenSans.ttf from assets and sets all three address
		// views to size 14.
		if (billingaddress.getText().toString().length() > 0) {
			Typeface typeface = Typeface.createFromAsset(getAssets(),
					"OpenSans.ttf");
			billingaddress.setTypeface(typeface);
			billingaddress.setTextSize(14);
			address.setTypeface(typeface);
			address.setTextSize(14);
			addressContactNo.setTypeface(typeface);
			addressContactNo.setTextSize(14);
		}
	}

}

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.SocketException;
import java.util.HashMap;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.ProductConfirmLazyAdapter;
import org.talbevo.lazyloader.ProductReviewLazyAdapter;

public class ConfirmtPayment extends Activity implements View.OnClickListener {

	TextView subtotaltxt, shippingCost, totaltxt, promoDiscount, noOfItems;
	TextView billingaddress, shippingaddress;
	Button btnContinue, btnRedeem;
	ListView list;
	ProductConfirmLazyAdapter ConfirmAdapter;
	ProgressDialog progress;
	RelativeLayout promoLayout, rlCartItems;
	/**
	 * Raw server response code from the last order call, written on the background thread by
	 * placeOrderCustomer and read by MyTask.onPostExecute to choose the failure message. It stays
	 * empty when the call throws before a response is parsed.
	 */
	String resultResponse = "";
	ImageView imgShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_confirmation);
		initControlls();
		loadList();
	}

	private void initControlls() {
		// The dialog is non-cancelable, so it stays up until MyTask.onPostExecute dismisses it.
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);

		promoLayout = (RelativeLayout) findViewById(R.id.order_confirmation_relative_layout_promo);
		// Clears any promo left from an earlier visit and rebuilds the total from the stored
		// subtotal and shipping. A discount chosen later in PromoCodeActivity is applied by
		// updateTotal when onResume runs.
		try
		{
			StaticItems.orderConfirmPromoCode = "";
			StaticItems.orderConfirmPromoDiscount = 0;
			StaticItems.orderFinalTotal = StaticItems.orderSubTotal + StaticItems.orderShippingCost;
		}
		catch(Exception e)
		{
			Log.d("err",e.toString());
		}
		
		//TOTAL
		totaltxt = (TextView) findViewById(R.id.order_confirmation_total);
		// Uses the device's default locale. updateTotal compares this text against a number
		// formatted the same way, so both must keep the same format.
		totaltxt.setText("" +  (String.format("%.2f", StaticItems.orderFinalTotal)));
		//SHIPPING
		shippingCost = (TextView) findViewById(R.id.order_confirmation_shipping_cost);
		shippingCost.setText(""+(String.format("%.2f", StaticItems.orderShippingCost)));
		//PROMO DISCOUNT
		promoDiscount= (TextView) findViewById(R.id.order_confirmation_promo_code_discount);
		//SUBTOTAL
		subtotaltxt = (TextView) findViewById(R.id.order_confirmation_sub_total);
		subtotaltxt.setText(""+ (String.format("%.2f", StaticItems.orderSubTotal)));

		btnRedeem = (Button) findViewById(R.id.order_confirmation_promo_btn);
		btnRedeem.setOnClickListener(this);
		btnContinue = (Button) findViewById(R.id.order_confirmation_confirm_btn);
		btnContinue.setOnClickListener(this);
		
		// Reads the promo value just reset above, so the promo row starts hidden here, and
		// onResume decides its final state.
		if(StaticItems.orderConfirmPromoDiscount > 0)
		{
			promoLayout.setVisibility(View.VISIBLE);
			promoDiscount.setText(""+StaticItems.orderConfirmPromoDiscount);
		}
		else
		{
			promoLayout.setVisibility(View.GONE);
		}
		
		resultResponse = "";
		rlCartItems=(RelativeLayout) findViewById(R.id.confirm_screen_cart_container);
		rlCartItems.setOnClickListener(this);
		noOfItems=(TextView) findViewById(R.id.confirm_cart_items);
		
		/*share button for FB */
		imgShare = (ImageView) findViewById(R.id.button_share_fb);
		// All four clickable views share this activity as their listener, and onClick tells them
		// apart by reference.
		imgShare.setOnClickListener(this);
	}

	private void loadList() {
		ListView myProductReviewList = (ListView) findViewById(R.id.order_confirmation_product_list);
		// The adapter is given the shared cart list itself. Changes made to that list in the
		// review dialog show up here when updateTotal calls notifyDataSetChanged.
		ConfirmAdapter = new ProductConfirmLazyAdapter(ConfirmtPayment.this, StaticItems.productCartItems);
		myProductReviewList.setAdapter(ConfirmAdapter);

	}

	/**
	 * Empties the shared cart and zeroes the final total after a successful order. Subtotal,
	 * shipping and promo fields keep their values until the next screen resets or recomputes them.
	 */
	private void clearAllDatasOfCart() {
		StaticItems.productCartItems.clear();
		StaticItems.orderFinalTotal = 0;

	}

	/**
	 * Builds and sends the order as a SOAP 1.1 request and returns true only when the server's
	 * "response" property equals "1". It runs on MyTask's background thread. A missing user or
	 * cart key makes toString throw before the try block, and that exception reaches
	 * doInBackground's catch, so the order counts as failed.
	 */
	public boolean placeOrderCustomer() {
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#PlaceOrderOfCustomer";
		String METHOD_NAME = "PlaceOrderOfCustomer";

		boolean result = false;
		// Create request
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;

		SoapObject orderRequest = new SoapObject(NAMESPACE, "OrderUpdateStatusArray");

		// Each delivery and billing value comes from the shared user map, keyed by name.
		// DeliveryCountry is read from the "CustomerCountry" entry.
		orderRequest.addProperty("CustomerId", StaticItems.userHashMap.get("CustomerId").toString());
		orderRequest.addProperty("DeliveryName", StaticItems.userHashMap.get("DeliveryName").toString());

		orderRequest.addProperty("DeliveryDate",StaticItems.DateTime);
		orderRequest.addProperty("DeliveryTime",StaticItems.TimeRange);
		// Payment method and the delivery time id are fixed values in every request.
		orderRequest.addProperty("DeliveryTimeId", "1");

		orderRequest.addProperty("DeliveryStreetAddress", StaticItems.userHashMap.get("DeliveryStreetAddress").toString());
		orderRequest.addProperty("DeliveryCity", StaticItems.userHashMap.get("DeliveryCity").toString());
		orderRequest.addProperty("DeliveryPostcode", StaticItems.userHashMap.get("DeliveryPostcode").toString());
		orderRequest.addProperty("DeliveryState", StaticItems.userHashMap.get("DeliveryState").toString());
		orderRequest.addProperty("DeliveryCountry", StaticItems.userHashMap.get("CustomerCountry").toString());
		orderRequest.addProperty("BillingName", StaticItems.userHashMap.get("BillingName").toString());
		orderRequest.addProperty("BillingStreetAddress", StaticItems.userHashMap.get("BillingStreetAddress").toString());
		orderRequest.addProperty("BillingCity", StaticItems.userHashMap.get("BillingCity").toString());
		orderRequest.addProperty("BillingPostcode", StaticItems.userHashMap.get("BillingPostcode").toString());
		orderRequest.addProperty("BillingState", StaticItems.userHashMap.get("BillingState").toString());

		orderRequest.addProperty("PaymentMethod", "Cash on Delivery");
		orderRequest.addProperty("ZoneId", StaticItems.ZoneId.toString());
		// The amounts are sent as two-decimal strings with a point, whatever the device locale
		// shows on screen.
		orderRequest.addProperty("SubTotalPrice", ""+(String.format(Locale.US, "%.2f", StaticItems.orderSubTotal)));
		orderRequest.addProperty("ShippingPrice", ""+(String.format(Locale.US, "%.2f", StaticItems.orderShippingCost)));
		orderRequest.addProperty("TotalPrice", ""+(String.format(Locale.US, "%.2f", StaticItems.orderFinalTotal)));
		orderRequest.addProperty("PromoCode", StaticItems.orderConfirmPromoCode);
		orderRequest.addProperty("PromoCodeId", ""+StaticItems.orderConfirmPromoCodeId);
		orderRequest.addProperty("PromoDiscount", ""+StaticItems.orderConfirmPromoDiscount);

		// Adds every cart line as another property named "Products" on the order object.
		// ProductFinalPrice takes the line's "ProductTotalPrice", and the unit fields take the
		// "ProductMinQty", "MinUnitId" and "MinUnitTitle" entries.
		for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
			HashMap<String, String> mp = StaticItems.productCartItems.get(i);
			SoapObject products = new SoapObject(NAMESPACE, "ProductsArray" + i);
			products.addProperty("ProductId", mp.get("ProductId").toString());
			products.addProperty("ProductName", mp.get("ProductName").toString());
			products.addProperty("AgentProductId", mp.get("AgentProductId").toString());
			products.addProperty("ProductPrice", mp.get("ProductPrice").toString());
			products.addProperty("ProductFinalPrice", mp.get("ProductTotalPrice").toString());
			products.addProperty("ProductTax", "0");
			products.addProperty("ProductQuantity", mp.get("ProductQty").toString());
			products.addProperty("ProductUnitQty", mp.get("ProductMinQty").toString());
			products.addProperty("ProductUnitId", mp.get("MinUnitId").toString());
			products.addProperty("ProductUnitTitle", mp.get("MinUnitTitle").toString());
			orderRequest.addProperty("Products", products);
		}

		request.addSoapObject(orderRequest);

		envelope.setOutputSoapObject(request);

		// Make SOAP call
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL, 60000);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// get response
			SoapObject response = (SoapObject) envelope.bodyIn;

			// Only "1" counts as success. Any other code is kept in resultResponse so
			// onPostExecute can choose the message shown to the user.
			if (response.getProperty("response").toString().equalsIgnoreCase("1")) {
				result = true;
			} else {
				result = false;
			}
			resultResponse = response.getProperty("response").toString();

		}
		catch (SocketException ex) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();

		} catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		// An order is only sent when the cart holds at least one item; otherwise a toast is shown
		// in two languages.
		if (v == btnContinue) {
			MyExtras.makeVirbrat(ConfirmtPayment.this);
			if(StaticItems.productCartItems.size() > 0)
			{
				new MyTask("placeOrderCustomer").execute();
			}
			else
			{
				MyExtras.showToastMessage(this, getResources().getString(R.string.no_items_to_place_order).toString(), getResources().getString(R.string.no_items_to_place_order_guj).toString());
			}
		} else if (v == btnRedeem) {
			MyExtras.makeVirbrat(ConfirmtPayment.this);
			// PromoCodeActivity sets the promo statics, and they take effect through
			// updateTotal(0) when this screen resumes.
			Intent intent = new Intent(getApplicationContext(), PromoCodeActivity.class);
			startActivity(intent);
		}else if (v == rlCartItems) {
			MyExtras.makeVirbrat(ConfirmtPayment.this);
			onClickItems(v);
		}else if(v == imgShare)
		{
			// Both branches pass the same html extra and differ only in the activity opened,
			// chosen by the shared flag.
			if(!StaticItems.fb_shared_already)
			{
				Intent intent = new Intent(this, DisplayAds.class);
				intent.putExtra("html", StaticItems.fb_can_not_share_again.toString());
				startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(this,DisplayPromoHTML.class);
				intent.putExtra("html", StaticItems.fb_can_not_share_again.toString());
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		// Recomputes and redraws the totals on every return to the screen, including the first one
		// after onCreate, so a promo picked in PromoCodeActivity is shown with its discount.
		updateTotal(0);
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.confirmation_layout));
		super.onResume();
	}
	
	/**
	 * Opens a non-cancelable review dialog over the cart. Its only exit is the continue button,
	 * which runs updateTotal(1). The subtotal, shipping and final total are written back into
	 * StaticItems, so the confirmation screen depends on this recomputation.
	 */
	private Boolean onClickItems(View v) {
		Dialog dialog;

		Boolean result = false;
		if (v == rlCartItems) {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.product_conf_review_list);
			dialog.setTitle("Review Order");
			dialog.setCancelable(false);
			ListView myProductReviewList = (ListView) dialog.findViewById(R.id.product_conf_review_List_list);
			
			MyExtras.setLangageStat(dialog.getContext(), (ViewGroup) dialog.findViewById(R.id.product_conf_rev_layout));

			TextView prodPriceSubTotal = (TextView) dialog.findViewById(R.id.product_conf_review_sub_total_price);
			TextView prodShippingCost = (TextView) dialog.findViewById(R.id.product_conf_review_shipping_cost);
			TextView prodPriceTotal = (TextView) dialog.findViewById(R.id.product_conf_review_total_price);

			float total = 0;

			// Sums each line's "ProductTotalPrice"; a line whose price is missing or cannot be
			// parsed is logged and left out of the sum.
			for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
				HashMap<String, String> map = StaticItems.productCartItems.get(i);
				try {
					total += Float.parseFloat(map.get("ProductTotalPrice"));
				} catch (Exception e) {
					Log.d("Error Parsing - ", e.toString());
				}
			}

			StaticItems.orderSubTotal = total;
			StaticItems.orderFinalTotal = total;
			prodPriceSubTotal.setText("" + String.format("%.2f", StaticItems.orderSubTotal));

			// if shipping cost is on,
			// find out if shipping is free,
			// else calculation for any shipping cost
			try {
				// Shipping rule, with example shop settings isShippingCost "1", isFreeShippingOver
				// "1", freeShippingOver "50" and shippingCost "5". A subtotal of 60 gives shipping
				// 0. A subtotal of exactly 50 gives shipping 5, because the test is strictly
				// greater. An empty cart, or shipping turned off, gives 0.
				if (StaticItems.shopsOtherDetails.get("isShippingCost").equalsIgnoreCase("1") && total > 0) {
					if (StaticItems.shopsOtherDetails.get("isFreeShippingOver").equalsIgnoreCase("1")) {
						// free shipping : calculate whether the total > free
						// shipping deal
						float shoppingOver = Float.parseFloat(StaticItems.shopsOtherDetails.get("freeShippingOver").toString());

						if (total > shoppingOver) {
							StaticItems.orderShippingCost = 0;
						} else {
							StaticItems.orderShippingCost = Float.parseFloat(StaticItems.shopsOtherDetails.get("shippingCost").toString());
						}
					} else {
						// When shippingCost is empty, the earlier orderShippingCost is kept as it
						// was. A missing settings key throws, and the catch below also leaves the
						// previous value in place.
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

			// update the total with shipping cost
			if (StaticItems.orderSubTotal > 0) {
				// With the example above, 60 + 0 gives a final total of 60.00. A subtotal of zero
				// forces the total to zero even if a shipping value remains.
				StaticItems.orderFinalTotal = StaticItems.orderSubTotal + StaticItems.orderShippingCost;
			} else {
				StaticItems.orderFinalTotal = 0;
			}
			prodPriceTotal.setText("" + String.format("%.2f", StaticItems.orderFinalTotal));

			// The adapter also gets the dialog's three total views, and it is stored in
			// StaticItems where other code can reach it.
			StaticItems.myProductReviewAdapter = new ProductReviewLazyAdapter(ConfirmtPayment.this,
					StaticItems.productCartItems, prodPriceTotal, prodPriceSubTotal, prodShippingCost);
			myProductReviewList.setAdapter(StaticItems.myProductReviewAdapter);

			dialog.findViewById(R.id.product_conf_review_btn_continue).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyExtras.makeVirbrat(ConfirmtPayment.this);
					updateTotal(1);
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		return result;
	}
	
	/**
	 * Refreshes the promo row, the three amount views, the item count and the confirmation list
	 * from StaticItems. call is 0 from onResume and 1 from the review dialog's continue button.
	 */
	private void updateTotal(int call)
	{
		if(StaticItems.orderConfirmPromoDiscount > 0)
		{
			// With call == 1 (after the review dialog) the promo is dropped whenever the total on
			// screen no longer matches the freshly computed orderFinalTotal less the discount, i.e.
			// the review changed the cart. For example, a screen showing "95.00" against a new
			// total of 105.00 - 15 clears the discount, its code and its id. With call == 0 (onResume) the
			// discount is always kept and applied.
			if(!totaltxt.getText().toString().equalsIgnoreCase(String.format("%.2f", StaticItems.orderFinalTotal - StaticItems.orderConfirmPromoDiscount))&& call == 1)
			{
				promoLayout.setVisibility(View.GONE);	
				StaticItems.orderConfirmPromoDiscount = 0;	
				StaticItems.orderConfirmPromoCodeId = "";
				StaticItems.orderConfirmPromoCode = "";
				promoDiscount.setText("0");
				try
				{
					StaticItems.orderFinalTotal = StaticItems.orderSubTotal + StaticItems.orderShippingCost;
				}
				catch(Exception e)
				{
					Log.d("err",e.toString());
				}
				// The promo has just been cleared, so the total shown is simply subtotal plus
				// shipping.
				totaltxt.setText(""+  (String.format("%.2f", StaticItems.orderFinalTotal)));
				shippingCost.setText(""+ (String.format("%.2f", StaticItems.orderShippingCost)));
				subtotaltxt.setText(""+(String.format("%.2f", StaticItems.orderSubTotal)));
			}
			else
			{
				promoLayout.setVisibility(View.VISIBLE);
				promoDiscount.setText(""+(String.format("%.2f", StaticItems.orderConfirmPromoDiscount)));
				try
				{
					// For example, subtotal 100, shipping 5 and discount 15 give 90.00.
					StaticItems.orderFinalTotal = StaticItems.orderSubTotal + StaticItems.orderShippingCost;
					StaticItems.orderFinalTotal = StaticItems.orderFinalTotal - StaticItems.orderConfirmPromoDiscount;
				}
				catch(Exception e)
				{
					Log.d("err",e.toString());
				}
				totaltxt.setText("" + (String.format("%.2f", StaticItems.orderFinalTotal)));
				shippingCost.setText("" + (String.format("%.2f", StaticItems.orderShippingCost)));
				subtotaltxt.setText("" + (String.format("%.2f", StaticItems.orderSubTotal)));
			}
		}
		else
		{
			//PROMO IS 0 VISIBILITY GONE
			promoLayout.setVisibility(View.GONE);
			try
			{
				StaticItems.orderFinalTotal = StaticItems.orderSubTotal + StaticItems.orderShippingCost;
			}
			catch(Exception e)
			{
				Log.d("err",e.toString());
			}
			totaltxt.setText(""+ (String.format("%.2f", StaticItems.orderFinalTotal)));
			shippingCost.setText(""+(String.format("%.2f", StaticItems.orderShippingCost)));
			subtotaltxt.setText(""+ (String.format("%.2f", StaticItems.orderSubTotal)));
		}
		// The cart badge shows the number of cart lines, not the summed quantities.
		String size = "" + StaticItems.productCartItems.size();
		noOfItems.setText(size);
		
		//ADAPTER UPDATE
		ConfirmAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs one named server call off the UI thread. The progress dialog is shown before the call
	 * and dismissed after it, and the outcome is read in onPostExecute from ResponseResult and the
	 * activity's resultResponse.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute; it stays false whenever the call
		 * throws.
		 */
		boolean ResponseResult = false;
		String method = "";

		public MyTask(String method) {
			super();
			this.method = method;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Without a network connection no request is made. Unknown method names also count
				// as failure.
				if (!MyExtras.isNetworkConnected(ConfirmtPayment.this)) {
					ResponseResult = false;
				} else if (method.equalsIgnoreCase("placeOrderCustomer")) {
					ResponseResult = placeOrderCustomer();
				} else {
					ResponseResult = false;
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
			// The failure message is picked in order: no network, then server code "2", then a
			// general error. The general error covers an empty resultResponse, which is what
			// remains when the call itself failed.
			if (!ResponseResult) {
				if (!MyExtras.isNetworkConnected(ConfirmtPayment.this)) {
					MyExtras.showToastMessage(ConfirmtPayment.this,
							getResources().getString(R.string.internet_is_not_available).toString(), getResources()
									.getString(R.string.internet_is_not_available_guj).toString());
				}else if (resultResponse.equalsIgnoreCase("2")) {
					MyExtras.showToastMessage(ConfirmtPayment.this,
							getResources().getString(R.string.invalid_order_date).toString(), getResources().getString(R.string.invalid_order_date_guj).toString());
				} else if (resultResponse.equalsIgnoreCase("2")) {
					MyExtras.showToastMessage(ConfirmtPayment.this,
							getResources().getString(R.string.error_placing_order).toString(), getResources().getString(R.string.error_placing_order_guj).toString());
				} else {
					MyExtras.showToastMessage(ConfirmtPayment.this,
							getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(),
							getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
				}
			} else if (method.equalsIgnoreCase("placeOrderCustomer")) {

				// The cart is cleared before leaving, so the next confirmation screen starts
				// empty.
				clearAllDatasOfCart();

				MyExtras.showToastMessage(ConfirmtPayment.this, getResources().getString(R.string.your_order_is_placed).toString(),
						getResources().getString(R.string.your_order_is_placed_guj).toString());

				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing HomeActivity in the task and
				// closes the activities above it, including this one.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
			super.onPostExecute(result);
		}

	}
}

/*
 * Shows a centered popup where the user enters a promo code and applies it to the current order.
 * On Apply, a non-blank code starts a background task. That task works out the shipping charge,
 * sends code, subtotal, shipping and user id in a SOAP request, and stores the returned discount
 * and code id in the shared StaticItems fields. On the UI thread the result either closes the
 * popup or shows a message chosen by connectivity and the server's error number. The errorCode
 * field carries that number from the background thread to onPostExecute.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import java.net.SocketException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.CustomTextWatcher;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;

public class PromoCodeActivity extends Activity implements View.OnClickListener {
	EditText edtPromoCode;
	Button btnCancel,btnApply;
	ProgressDialog progress;
	/**
	 * Server error number from the last failed apply. 0 means none was parsed, which selects the
	 * generic invalid-code message.
	 */
	int errorCode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the title feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window popup = getWindow();
		LayoutParams params = popup.getAttributes();
		params.gravity = Gravity.CENTER;
		// A transparent background with centered gravity makes the layout appear as a floating
		// dialog over the previous screen.
		popup.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		popup.setAttributes(params);
		setContentView(R.layout.promo_code_view);
		// Called after setContentView so the window spans the full width and wraps its content in
		// height.
		popup.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		initControls();
	}
	private void initControls()
	{
		// Not cancelable, so the user cannot dismiss it mid-request. Only onPostExecute dismisses
		// it.
		progress = new ProgressDialog(PromoCodeActivity.this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		edtPromoCode = (EditText) findViewById(R.id.promo_code_edt_text);
		edtPromoCode.addTextChangedListener(new CustomTextWatcher(edtPromoCode,PromoCodeActivity.this));
		
		btnCancel = (Button) findViewById(R.id.promo_code_btn_cancel);
		btnCancel.setOnClickListener(this);
		
		btnApply = (Button) findViewById(R.id.promo_code_btn_apply);
		btnApply.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == btnCancel)
		{
			MyExtras.makeVirbrat(PromoCodeActivity.this);
			this.finish();
		}else if(v == btnApply){
			MyExtras.makeVirbrat(PromoCodeActivity.this);
			// Trimmed, so input of only spaces shows the required-code toast and makes no network
			// call.
			if(edtPromoCode.getText().toString().trim().length() == 0)
			{
				MyExtras.showToastMessage(PromoCodeActivity.this, getResources().getString(R.string.promo_code_req).toString(), getResources().getString(R.string.promo_code_req_guj).toString());
			}else{
				// Reset so a code left by an earlier failed attempt cannot choose the message for
				// this one.
				errorCode = 0;
				MyTask task = new MyTask("applyPromoCode");
				task.execute();
			}
		}
	}
	/**
	 * Runs on the background thread. Returns true only when the server's error value is "0". Also
	 * writes the shipping cost and promo fields into StaticItems as side effects.
	 */
	private boolean applyPromoCode()
	{
		boolean isSuccess = false;
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#applyPromoCode";
		final String METHOD_NAME = "applyPromoCode";

		SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope sSoapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		sSoapEnvelope.dotNet = false;

		// This property is for web service parameter
		soapRequest.addProperty("PromoCode", edtPromoCode.getText().toString());
		soapRequest.addProperty("OrderTotal", StaticItems.orderSubTotal+"");
		// Shipping is charged only when the shop flag is "1" and the subtotal is positive. With
		// freeShippingOver 500, a subtotal of 600 gives 0, and a subtotal of 500 or 400 pays
		// shippingCost, because the test is strictly greater.
		if(StaticItems.shopsOtherDetails.get("isShippingCost").equalsIgnoreCase("1") && StaticItems.orderSubTotal > 0)
		{
			if(StaticItems.shopsOtherDetails.get("isFreeShippingOver").equalsIgnoreCase("1"))
			{
				float freeShippingOver = Float.parseFloat(StaticItems.shopsOtherDetails.get("freeShippingOver").toString());

				if (StaticItems.orderSubTotal > freeShippingOver) {
					StaticItems.orderShippingCost = 0;
				} else {
					StaticItems.orderShippingCost = Float
							.parseFloat(StaticItems.shopsOtherDetails
									.get("shippingCost").toString());
				}
			}else{
				// An empty shippingCost leaves orderShippingCost at whatever value it already
				// held.
				if (StaticItems.shopsOtherDetails.get("shippingCost").toString()
						.length() > 0) {
					StaticItems.orderShippingCost = Float
							.parseFloat(StaticItems.shopsOtherDetails
									.get("shippingCost").toString());
				}
			}
			
		}else{
			StaticItems.orderShippingCost = 0;
		}
		
		// Computed before the call, so the stored shipping cost changes even when the request
		// later fails.
		soapRequest.addProperty("ShippingCharge", StaticItems.orderShippingCost+"");
		soapRequest.addProperty("UserId", StaticItems.UserId + "");
		sSoapEnvelope.setOutputSoapObject(soapRequest);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				StaticItems.URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, sSoapEnvelope);
			// A SOAP fault or a missing property throws here. The catch below then leaves
			// isSuccess false and errorCode unchanged.
			SoapObject soapResult = (SoapObject) sSoapEnvelope.bodyIn;
			Log.i("Response - ", soapResult.getProperty("error")
					.toString());
			if (soapResult.getProperty("error").toString()
					.equalsIgnoreCase("0")) {
				// A discount of "0" or below still counts as success but leaves the stored promo
				// fields as they were. A non-integer discount throws and ends as failure.
				if(!soapResult.getProperty("discount").toString().equalsIgnoreCase("0") && Integer.parseInt(soapResult.getProperty("discount").toString()) > 0)
				{
					
					isSuccess = true;
					StaticItems.orderConfirmPromoDiscount = Integer.parseInt(soapResult.getProperty("discount").toString());
					StaticItems.orderConfirmPromoCodeId = soapResult.getProperty("PromoCodeId").toString();
					StaticItems.orderConfirmPromoCode = edtPromoCode.getText().toString();
				}else{
					isSuccess = true;
				}
				
			} else {
				// A rejected code clears the stored code and discount, so a previously applied
				// promo no longer shows as confirmed.
				isSuccess = false;
				StaticItems.orderConfirmPromoCode = "";
				StaticItems.orderConfirmPromoDiscount = 0;
				// A non-numeric error value throws, so errorCode stays 0 (reset before each attempt).
				errorCode = Integer.parseInt(soapResult.getProperty("error").toString());
			}
		} catch (SocketException e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * Single-use task. onPreExecute and onPostExecute run on the UI thread around doInBackground,
	 * and the method string selects which call doInBackground makes.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {
		boolean ResponseResult = false;
		String method = "";

		public MyTask(String method) {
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
				// With no connection, the request is skipped and the result stays false.
				if(!MyExtras.isNetworkConnected(PromoCodeActivity.this))
				{
					ResponseResult = false;
				}else{
					if (method.equalsIgnoreCase("applyPromoCode")) {
						ResponseResult = applyPromoCode();
					}  else {
						ResponseResult = false;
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

			if (!ResponseResult) {
				// Connectivity is checked again at this point to decide between the no-internet
				// alert and a promo error message.
				if(!MyExtras.isNetworkConnected(PromoCodeActivity.this))
				{
					MyExtras.showAlertDialog(PromoCodeActivity.this, getResources().getString(R.string.internet_is_not_available).toString(), getResources().getString(R.string.internet_is_not_available_guj).toString());
				}else{
					// Codes 1 to 6 each have their own bilingual toast. Any other nonzero code
					// only vibrates. Code 0 falls through to the invalid-code toast.
					if(errorCode != 0){
						MyExtras.makeVirbrat(PromoCodeActivity.this);
						if(errorCode == 1)
						{
							MyExtras.showToastMessage(PromoCodeActivity.this, getResources().getString(R.string.promo_error_1).toString(),getResources().getString(R.string.promo_error_1_guj).toString());
						}else if(errorCode == 2){
							MyExtras.showToastMessage(PromoCodeActivity.this, getResources().getString(R.string.promo_error_2).toString(),getResources().getString(R.string.promo_error_2_guj).toString());
						}else if(errorCode == 3){
							MyExtras.showToastMessage(PromoCodeActivity.this, getResources().getString(R.string.promo_error_3).toString(),getResources().getString(R.string.promo_error_3_guj).toString());
						}else if(errorCode == 4){
							MyExtras.showToastMessage(PromoCodeActivity.this, getResources().getString(R.string.promo_error_4).toString(),getResources().getString(R.string.promo_error_4_guj).toString());
						}else if(errorCode == 5){
							MyExtras.showToastMessage(PromoCodeActivity.this, getResources().getString(R.string.promo_error_5).toString(),getResources().getString(R.string.promo_error_5_guj).toString());
						}else if(errorCode == 6){
							MyExtras.showToastMessage(PromoCodeActivity.this, getResources().getString(R.string.promo_error_6).toString(),getResources().getString(R.string.promo_error_6_guj).toString());
						}
					}else{
						MyExtras.showToastMessage(PromoCodeActivity.this, getResources().getString(R.string.invalid_promo_code).toString(),getResources().getString(R.string.invalid_promo_code_guj).toString());
					}
				}
			} else {
				if (method.equalsIgnoreCase("applyPromoCode")) {
					// On success the popup closes, leaving the discount in StaticItems for the
					// calling screen.
					PromoCodeActivity.this.finish();
				}
			}
			super.onPostExecute(result);
		}

	}
	@Override
	protected void onResume() {
		// Done in onResume so it runs again each time the popup returns to the foreground, not
		// only on first creation.
		Language_Setting lang = new Language_Setting(getApplicationContext());
		lang.setLangage((ViewGroup)findViewById(R.id.promo_layout));
		super.onResume();
	}
}

/*
 * Shows the logged-in user's wallet balance and its date from one SOAP request. onCreate wires two
 * text views and a progress dialog, then runs MyTask with a list whose first entry names the
 * operation. On a worker thread, MyTask calls getUserWallet, which sends StaticItems.UserId and
 * Language_Setting.CURRENT_LANGUAGE and stores the reply in the wallet and cdate fields.
 * onPostExecute then copies those fields into the views. Any failure, including no network, also
 * clears StaticItems.UserId and userHashMap, so the user counts as logged out afterwards.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;

public class WalletSummeryActivity extends Activity {

	ProgressDialog progress;

	TextView tvBalance, tvDateTime;

	/**
	 * Filled by getUserWallet on the worker thread and read in onPostExecute. The empty defaults
	 * mean nothing is shown when no wallet value arrived.
	 */
	String wallet="", cdate="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_activity);
		initControls();
		// Only index 0 is read, as the operation name that MyTask compares.
		ArrayList<String> passValues = new ArrayList<>();
		passValues.add("getUserWallet");
		new MyTask(passValues).execute();
	}

	/**
	 * Method name : initControls
	 * Descrption : this sets controll on starting activity
	 * 
	 * return void
	 */
	private void initControls() {
		// Must run before MyTask starts, because onPreExecute shows this dialog.
		progress = new ProgressDialog(this);
		progress.setMessage("Loading Wallet Summery...");
		progress.setCancelable(false);

		tvBalance = (TextView) findViewById(R.id.wallet_balance);
		tvDateTime = (TextView) findViewById(R.id.wallet_current_date);	
		
	}
	
	
	/**
	 * Method name	: getUserWallet
	 * Descrption	: this method is called for getting logged in user wallet in background
	 * 
	 * return true if the wallet was loaded
	 */
	private boolean getUserWallet(ArrayList<String> values) {

		boolean result = false;
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#GetUserWalletSummery";
		final String METHOD_NAME = "GetUserWalletSummery";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;

		// UserId goes as a string, and the language code is turned into text (1 becomes "1"). An
		// empty UserId is sent as it is.
		request.addProperty("UserId", StaticItems.UserId.toString());
		request.addProperty("Language",""+Language_Setting.CURRENT_LANGUAGE);

		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Reads the whole body object, so wallet and date are looked up as its direct
			// properties. If date is missing, wallet may already be set while result stays false.
			SoapObject soap = (SoapObject) envelope.bodyIn; 
			wallet = soap.getProperty("wallet").toString(); 	
			cdate = soap.getProperty("date").toString(); 
			
			Log.i("resp", soap.toString());

			// result becomes true once both properties were read, unless the body's text equals
			// "invalid" ignoring case.
			if (soap.toString().equalsIgnoreCase("invalid")) {
				result = false;
			} else {
				result = true;
				
			}		
		} catch (SocketException ex) {
			Log.e("Error : ","Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		} catch (Exception e) {
			Log.e("Error : ","Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}
	
	
	@Override
	protected void onResume() {
		// Passes the root found by my_account_layout inside wallet_activity to
		// Language_Setting.setLangage on every resume.
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.my_account_layout));
		super.onResume();
	}
	
	
	/*
	 * Name : AsynTask	
	 * Descrption  : Execution start here
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {

		boolean ResponseResult = false;
		ArrayList<String> passValues;

		public MyTask(ArrayList<String> values) {
			passValues = values;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				if (MyExtras.isNetworkConnected(WalletSummeryActivity.this)) {
					if (passValues.get(0).equalsIgnoreCase("getUserWallet")) {
						ResponseResult = getUserWallet(passValues);
					} else {
						ResponseResult = false;
					}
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
			if (!ResponseResult) {
				if (!MyExtras.isNetworkConnected(WalletSummeryActivity.this)) {
					MyExtras.showAlertDialog(WalletSummeryActivity.this, getResources().getString(R.string.internet_is_not_available).toString(),getResources().getString(R.string.internet_is_not_available_guj).toString());
					// Both failure paths sign the user out locally by clearing the shared login
					// state, so the other screens' UserId checks then see nobody logged in.
					StaticItems.userHashMap.clear();
					StaticItems.UserId = "";			
				} else {
					MyExtras.showToastMessage(WalletSummeryActivity.this,getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(), getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
					StaticItems.userHashMap.clear();
					StaticItems.UserId = "";
				
				}
			
			} else {
				if (passValues.get(0).equalsIgnoreCase("getUserWallet")) {  
					// A wallet string that is blank after trim, such as "  ", leaves both views
					// with their layout text even on success.
					if (!wallet.toString().trim().equalsIgnoreCase("")) {
						tvBalance.setText(wallet.toString());
						tvDateTime.setText(cdate.toString());
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}

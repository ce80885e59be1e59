/*
 * Lets a user ask for a password reset by email through a SOAP web service. The email field is
 * prefilled from the saved login username, but only when that name contains "@". The reset button
 * checks that the field is not empty, then starts MyTask. MyTask shows a blocking progress dialog
 * and runs forgetPass off the UI thread. forgetPass keeps the server's reply text in strResp, and
 * onPostExecute turns that text into a toast and closes the screen. The field strResp and the
 * task's result flag pass data from the background call to onPostExecute.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.net.SocketException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.CustomTextWatcher;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Same preferences file that LoginActivity writes its "Username" key into after a successful
	 * login, so both screens see the same remembered account name.
	 */
	String PREFS_NAME = "FreshClubLoginPrefs";
	
	EditText emailId;
	Button reset;		
	
	ProgressDialog progress;
	/**
	 * Written by forgetPass on the worker thread and read in onPostExecute, which AsyncTask runs
	 * only after doInBackground has returned. If the call throws first, forgetPass returns false
	 * and this text is not consulted.
	 */
	String strResp ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpasspage);
		
		initControls();
	}
	
	private void initControls() {
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		// The dialog cannot be cancelled, so it blocks input while the request is in flight;
		// onPostExecute is the only place it is dismissed.
		progress.setCancelable(false);
		
		emailId = (EditText) findViewById(R.id.forget_pass_email);
		reset = (Button) findViewById(R.id.forget_pass_reset);
		reset.setOnClickListener(this);
		
		SharedPreferences login_settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (login_settings.getString("Username", "").toString().length() != 0 && login_settings.getString("Username", "").toString().contains("@")) {
        	emailId.setText(login_settings.getString("Username", "").toString());
        }
		emailId.addTextChangedListener(new CustomTextWatcher(emailId, ForgetPasswordActivity.this));
		
	}
	
	@Override
	public void onClick(View v) {
		if(v == reset){
			MyExtras.makeVirbrat(ForgetPasswordActivity.this);
			// An empty field shows the required-field toast and sends nothing; the address format
			// is not checked here.
			if(emailId.getText().length() == 0){
				MyExtras.showToastMessage(ForgetPasswordActivity.this, getResources().getString(R.string.username_is_req).toString(), getResources().getString(R.string.username_is_req_guj).toString());
			}else{
				ArrayList<String> arr = new ArrayList<String>();
				// The list layout is shared with MyTask: index 0 is the operation tag that
				// doInBackground and onPostExecute test, and index 1 is the email sent as EmailId.
				arr.add("forgetPass");
				arr.add(emailId.getText().toString());
				// A failure to hide the keyboard is only logged, so it never stops the request
				// from starting.
				try {
					StaticItems.hideSoftKeyboard(ForgetPasswordActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new MyTask(arr).execute();
			}
		}
		
	}
	
	//Reset Password SOAP call
	private boolean forgetPass(ArrayList<String> values) {
		// Sends a SOAP 1.1 ResetMyPassword request with a single EmailId parameter to
		// StaticItems.URL. It then copies the reply's "response" property into strResp. It returns
		// true when the call completes, unless the reply body's string form equals "invalid". Any
		// exception is logged and leaves the result false.
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#ResetMyPassword";
		String METHOD_NAME = "ResetMyPassword";
		
		boolean result = false;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        request.addProperty("EmailId",values.get(1).toString());	//Set Param
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.bodyIn;
            strResp = response.getPropertyAsString("response");
            if(response.toString().equalsIgnoreCase("invalid")){
            	result = false;
            } else{
            	result = true;
            }
        } catch (SocketException ex) {
        	Log.e("Error : ", "Error on soapPrimitiveData() "+ ex.getMessage());
            ex.printStackTrace();
        } catch (Exception e) {
            Log.e("Error : ", "Error on soapPrimitiveData() "+ e.getMessage());
            e.printStackTrace();
        }
        return result;
	}
	
	//AsyncTask for SOAP Call
	class MyTask extends AsyncTask<Void, Integer, Void>{
		boolean ResponseResult = false;
		ArrayList<String> passValues = new ArrayList<String>();
		
		public MyTask(ArrayList<String> method) {
			passValues = method;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			progress.show();
		}
		
		protected Void doInBackground(Void... params){
			try {
                // With no network the service is never called. onPostExecute checks connectivity
                // again to choose which message to show.
                if(!MyExtras.isNetworkConnected(ForgetPasswordActivity.this)) {
                    ResponseResult = false;
                }else if(passValues.get(0).equalsIgnoreCase("forgetPass")){
					ResponseResult = forgetPass(passValues);
				}else{
					ResponseResult = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);           
        }
		
		protected void onPostExecute(Void result) {
			progress.dismiss();
			if(!ResponseResult){
				// Connectivity is checked again to tell an offline failure from a server or
				// parsing failure. Offline gets an alert dialog and clears the shared login state,
				// while other failures get a generic toast.
				if(!MyExtras.isNetworkConnected(ForgetPasswordActivity.this)){
					MyExtras.showAlertDialog(ForgetPasswordActivity.this,getResources().getString(R.string.internet_is_not_available).toString(), getResources().getString(R.string.internet_is_not_available_guj).toString());
					StaticItems.userHashMap.clear();
					StaticItems.UserId = "";
				}else{
					MyExtras.showToastMessage(ForgetPasswordActivity.this,getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(), getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
				}
			}else{
				if(passValues.get(0).equalsIgnoreCase("forgetPass")){
					// The server text picks the message, ignoring case: "No Error" means the reset
					// link was sent, "Invalid Email" means the address was rejected, and anything
					// else gives the generic error. The screen closes in all three cases, whereas
					// a failed call keeps it open so the user can retry.
					if (strResp.toString().equalsIgnoreCase("No Error")) {
						MyExtras.showToastMessage(ForgetPasswordActivity.this, getResources().getString(R.string.password_reset_link_sent).toString(), getResources().getString(R.string.password_reset_link_sent_guj).toString());
					} else if (strResp.toString().equalsIgnoreCase("Invalid Email")) {
						MyExtras.showToastMessage(ForgetPasswordActivity.this, getResources().getString(R.string.error_invalid_email_id).toString(), getResources().getString(R.string.error_invalid_email_id_guj).toString());
					} else {
						MyExtras.showToastMessage(ForgetPasswordActivity.this, getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(), getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
					}
					finish();
				} 
			}
			super.onPostExecute(result);
		}
	}
		
	//Function called when the activity resumes
	@Override
	protected void onResume() {
		// Reapplies the language setting on every resume. The field switches to the OpenSans asset
		// at 14 sp only when it already holds text, such as a prefilled email.
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.loginpage_forgetpass));
		if(emailId.getText().length() > 0){			
			Typeface typeface = Typeface.createFromAsset(getAssets(),"OpenSans.ttf");
			emailId.setTypeface(typeface);
			emailId.setTextSize(14);
		}
		super.onResume();
	}
}

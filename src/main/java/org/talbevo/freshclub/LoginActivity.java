/*
 * Signs a user in through a SOAP login service and, on success, fills the shared customer state
 * that other screens read. onCreate reads the optional "from", "toast" and "share" extras, which
 * decide where the user goes after login. onClick checks the fields and starts MyTask, or opens
 * the registration or password-reset screen. MyTask runs getLogin on a worker thread. getLogin
 * copies the customer record into StaticItems, rewrites the local UserTable and remembers the
 * username. onPostExecute then routes the user by the stored CustomerId, and every failure path
 * there clears userHashMap and UserId.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.CustomTextWatcher;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.database.AnalysisDatabase;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared with ForgetPasswordActivity, which prefills its email field from the "Username" key
	 * saved here.
	 */
	String PREFS_NAME = "FreshClubLoginPrefs";
	
	EditText username;
	EditText password;
	Button login;
	Button loginRegister;
	Button forgetPass;
	
	/**
	 * Holds the "from" extra. Only "Checkout", in any case, changes where a successful login goes,
	 * namely to DeliveryInfo; otherwise the activity just finishes.
	 */
	String ReferenceCalled = "";
	/**
	 * Set in onCreate from the "share" extra. When true, a successful login finishes with
	 * RESULT_OK so a caller waiting for a result receives it.
	 */
	Boolean sendResult = false;
	
	ProgressDialog progress;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		
		initControls();
		
		Log.i("GCM REg Id ", MyExtras.gcmId.toString()+" - ");
		
		try {
			
			// A missing "from" extra makes toString throw; the catch logs it and ReferenceCalled
			// stays "".
			ReferenceCalled = getIntent().getStringExtra("from").toString();
			
		} catch (Exception e) {
			Log.e("Reference Called Error", e.toString());
		}
		try {
			// A missing "toast" extra shows no toast; "share" is checked either way.
			if(getIntent().getStringExtra("toast") != null && getIntent().getStringExtra("toast").length() != 0){
				Toast.makeText(getApplicationContext(),""+getIntent().getStringExtra("toast").toString(), Toast.LENGTH_LONG).show();
			}
			// A missing "share" extra throws here, and the exception is logged, leaving sendResult
			// false.
			if(getIntent().getStringExtra("share").toString() != ""){
				sendResult = true;
			}
		} catch (Exception e) {
			Log.e("Reference Called Error", e.toString());
		}
		
		
	}

	private void initControls() {
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		login = (Button) findViewById(R.id.login_submitBtn);
		login.setOnClickListener(this);
		loginRegister = (Button) findViewById(R.id.login_register);
		loginRegister.setOnClickListener(this);
		forgetPass = (Button) findViewById(R.id.login_forget_pass);
		forgetPass.setOnClickListener(this);
		
		SharedPreferences login_settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A remembered username is filled in and focus moves to the password field, so the user
        // only has to type the password.
        if (login_settings.getString("Username", "").toString().length() != 0) {
        	username.setText(login_settings.getString("Username", "").toString());
        	password.requestFocus();
        	Log.e("Username ", username.getText().toString());
        }
        
        username.addTextChangedListener(new CustomTextWatcher(username, LoginActivity.this));
        password.addTextChangedListener(new CustomTextWatcher(password, LoginActivity.this));
	}
	

	@Override
	public void onClick(View v) {
		if(v == login){
			MyExtras.makeVirbrat(LoginActivity.this);
			// Login needs both fields to be non-empty. Each missing field gets its own toast, and
			// no request is sent.
			if(username.getText().length() == 0){
				MyExtras.showToastMessage(LoginActivity.this, getResources().getString(R.string.username_is_req).toString(), getResources().getString(R.string.username_is_req_guj).toString());
			}else if(password.getText().length() == 0){
				MyExtras.showToastMessage(LoginActivity.this, getResources().getString(R.string.password_is_req).toString(), getResources().getString(R.string.password_is_req_guj).toString());
			}else{
				ArrayList<String> arr = new ArrayList<String>();
				// The list layout is read by MyTask and getLogin: index 0 is the operation tag, 1
				// is the username and 2 is the password.
				arr.add("getLogin");
				arr.add(username.getText().toString());
				arr.add(password.getText().toString());
				try {
					StaticItems.hideSoftKeyboard(LoginActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new MyTask(arr).execute();
			}
		}else if(v == loginRegister){
			MyExtras.makeVirbrat(LoginActivity.this);
			Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
			startActivity(intent);
			// Registration replaces this screen, while the password-reset screen is stacked on
			// top, so Back returns here.
			finish();
		}else if(v == forgetPass){
			Intent intent = new Intent(LoginActivity.this,ForgetPasswordActivity.class);
			startActivity(intent);
		}
	}
	
	//Function to get Login detail using WebService Call	
	private boolean getLogin(ArrayList<String> values) {
		// Sends Username, Password, the GCM id and the device's unique id in a SOAP 1.1
		// GetLoginFunc call. It expects a vector whose first element holds the customer record.
		// Running on MyTask's worker thread, it writes global state: userHashMap, UserId,
		// fb_shared_already, UserTable and the saved username. Any exception, such as a network
		// error, a failed cast, a missing property or an empty vector, is logged and leaves result
		// false.
		String NAMESPACE = "http://tempuri.org/";		
		String SOAP_ACTION = "http://tempuri.org/#GetLoginFunc";
		String METHOD_NAME = "GetLoginFunc";
		
		boolean result = false;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = false;
        request.addProperty("Username",values.get(1).toString());
        request.addProperty("Password",values.get(2).toString());
        request.addProperty("GCMId",MyExtras.gcmId.toString());		
        request.addProperty("UniqueId",""+StaticItems.unique_device_id.toString());
        
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            Vector<SoapObject> response = (Vector<SoapObject>) envelope.getResponse();
            
            // CustomerId is stored even when it is "invalid", because onPostExecute reads this key
            // to tell rejected credentials apart from a success.
            StaticItems.userHashMap.put("CustomerId", response.get(0).getProperty("CustomerId").toString());
            if(!response.get(0).getProperty("CustomerId").toString().equalsIgnoreCase("invalid")){
            	StaticItems.userHashMap.put("CustomerFirstName", response.get(0).getProperty("CustomerFirstName").toString());
            	StaticItems.userHashMap.put("CustomerLastName", response.get(0).getProperty("CustomerLastName").toString());
            	StaticItems.userHashMap.put("CustomerStreetAddress", response.get(0).getProperty("CustomerStreetAddress").toString());
            	StaticItems.userHashMap.put("CustomerPostcode", response.get(0).getProperty("CustomerPostcode").toString());
            	StaticItems.userHashMap.put("CustomerCity", response.get(0).getProperty("CustomerCity").toString());
            	StaticItems.userHashMap.put("EmailId", response.get(0).getProperty("EmailId").toString());
            	StaticItems.userHashMap.put("TelephoneNumber", response.get(0).getProperty("TelephoneNumber").toString());
            	StaticItems.userHashMap.put("AddressBookId", response.get(0).getProperty("AddressBookId").toString());
            	StaticItems.userHashMap.put("CustomerState", response.get(0).getProperty("CustomerState").toString());
            	StaticItems.userHashMap.put("CustomerCountry", response.get(0).getProperty("CustomerCountry").toString());
            	
            	
            	// Billing and delivery entries start as copies of the customer's own name and
            	// address. The name is first and last joined by one space, so "Asha" and "Patel"
            	// give "Asha Patel".
            	StaticItems.userHashMap.put("BillingName", response.get(0).getProperty("CustomerFirstName").toString()+" "+response.get(0).getProperty("CustomerLastName").toString());
            	StaticItems.userHashMap.put("BillingStreetAddress", response.get(0).getProperty("CustomerStreetAddress").toString());
            	StaticItems.userHashMap.put("BillingPostcode", response.get(0).getProperty("CustomerPostcode").toString());
            	StaticItems.userHashMap.put("BillingCity", response.get(0).getProperty("CustomerCity").toString());
            	StaticItems.userHashMap.put("BillingState", response.get(0).getProperty("CustomerState").toString());
            	StaticItems.userHashMap.put("DeliveryName", response.get(0).getProperty("CustomerFirstName").toString()+" "+response.get(0).getProperty("CustomerLastName").toString());
            	StaticItems.userHashMap.put("DeliveryStreetAddress", response.get(0).getProperty("CustomerStreetAddress").toString());
            	StaticItems.userHashMap.put("DeliveryPostcode", response.get(0).getProperty("CustomerPostcode").toString());
            	StaticItems.userHashMap.put("DeliveryCity", response.get(0).getProperty("CustomerCity").toString());
            	StaticItems.userHashMap.put("DeliveryState", response.get(0).getProperty("CustomerState").toString());
            	StaticItems.UserId = response.get(0).getProperty("CustomerId").toString();
            	
            	// Only "yes", in any case, sets the flag; any other value clears it, so a flag
            	// from an earlier login does not carry over.
            	if (response.get(0).getProperty("FBIsSharedToday").toString().equalsIgnoreCase("yes")) {
            		StaticItems.fb_shared_already = true;
				}else {
					StaticItems.fb_shared_already = false;
				}
            	
            AnalysisDatabase db = new AnalysisDatabase(LoginActivity.this);
            ContentValues valArray = new ContentValues();
            
            valArray.put("UserId", StaticItems.UserId);
            valArray.put("UserName", response.get(0).getProperty("CustomerFirstName").toString());
            valArray.put("UserEmail", response.get(0).getProperty("EmailId").toString());
            // The DROP and CREATE statements passed here clear out the previous user's data before
            // this user's row is inserted.
            db.createTable("DROP TABLE IF EXISTS 'UserTable'");
            db.createTable("CREATE TABLE IF NOT EXISTS UserTable(Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, UserName TEXT,  UserEmail TEXT )");
            db.insert(valArray, "UserTable");
            }
            
            if(response.toString().equalsIgnoreCase("invalid")){
            	result = false;
            }
            else{
            	result = true;
            	// The username is remembered only for a real CustomerId, so a rejected login never
            	// overwrites the saved name. commit writes synchronously, which happens off the UI
            	// thread here.
            	if (StaticItems.userHashMap.containsKey("CustomerId") && !StaticItems.userHashMap.get("CustomerId").equalsIgnoreCase("invalid")) {
            		SharedPreferences login_settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            		// Write username
                    SharedPreferences.Editor editor = login_settings.edit();
                    editor.putString("Username", values.get(1).toString());
                    editor.commit();
				}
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
	
	//AsyncTask for Web Service call
	class MyTask extends AsyncTask<Void, Integer, Void>{
		/**
		 * ResponseResult is set on the worker thread and read in onPostExecute, which AsyncTask
		 * runs after doInBackground returns.
		 */
		boolean ResponseResult = false;
		ArrayList<String> passValues = new ArrayList<String>();
		
		public MyTask(ArrayList<String> method) {
			passValues = method;
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
			progress.show();
		}
		
		protected Void doInBackground(Void... params){
			try {
                // With no network the login call is skipped. onPostExecute checks connectivity
                // again to choose the offline alert.
                if(!MyExtras.isNetworkConnected(LoginActivity.this)) {
                    ResponseResult = false;
                }else if(passValues.get(0).equalsIgnoreCase("getLogin")){
					ResponseResult = getLogin(passValues);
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
			// Both failure branches clear userHashMap and UserId, including a CustomerId that
			// getLogin may have stored before a later step threw.
			if(!ResponseResult){
				if(!MyExtras.isNetworkConnected(LoginActivity.this)){
					MyExtras.showAlertDialog(LoginActivity.this,getResources().getString(R.string.internet_is_not_available).toString(), getResources().getString(R.string.internet_is_not_available_guj).toString());
					StaticItems.userHashMap.clear();
					StaticItems.UserId = "";
				}else{
					MyExtras.showToastMessage(LoginActivity.this,getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(), getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
					StaticItems.userHashMap.clear();
					StaticItems.UserId = "";
				}
			}else{
				if(passValues.get(0).equalsIgnoreCase("getLogin")){					
					// A true result is not enough on its own: CustomerId must be present and not
					// "invalid". Otherwise the credentials were rejected, so the state is cleared
					// and a toast is shown.
					if (StaticItems.userHashMap.containsKey("CustomerId") && !StaticItems.userHashMap.get("CustomerId").equalsIgnoreCase("invalid")) {
							if( ReferenceCalled != ""){
								if(ReferenceCalled.toString().equalsIgnoreCase("Checkout")){
									Intent intent = new Intent(LoginActivity.this,DeliveryInfo.class);
									startActivity(intent);
									finish();
								}else{
									// RESULT_OK is set only when the "share" extra was read.
									// Otherwise the activity finishes without setting a result.
									if(sendResult){
										// Prepare data intent
								         Intent returnIntent = new Intent();
								        // Activity finished ok, return the data
								         setResult(RESULT_OK,returnIntent);
									}
										finish();
								}
								
							}else{
								if(sendResult){
									// Prepare data intent
							         Intent returnIntent = new Intent();
							        // Activity finished ok, return the data
							         setResult(RESULT_OK,returnIntent);
								}
								finish();
								
							}
					} else {
							StaticItems.userHashMap.clear();
							StaticItems.UserId = "";
							MyExtras.showToastMessage(LoginActivity.this,getResources().getString(R.string.invalid_username_password).toString(), getResources().getString(R.string.invalid_username_password_guj).toString());
					}
				} 
			}
			super.onPostExecute(result);
		}
	}
	
	//Function called when the activity resumes
	@Override
	protected void onResume() {
		// Reapplies the language setting on every resume. The username field switches to the
		// OpenSans asset at 14 sp only when it already holds text.
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.loginpage_layout));
		if(username.getText().length() > 0){
			Typeface typeface = Typeface.createFromAsset(getAssets(),"OpenSans.ttf");
			username.setTypeface(typeface);
			username.setTextSize(14);
		}
		super.onResume();
	}
	
}

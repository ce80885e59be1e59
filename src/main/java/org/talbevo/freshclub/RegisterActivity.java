/*
 * Collects ten form fields and validates them on the main thread. It then runs the SOAP call
 * RegisterNewCustomer through MyTask off the main thread and handles the reply back on the main
 * thread. MyTask.ResponseResult carries the outcome from doInBackground to onPostExecute: "-1"
 * shows a no-internet alert, "1" a success, "2" a duplicate-e-mail toast, and anything else a
 * generic error toast. On success the trimmed e-mail is saved as Username in FreshClubLoginPrefs,
 * and LoginActivity opens with a "toast" extra in the current language.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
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

/**
 * New customer form. The e-mail is the user name; after a successful registration the login screen
 * opens with it filled in.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Must match the preference file that LoginActivity reads; a different name would lose the
	 * saved user name.
	 */
	String PREFS_NAME = "FreshClubLoginPrefs";

	EditText firstName, lastName, email, password, confPassword, telephone, address, city, postCode, state;
	Button btnRegister;
	/**
	 * Built once in initControls and shown for each request; because it is not cancelable, it
	 * stays until onPostExecute dismisses it.
	 */
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initControls();
	}

	private void initControls() {
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);

		firstName = (EditText) findViewById(R.id.register_first_name);
		lastName = (EditText) findViewById(R.id.register_last_name);
		email = (EditText) findViewById(R.id.register_email);
		password = (EditText) findViewById(R.id.register_password);
		confPassword = (EditText) findViewById(R.id.register_confirm_password);
		telephone = (EditText) findViewById(R.id.register_telephone);
		address = (EditText) findViewById(R.id.register_address);
		city = (EditText) findViewById(R.id.register_city);
		postCode = (EditText) findViewById(R.id.register_postcode);
		state = (EditText) findViewById(R.id.register_state);
		EditText[] fields = { firstName, lastName, email, password, confPassword, telephone, address, city, postCode, state };
		for (EditText field : fields) {
			// Each watcher is given the field it watches and this activity.
			field.addTextChangedListener(new CustomTextWatcher(field, this));
		}
		btnRegister = (Button) findViewById(R.id.register_submit);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnRegister) {
			MyExtras.makeVirbrat(this);
			// trim makes a field of only spaces count as empty; this includes both password
			// fields.
			if (firstName.getText().toString().trim().length() == 0
					|| lastName.getText().toString().trim().length() == 0
					|| email.getText().toString().trim().length() == 0
					|| password.getText().toString().trim().length() == 0
					|| confPassword.getText().toString().trim().length() == 0
					|| telephone.getText().toString().trim().length() == 0
					|| address.getText().toString().trim().length() == 0
					|| city.getText().toString().trim().length() == 0
					|| postCode.getText().toString().trim().length() == 0
					|| state.getText().toString().trim().length() == 0) {
				MyExtras.showToastMessage(RegisterActivity.this, getResources().getString(R.string.all_text_field_req).toString(), getResources().getString(R.string.all_text_field_req_guj).toString());
			} else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
				MyExtras.showToastMessage(RegisterActivity.this, getResources().getString(R.string.error_invalid_email_id).toString(), getResources().getString(R.string.error_invalid_email_id_guj).toString());
			} else if (!password.getText().toString().equals(confPassword.getText().toString())) {
				MyExtras.showToastMessage(RegisterActivity.this, getResources().getString(R.string.register_password_do_not_match).toString(), getResources().getString(R.string.register_password_do_not_match_guj).toString());
			} else {
				// MyTask acts on the first entry only, and only "register" leads to a call.
				ArrayList<String> methodNames = new ArrayList<String>();
				methodNames.add("register");
				try {
					// Hiding the keyboard is wrapped in a try, so a failure there still lets the
					// request go out.
					StaticItems.hideSoftKeyboard(RegisterActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new MyTask(methodNames).execute();
			}
		}
	}

	/**
	 * Returns the service's answer ("1" registered, "2" e-mail already registered), or "" when the
	 * call fails.
	 */
	private String registerFunc() {
		// Stays "" if the call or the response read throws.
		String result = "";
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + "#RegisterNewCustomer";
		String METHOD_NAME = "RegisterNewCustomer";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet=false selects ksoap2's non-.NET encoding of the request elements, and the service
		// has to accept that form.
		envelope.dotNet = false;

		request.addProperty("FirstName", firstName.getText().toString().trim());
		request.addProperty("LastName", lastName.getText().toString().trim());
		request.addProperty("Email", email.getText().toString().trim());
		// The password alone is sent untrimmed, matching the untrimmed comparison in onClick.
		request.addProperty("Password", password.getText().toString());
		request.addProperty("Telephone", telephone.getText().toString().trim());
		request.addProperty("Address", address.getText().toString().trim());
		request.addProperty("City", city.getText().toString().trim());
		request.addProperty("PostCode", postCode.getText().toString().trim());
		request.addProperty("State", state.getText().toString().trim());
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// A null response makes toString throw; the catch below then leaves result as "".
			result = envelope.getResponse().toString();
		} catch (SocketException ex) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		} catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	class MyTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * "-1" when offline, "" when the call failed, otherwise the service's answer.
		 */
		String ResponseResult = "-1";
		/**
		 * Replaced by the constructor argument, so this initial empty list is never used.
		 */
		ArrayList<String> passValues = new ArrayList<String>();

		public MyTask(ArrayList<String> method) {
			passValues = method;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Checked first, so no call is tried while offline and ResponseResult stays "-1".
				if (!MyExtras.isNetworkConnected(RegisterActivity.this)) {
					ResponseResult = "-1";
				} else if (passValues.get(0).equalsIgnoreCase("register")) {
					ResponseResult = registerFunc();
				}
			} catch (Exception e) {
				// An exception here keeps whatever value ResponseResult already held.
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
			// Dismissed before any outcome is shown, so the dialog never stays over an alert or a
			// toast.
			progress.dismiss();
			if (ResponseResult.equalsIgnoreCase("-1")) {
				MyExtras.showAlertDialog(RegisterActivity.this, getResources().getString(R.string.internet_is_not_available).toString(), getResources().getString(R.string.internet_is_not_available_guj).toString());
			} else if (ResponseResult.equalsIgnoreCase("1")) {
				// LoginActivity fills its user name field from this saved "Username".
				SharedPreferences login_settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = login_settings.edit();
				editor.putString("Username", email.getText().toString().trim());
				// commit writes synchronously, so the name is stored before LoginActivity starts.
				editor.commit();

				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				// A value of 1 picks the _guj text; any other value picks the default text.
				if (Language_Setting.CURRENT_LANGUAGE == 1) {
					intent.putExtra("toast", getResources().getString(R.string.register_success_guj).toString());
				} else {
					intent.putExtra("toast", getResources().getString(R.string.register_success).toString());
				}
				startActivity(intent);
				// Finishing removes the form, so Back from the login screen does not return to it.
				finish();
			} else if (ResponseResult.equalsIgnoreCase("2")) {
				MyExtras.showToastMessage(RegisterActivity.this, getResources().getString(R.string.register_email_already_registered).toString(), getResources().getString(R.string.register_email_already_registered_guj).toString());
			} else {
				// Covers "" from a failed call and any reply other than "1" or "2".
				MyExtras.showToastMessage(RegisterActivity.this, getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(), getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() {
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.register_layout));
		super.onResume();
	}
}

/*
 * Runs a password-change screen: onClick checks the three inputs locally, then starts MyTask,
 * which runs changePasswordFunc off the UI thread to send a SOAP request and maps the returned
 * status code to a message. The fields and the single ProgressDialog are shared by the activity
 * and its inner task, so each submit shows the dialog in onPreExecute and dismisses it in
 * onPostExecute. A "1" reply closes the activity; every other outcome leaves it open for another
 * try.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ChangePassword extends Activity implements OnClickListener {
	
	EditText oldPass, newPass, confPass;
	Button btnSubmit;
	/**
	 * Built once in initControls and reused by every MyTask run; it is not cancelable, so the user
	 * waits until onPostExecute dismisses it.
	 */
	ProgressDialog progress;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		initControls();
	}
	
	private void initControls() {
		oldPass = (EditText) findViewById(R.id.change_password_old);
		newPass = (EditText) findViewById(R.id.change_password_new);
		confPass = (EditText) findViewById(R.id.change_password_confirm);
		oldPass.addTextChangedListener(new CustomTextWatcher(oldPass,this));
		newPass.addTextChangedListener(new CustomTextWatcher(newPass,this));
		confPass.addTextChangedListener(new CustomTextWatcher(confPass,this));
		btnSubmit = (Button) findViewById(R.id.change_password_submit);
		btnSubmit.setOnClickListener(this);
		
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order (old, new, confirm empty, then mismatch), and only the first failure
		// is shown, so one toast appears per click.
		if(v == btnSubmit) {
			MyExtras.makeVirbrat(this);
			if(oldPass.getText().toString().trim().length() == 0) {
				MyExtras.showToastMessage(ChangePassword.this, getResources().getString(R.string.old_password_required).toString(), getResources().getString(R.string.old_password_required_guj).toString());
			} else if(newPass.getText().toString().trim().length() == 0) {
				MyExtras.showToastMessage(ChangePassword.this, getResources().getString(R.string.new_password_required).toString(), getResources().getString(R.string.new_password_required_guj).toString());
			} else if(confPass.getText().toString().trim().length() == 0) {
				MyExtras.showToastMessage(ChangePassword.this, getResources().getString(R.string.confirm_password_required).toString(), getResources().getString(R.string.confirm_password_required_guj).toString());
			} else if(!newPass.getText().toString().equals(confPass.getText().toString())) {
				MyExtras.showToastMessage(ChangePassword.this, getResources().getString(R.string.new_and_confirm_password_do_not_match).toString(), getResources().getString(R.string.new_and_confirm_password_do_not_match_guj).toString());
			} else {
				// MyTask chooses its call from the first entry, matched without regard to case;
				// any other name leaves its result at "-1".
				ArrayList<String> methodNames = new ArrayList<String>();
				methodNames.add("changePassword");
				try {
					StaticItems.hideSoftKeyboard(ChangePassword.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				new MyTask(methodNames).execute();
			}
		}
	}
	
	/**
	 * Returns the first property of the SOAP reply as text, or "" when the reply is "invalid" or
	 * any step throws, because result starts as "" and every exception is caught and logged.
	 */
	private String changePasswordFunc() {
		String result = "";
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + "#ChangeUserPassword";
		String METHOD_NAME = "ChangeUserPassword";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	
		// properties which are passed to the webservice method
		envelope.dotNet = false;

		// UserId is read from shared static state; if it is null this throws outside the try
		// below, doInBackground catches it, and the task keeps "-1".
		request.addProperty("UserId",StaticItems.UserId.toString());
		request.addProperty("OldPassword",oldPass.getText().toString());
		request.addProperty("NewPassword",newPass.getText().toString());
		request.addProperty("ConfirmPassword",confPass.getText().toString());
		envelope.setOutputSoapObject(request);
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			try {
				// Anything other than "invalid" is read as a status code; onPostExecute expects
				// "1", "2" or "3".
				if (response.toString().equalsIgnoreCase("invalid")) {
					result = "";
				} else {
					result = response.getProperty(0).toString();
				}
			} catch (Exception e) {
				Log.e("Error ", e.toString());
			}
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
		 * Default "-1" is shown as the no-internet alert; it stays so when offline or when
		 * doInBackground throws before assigning.
		 */
		String ResponseResult = "-1";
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
				if (!MyExtras.isNetworkConnected(ChangePassword.this)) {
					ResponseResult = "-1";
				} else if (passValues.get(0).equalsIgnoreCase("changePassword")) {
					ResponseResult = changePasswordFunc();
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
			// Mapping: "-1" no internet, "" failed call, "1" updated (activity closes), "2" old
			// password wrong, "3" new and confirm differ, anything else generic error; e.g. a
			// reply of "2" shows a toast and keeps the form.
			if (ResponseResult.toString().equalsIgnoreCase("-1")) {
				MyExtras.showAlertDialog(ChangePassword.this, ChangePassword.this.getResources().getString(R.string.internet_is_not_available).toString(), ChangePassword.this.getResources().getString(R.string.internet_is_not_available_guj).toString());
			}  else if (ResponseResult.toString().equalsIgnoreCase("")) {
				MyExtras.showAlertDialog(ChangePassword.this, ChangePassword.this.getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(), ChangePassword.this.getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
			}else if (ResponseResult.toString().equalsIgnoreCase("1")) {
				MyExtras.showToastMessage(ChangePassword.this, ChangePassword.this.getResources().getString(R.string.password_updated_successfully).toString(), ChangePassword.this.getResources().getString(R.string.password_updated_successfully_guj).toString());
				ChangePassword.this.finish();
			}  else if (ResponseResult.toString().equalsIgnoreCase("2")) {
				MyExtras.showToastMessage(ChangePassword.this, ChangePassword.this.getResources().getString(R.string.provided_old_password_is_wrong).toString(), ChangePassword.this.getResources().getString(R.string.provided_old_password_is_wrong_guj).toString());
			} else if (ResponseResult.toString().equalsIgnoreCase("3")) {
				MyExtras.showToastMessage(ChangePassword.this, ChangePassword.this.getResources().getString(R.string.new_and_confirm_password_do_not_match).toString(), ChangePassword.this.getResources().getString(R.string.new_and_confirm_password_do_not_match_guj).toString());
			} else {
				MyExtras.showToastMessage(ChangePassword.this, ChangePassword.this.getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(), ChangePassword.this.getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
			}
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so the layout is passed to Language_Setting
		// again after a language change on another screen.
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.change_pass_layout));
		super.onResume();
	}
}

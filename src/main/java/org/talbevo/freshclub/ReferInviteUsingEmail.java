/*
 * Lets the user send referral invitations by email to semicolon-separated addresses, typed in or
 * picked from PhoneBookListActivity. On Send, every address is matched against a regex. Any that
 * fail are listed on screen and block sending. Otherwise a background task posts the user id, the
 * address text and the message in a SOAP request. The mailSent field carries the server answer to
 * the UI thread, which either closes the screen or asks the user to retry. A missing connection
 * leads back to HomeActivity.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;

public class ReferInviteUsingEmail extends Activity implements View.OnClickListener{
	ImageButton imgAdd;
	EditText tvEmail,tvMsg;
	Button btnSubmit;
	TextView tvEmails,tvInvalidTitle;
	ProgressDialog progress;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
	String invalidEmail = "";
	String allEmails = "";
	/**
	 * Holds "1" or "0". Written in doInBackground and read in onPostExecute.
	 */
	String mailSent = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_email_page);
		initControl();
	}
	private void initControl() {
		imgAdd = (ImageButton) findViewById(R.id.refer_user_email_btn);
		imgAdd.setOnClickListener(this);
		
		tvEmail = (EditText) findViewById(R.id.refer_user_email_address);
		tvMsg = (EditText) findViewById(R.id.refer_user_email_message);
		
		btnSubmit = (Button) findViewById(R.id.refer_user_email_sendBtn);
		btnSubmit.setOnClickListener(this);
		tvEmails =  (TextView) findViewById(R.id.refer_user_invalid_emails);
		tvInvalidTitle = (TextView) findViewById(R.id.refer_user_invalid_emails_title);
		progress = new ProgressDialog(ReferInviteUsingEmail.this);
		progress.setMessage("Sending Emails...");
		progress.setCancelable(false);
	}
	@Override
	public void onClick(View v) {
		if(v == imgAdd){
			Intent intent = new Intent(ReferInviteUsingEmail.this,PhoneBookListActivity.class);
			intent.putExtra("fetch", "email");
			// Request code 1 is the value onActivityResult checks for.
			startActivityForResult(intent, 1);
		}else if(v == btnSubmit){
			if(tvEmail.getText().toString().length() !=0){
				String emailids[] = tvEmail.getText().toString().split(";");
				StringBuilder sb = new StringBuilder();
				StringBuilder invalidsb = new StringBuilder();
				for(int i = 0;i < emailids.length;i++){
					if(checkEmail(emailids[i].toString())){
						sb.append(emailids[i].toString() + ";");
					}else{
						invalidsb.append(emailids[i].toString() + "\n");
					}
				}
				tvEmails.setText(invalidsb.toString());
				// The request starts only when no address failed. Otherwise the title is shown
				// above the invalid list.
				if(tvEmails.getText().toString().length() > 0){
					tvInvalidTitle.setVisibility(View.VISIBLE);
				}else{
					tvInvalidTitle.setVisibility(View.INVISIBLE);
					ArrayList<String> method = new ArrayList<String>();
					method.add("sendEmails");
					MyTask task = new MyTask(method);
					task.execute();
				}
			}else{
				Toast.makeText(getApplicationContext(), "Email Ids Required to Send Emails", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// The picked result replaces any typed addresses rather than adding to them.
				tvEmail.setText(data.getStringExtra("result").toString());
				allEmails  = data.getStringExtra("result").toString();
			}
		}
	}
	private boolean checkEmail(String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	/**
	 * Runs on the background thread. Returns true only when the Response property equals "1". Any
	 * exception, including a missing property, returns false.
	 */
	private Boolean sendEmails() {
		boolean isSuccess = false;
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#SendEmailsToReferrance";
		final String METHOD_NAME = "SendEmailsToReferrance";

		SoapObject soapRequest = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope sSoapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		soapRequest.addProperty("UserId", StaticItems.UserId + "");
		// Sends the field text as typed, semicolons included.
		soapRequest.addProperty("EmailIds", tvEmail.getText().toString() + "");
		soapRequest.addProperty("Message", tvMsg.getText().toString() + "");
		sSoapEnvelope.dotNet = false;
		sSoapEnvelope.setOutputSoapObject(soapRequest);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				StaticItems.URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, sSoapEnvelope);
			SoapObject soapResult = (SoapObject) sSoapEnvelope.bodyIn;
			Log.i("vectore response",soapResult.getProperty("Response").toString() + "\n ");
			if (soapResult.getProperty("Response").toString()
					.equalsIgnoreCase("1")) {
				isSuccess = true;
			} else {
				isSuccess = false;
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
	 * Single-use task. The first list entry names the call. The progress dialog is shown before
	 * the work and dismissed after it on the UI thread.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {
		boolean ResponseResult = false;
		ArrayList<String> passValues = new ArrayList<String>();

		public MyTask(ArrayList<String> method) {
			this.passValues = method;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(!MyExtras.isNetworkConnected(ReferInviteUsingEmail.this))
				{
					ResponseResult = false;
				}else{
					if (passValues.get(0).equalsIgnoreCase("sendEmails")) {
						if(sendEmails())
						{
							mailSent = "1";
						}else{
							mailSent = "0";
						}
						// Set true whenever the call was attempted, whatever the server answered.
						// That answer travels through mailSent, so false here means no network or
						// an exception thrown earlier.
						ResponseResult = true;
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
				// Not cancelable. OK is the only way out, and it opens HomeActivity and finishes
				// this screen.
				final AlertDialog.Builder alert = new AlertDialog.Builder(ReferInviteUsingEmail.this);
				alert.setNeutralButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
						ReferInviteUsingEmail.this.finish();
					}
				});
				alert.setMessage("Internet is not Available");
				alert.setCancelable(false);
				alert.create().show();
			} else {
				if (passValues.get(0).equalsIgnoreCase("sendEmails")) {
					// On "1" the screen closes. Otherwise it stays open with the fields intact so
					// the user can try again.
					if(mailSent.toString().equalsIgnoreCase("1"))
					{
						Toast.makeText(getApplicationContext(), "Email has been sent", Toast.LENGTH_LONG).show();
						ReferInviteUsingEmail.this.finish();
					}else{
						Toast.makeText(getApplicationContext(), "Something Goes wrong, you might not be logged in properly.", Toast.LENGTH_LONG).show();
					}
				}
			}
			super.onPostExecute(result);
		}

	}

	
}

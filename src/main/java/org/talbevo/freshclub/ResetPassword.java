/*
 * Handles a password-reset link opened as an http VIEW intent, then submits a new password through
 * SOAP calls. initControls accepts the link only for one fixed host with non-empty account and key
 * query values, and then runs MyTask with "checkKey". That call asks CheckResetKey for a user id
 * and stores it in the userId field. Submitting checks that key, account and userId are all set
 * and that the two password fields are filled and equal, then runs MyTask with "resetMyPassword".
 * The code returned by ResetUserPassword picks the message, and "1" returns to SplashScreen. Both
 * calls run off the UI thread and report back through ResponseResult.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.CustomTextWatcher;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;

public class ResetPassword extends Activity implements View.OnClickListener
{
	Button btnSubmit;
	EditText newPass,confPass;
	ProgressDialog progress;
	/**
	 * These start empty, so a launch that is not a valid link leaves them blank and a submit is
	 * rejected as invalid details.
	 */
	String userId="",account="",key="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		initControls();
	}
	
	private void initControls()
	{
		progress=new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		Intent intent = getIntent();
		String action = intent.getAction();
		String scheme = intent.getScheme();
		Log.i("action log", action.toString());
		Log.i("action log", Intent.ACTION_VIEW.toString());
		// Only an http VIEW intent goes through link handling; any other launch skips it and still
		// shows the form.
		if (Intent.ACTION_VIEW.equals(action)&& scheme != null && "http".equals(scheme))
		{
			Uri data = intent.getData();
			// The host is compared case-insensitively against a single fixed value.
			if(data.getHost().toString().equalsIgnoreCase("www.resetlink.example"))
			{
				if(data.getQueryParameter("account")!=null && data.getQueryParameter("account").toString().length()!=0 && 
							data.getQueryParameter("key")!=null && data.getQueryParameter("key").toString().length()!=0)
				{
					key=data.getQueryParameter("key").toString();
					account=data.getQueryParameter("account").toString();
					ArrayList<String> arr=new ArrayList<String>();
					arr.add("checkKey");
					new MyTask(arr).execute();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Invalid Link", Toast.LENGTH_LONG).show();
					// finish() only asks for the activity to close; the rest of initControls still
					// runs and sets up the views.
					finish();
				}
				
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Invalid Link", Toast.LENGTH_LONG).show();
				finish();
			}
		}
		newPass=(EditText)findViewById(R.id.reset_password_new);
		confPass=(EditText)findViewById(R.id.reset_password_confirm);
		newPass.addTextChangedListener(new CustomTextWatcher(newPass,this));
		confPass.addTextChangedListener(new CustomTextWatcher(confPass,this));
		btnSubmit=(Button)findViewById(R.id.reset_password_submit);
		btnSubmit.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v)
	{
		if(v==btnSubmit)
		{
			MyExtras.makeVirbrat(this);
			// All three values must be present: key and account from the link, userId from a
			// successful checkKey ("0" counts as no user, as in checkKey's own check).
			if(key==null || key.toString().length()==0 || account==null || account.toString().length()==0 ||
				userId==null || userId.toString().equalsIgnoreCase("0") || userId.toString().length()==0)
			{
				MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.invalid_reset_detail).toString(),
						getResources().getString(R.string.invalid_reset_detail_guj).toString());
			}
			else
			{
				// Emptiness is tested on trimmed text, but the match below compares untrimmed
				// text, so "abc " and "abc" pass these checks yet are reported as not matching.
				if (newPass.getText().toString().trim().length()==0)
				{
					MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.new_password_required).toString(),
							getResources().getString(R.string.new_password_required_guj).toString());
				}
				else if(confPass.getText().toString().trim().length()==0)
				{
					MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.confirm_password_required).toString(),
							getResources().getString(R.string.confirm_password_required_guj).toString());
				}
				else if(!newPass.getText().toString().equals(confPass.getText().toString()))
				{
					MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.new_and_confirm_password_do_not_match).toString(),
							getResources().getString(R.string.new_and_confirm_password_do_not_match_guj).toString());
				}
				else
				{
					ArrayList<String> args=new ArrayList<String>();
					args.add("resetMyPassword");
					// A failure to hide the keyboard is caught so that it cannot stop the reset
					// request.
					try 
					{
						StaticItems.hideSoftKeyboard(this);
					} 
					catch(Exception e) 
					{
						e.printStackTrace();
					}
					new MyTask(args).execute();
				}
			}
			
		}
	}
	
	class MyTask extends AsyncTask<Void,Integer,Void>
	{
		/**
		 * "-1" means no network, an exception escaping a helper, or checkKey seeing an "invalid"
		 * response. resetPasswordFunc reports its own failures as "" instead, and that falls to
		 * the generic message in onPostExecute.
		 */
		String ResponseResult="-1";
		ArrayList<String> passValues=new ArrayList<String>();
		
		public MyTask(ArrayList<String>method)
		{
			passValues=method;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progress.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				if(!MyExtras.isNetworkConnected(ResetPassword.this))
				{
					ResponseResult="-1";
				}
				else
				{
					if(passValues.get(0).equalsIgnoreCase("resetMyPassword"))
					{
						ResponseResult=resetPasswordFunc();
					}
					else if(passValues.get(0).equalsIgnoreCase("checkKey"))
					{
						ResponseResult=checkKey();
					}
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{	
			progress.dismiss();
			if(ResponseResult.toString().equalsIgnoreCase("-1"))
			{
				// The network is checked again to tell a lost connection, shown as an alert that
				// also clears StaticItems.userHashMap and UserId, from any other "-1" case, shown
				// as a generic toast.
				if(!MyExtras.isNetworkConnected(ResetPassword.this))
				{
					MyExtras.showAlertDialog(ResetPassword.this,getResources().getString(R.string.internet_is_not_available).toString(),
							getResources().getString(R.string.internet_is_not_available_guj).toString());
					StaticItems.userHashMap.clear();
					StaticItems.UserId="";
				}
				else
				{
					MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(),
							getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
				}
			}
			else
			{
				
				if(passValues.get(0).equalsIgnoreCase("resetMyPassword"))
				{
					// Result codes are plain strings: "1", "2" and "3" each map to their own
					// message, and anything else, including "", gets the generic failure toast.
					if(ResponseResult.toString().equalsIgnoreCase("1"))
					{
						MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.password_updated_successfully).toString(),
								getResources().getString(R.string.password_updated_successfully_guj).toString());
						Intent intent=new Intent(ResetPassword.this,SplashScreen.class);
						startActivity(intent);
						finish();
					}
					else if(ResponseResult.toString().equalsIgnoreCase("2"))
					{
						MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.provided_old_password_is_wrong).toString(),
								getResources().getString(R.string.provided_old_password_is_wrong_guj).toString());
					}
					else if(ResponseResult.toString().equalsIgnoreCase("3"))
					{
						MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.invalid_account_detail_to_reset_password).toString(),
								getResources().getString(R.string.invalid_account_detail_to_reset_password_guj).toString());
					}
					else
					{
						MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(),
								getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
					}
				}
				else if(passValues.get(0).equalsIgnoreCase("checkKey"))
				{
					// The check uses the userId field, which checkKey fills from the response
					// before its own "invalid" test. For example, a response whose UserId is "0"
					// reaches this branch and shows the invalid-account message.
					if(userId==null || userId.toString().equalsIgnoreCase("0") || userId.toString().length()==0)
					{
						MyExtras.showToastMessage(ResetPassword.this,getResources().getString(R.string.invalid_account_detail_to_reset_password).toString(),
								getResources().getString(R.string.invalid_account_detail_to_reset_password_guj).toString());
					}
					super.onPostExecute(result);
				}
			}
		}	
	}
	
	private String resetPasswordFunc()
	{
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#ResetUserPassword";
		String METHOD_NAME = "ResetUserPassword";
		String result = "";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		// All five values go to the server; the passwords are sent as typed, without the trim used
		// in validation.
		request.addProperty("UserId", userId.toString());
		request.addProperty("Account", account.toString());
		request.addProperty("Key", key.toString());
		request.addProperty("NewPassword", newPass.getText().toString());
		request.addProperty("ConfirmPassword", confPass.getText().toString());
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		try
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;

			try
			{
				if(response.toString().equalsIgnoreCase("invalid"))
				{
					result = "";
				}
				else
				{
					// The first property of the response body is taken as the result code.
					result = response.getProperty(0).toString();
				}
			}
			catch (Exception e)
			{
				Log.e("Error ", e.toString());
			}
		} 
		catch (SocketException ex) 
		{
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		} 
		catch (Exception e)
		{
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}

		// Returns "" when the call throws, bodyIn cannot be read, or the body is "invalid", and
		// the caller treats "" like an unknown code.
		return result;
	}
	
	private String checkKey()
	{
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#CheckResetKey";
		String METHOD_NAME = "CheckResetKey";
		String result = "";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		request.addProperty("Key", key.toString());
		request.addProperty("Account", account.toString());
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		try
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			// userId is replaced before the "invalid" test, so that test does not stop it being
			// set. If this lookup throws, userId keeps its previous value and result stays "".
			userId=response.getPropertyAsString("UserId");
			Log.i(" response - ", userId.toString()+", ---- \n ");
			if(response.toString().equalsIgnoreCase("invalid"))
			{
				result = "-1";
			}
			else
			{
				// On success the result is the user id itself, not a status code. onPostExecute
				// only checks it for "-1" and otherwise reads the userId field.
				result = response.getPropertyAsString("UserId");
			}
		} 
		catch (SocketException ex) 
		{
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		} 
		catch (Exception e)
		{
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onResume()
	{
		// Runs on every resume, so the form's root layout is passed to Language_Setting again
		// whenever the screen comes back into view.
		Language_Setting language_Setting=new Language_Setting(getApplicationContext());
		ViewGroup relative=(ViewGroup)findViewById(R.id.reset_pass_layout);
		language_Setting.setLangage(relative);
		super.onResume();
	}
	 
}

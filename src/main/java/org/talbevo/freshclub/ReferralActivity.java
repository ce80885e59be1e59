/*
 * Fetches the user's referral details from a SOAP service and shows the share link, with buttons
 * to share the text or invite by email or SMS. onCreate starts MyTask, which checks the network
 * and then calls getReferralDetail on a background thread. That method writes the key, link and
 * share text into static fields of StaticItems, and onPostExecute reads the link back from there.
 * shareThis also reads StaticItems, so it uses whatever the last fetch left there.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.net.SocketException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.FullScreenImageAdapter;

public class ReferralActivity extends Activity implements View.OnClickListener
{
	Button btnShare,btnEmail,btnSms,btnGmail;
	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	ProgressDialog progress;
	TextView tvUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral_activity);
		// The dialog must exist before execute() at the next step, because AsyncTask runs
		// onPreExecute, and so progress.show(), synchronously inside execute().
		progress=new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		ArrayList<String> args=new ArrayList<String>();
		args.add("getReferral");
		// Starting the task before the views are looked up works because onPostExecute is posted
		// to the main thread and runs only after onCreate has returned and tvUrl is set.
		new MyTask(args).execute();
		tvUrl=(TextView)findViewById(R.id.referral_url);
		btnShare=(Button)findViewById(R.id.referral_share);
		btnShare.setOnClickListener(this);
		btnEmail=(Button)findViewById(R.id.referral_email);
		btnEmail.setOnClickListener(this);
		btnSms=(Button)findViewById(R.id.referral_sms);
		btnSms.setOnClickListener(this);
		btnGmail=(Button)findViewById(R.id.referral_1);
		btnGmail.setOnClickListener(this);
	}

	
	class MyTask extends AsyncTask<Void,Integer,Void>
	{
		/**
		 * Stays false when the network check fails or throws, which leads to the no-internet alert
		 * in onPostExecute.
		 */
		boolean ResponseResult=false;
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
				if(!MyExtras.isNetworkConnected(ReferralActivity.this))
				{
					ResponseResult=false;
				}
				else
				{
					if(passValues.get(0).equalsIgnoreCase("getReferral"))
					{
						getReferralDetail();
						// getReferralDetail catches its own exceptions, so this becomes true
						// whenever the network check passes; a failed call then shows up as an
						// empty link in onPostExecute.
						ResponseResult=true;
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
			if(ResponseResult==false)
			{
				// The alert cannot be cancelled, so its OK button is the only way on, and it
				// leaves for HomeActivity and finishes this screen.
				AlertDialog.Builder alert=new AlertDialog.Builder(ReferralActivity.this);
				alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						Intent intent=new Intent(getApplicationContext(), HomeActivity.class);
						startActivity(intent);
						overridePendingTransition (R.anim.fade_in, R.anim.fade_out);
						finish();
					}
				});
				alert.setMessage("Internet is not Available");
				alert.setCancelable(false);
				alert.create().show();
			}
			else
			{
				if(passValues.get(0).equalsIgnoreCase("getReferral"))
				{
					if(StaticItems.referrer_link==null || StaticItems.referrer_link.toString().length()==0)
					{
						tvUrl.setText("Your sharing link not found.");
					}
					else
					{
						tvUrl.setText(StaticItems.referrer_link.toString());
					}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	private void getReferralDetail()
	{
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#GetReferral";
		String METHOD_NAME = "GetReferral";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Appending "" turns UserId into a String whatever its stored type.
		request.addProperty("UserId", StaticItems.UserId+"");
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		try
		{
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// If bodyIn is not a SoapObject or any property lookup throws, the catch blocks below
			// log it and the StaticItems fields not yet assigned keep their earlier values.
			SoapObject response = (SoapObject) envelope.bodyIn;
            Log.i("vectore response",response.getProperty("ShareUrl").toString()+"\n ");
            StaticItems.referrer_key=response.getProperty("Key").toString();
            StaticItems.referrer_link=response.getProperty("ShareUrl").toString();
            StaticItems.referrer_share_content=response.getProperty("DescriptionToShare").toString();
			if(response.toString().equalsIgnoreCase("invalid"))
			{
				
			}
			else
			{
				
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
	}
	
	private void shareThis()
	{
		// An empty share text shows a toast instead of opening the chooser.
		if(StaticItems.referrer_share_content.toString().length()==0)
		{
			Toast.makeText(getApplicationContext(), "No Content Found To Share", Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
		    sendIntent.setType("text/plain");
		    sendIntent.putExtra(Intent.EXTRA_TEXT, StaticItems.referrer_share_content.toString());
		    startActivity(Intent.createChooser(sendIntent,"Share Using..."));
		}
	}
	
	@Override
	protected void onResume()
	{
		// Runs on every resume, not only on creation, so the root layout is passed to
		// Language_Setting again each time the user returns to this screen.
		Language_Setting language_Setting=new Language_Setting(getApplicationContext());
		ViewGroup parent=(ViewGroup)findViewById(R.id.referall_layout_id);
		language_Setting.setLangage(parent);
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		// Buttons are matched by reference against the fields set in onCreate.
		if(v==btnShare)
		{
			shareThis();
		}
		else if(v==btnEmail)
		{
			Intent intent=new Intent(ReferralActivity.this,ReferInviteUsingEmail.class);
			startActivity(intent);
		}
		else if(v==btnSms)
		{
			Intent intent=new Intent(ReferralActivity.this,PhoneBookListActivity.class);
			// The "fetch" extra with value "mobile" is passed to PhoneBookListActivity.
			intent.putExtra("fetch","mobile");
			startActivity(intent);
		}
		
	}
		
}

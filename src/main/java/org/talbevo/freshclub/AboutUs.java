/*
 * Fetches the about-us HTML from a SOAP service and shows it in a web view. onCreate sets up a
 * progress dialog and starts MyTask. MyTask shows the dialog, calls aboutUs on a background thread
 * if the network is up, then dismisses it. It then loads StaticItems.aboutUsHtml into the WebView,
 * or shows an offline alert or a failure toast. The HTML travels through the shared StaticItems
 * field, so aboutUs must store it before onPostExecute reads it.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.SocketException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;

public class AboutUs extends Activity {
	
	/**
	 * Created in initControls before MyTask starts, because onPreExecute and onPostExecute show
	 * and dismiss it.
	 */
	ProgressDialog progress;
	WebView wv;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);	
		initControls();
		 
	}

	private void initControls() {
    	progress = new ProgressDialog(AboutUs.this);
		progress.setMessage("Loading...");
		// Not cancelable, so the user waits until onPostExecute dismisses it, whether the call
		// succeeded or failed.
		progress.setCancelable(false);
		
		wv = (WebView)findViewById(R.id.about_us_webview);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The task name is matched case-insensitively against "aboutUs" in both doInBackground and
		// onPostExecute; any other name makes the task report failure.
		new MyTask("aboutUs").execute();
	
	}
	
	class MyTask extends AsyncTask<Void, Integer, Void> {
		String method = "";
        /**
         * Written on the background thread and read in onPostExecute; it stays false unless
         * aboutUs returns true.
         */
        boolean ResponseResult = false;
        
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
        	// An exception from the connectivity check or the call leaves ResponseResult false, so
        	// onPostExecute takes the error path.
        	try {
        		if (MyExtras.isNetworkConnected(AboutUs.this)) {
	  	       		  	
        		if (method.equalsIgnoreCase("aboutUs")) {
        			ResponseResult = aboutUs();
				} else {
					ResponseResult = false;
				}
        		} else {
        			ResponseResult = false;
        		}
        	}	catch (Exception e) {
  	    		e.printStackTrace();
  			}
        	return null;
        }
        
        protected void onProgressUpdate(Integer... progress) {
           super.onProgressUpdate(progress);
        }
        
        protected void onPostExecute(Void result) {
        	progress.dismiss();
        	if (!ResponseResult) {
        		// Connectivity is checked again on the UI thread to choose between the offline
        		// alert and the generic failure toast.
        		if (!MyExtras.isNetworkConnected(AboutUs.this)) {
                	MyExtras.showAlertDialog(AboutUs.this, 
                			getResources().getString(R.string.internet_is_not_available).toString(), 
                			getResources().getString(R.string.internet_is_not_available_guj).toString());
                } else {
                	MyExtras.showToastMessage(AboutUs.this, 
                			getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(), 
                			getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString());
                }
			} else {
				if (method.equalsIgnoreCase("aboutUs")) {
					// With a null base URL, relative links in the HTML have no page to resolve
					// against.
					wv.loadDataWithBaseURL(null, StaticItems.aboutUsHtml, "text/html", "utf-8",null);
	        	}
			}
            super.onPostExecute(result);
        }
	}

	private boolean aboutUs() {
		String NAMESPACE = "http://tempuri.org/";
		// Set the Soap Action URI
		String SOAP_ACTION = "http://tempuri.org/#aboutUsInformation";
		String METHOD_NAME = "aboutUsInformation";
		// Becomes true only once the reply's HTML is stored, so a failed request shows the error.
		boolean result = false;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
	
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		
		try {
			
			androidHttpTransport.call(SOAP_ACTION, envelope);

			// A body that is not a SoapObject throws ClassCastException here; the general catch
			// logs it and result stays false.
			SoapObject response = (SoapObject) envelope.bodyIn;
			
		
			StaticItems.aboutUsHtml = response.getProperty("response").toString();
			result = true;
			
		} catch (SocketException ex) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		}
		catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

}

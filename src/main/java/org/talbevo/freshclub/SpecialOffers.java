/*
 * Shows a list of special offers fetched through a SOAP call. onCreate prepares an empty list and
 * a progress dialog, then starts MyTask, which checks the network on a worker thread and calls
 * getSpecialOffers to fill specialOffersArray. Back on the UI thread, onPostExecute dismisses the
 * progress dialog. It then either binds the list through SpecialOffersLazyAdapter or reports no
 * network or a general failure.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.SpecialOffersLazyAdapter;

public class SpecialOffers extends Activity {

	ArrayList<HashMap<String, String>> specialOffersArray;
	ProgressDialog progress;
	ListView list;
	MyTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_offers_list);
		specialOffersArray = new ArrayList<HashMap<String, String>>();
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		// Not cancelable, so the user waits until onPostExecute dismisses it.
		progress.setCancelable(false);

		// The method-name string picks the branch inside MyTask; any other string makes the task
		// report failure.
		task = new MyTask("getSpecialOffers");
		task.execute();
	}

	@Override
	protected void onDestroy() {
		// A rotation recreates the screen, whose onCreate starts its own task. This one is
		// cancelled, so its result never reaches the destroyed screen, and its dialog is closed.
		task.cancel(true);
		progress.dismiss();
		super.onDestroy();
	}

	/**
	 * Runs only after a successful fetch. The adapter gets the same list object that
	 * getSpecialOffers filled.
	 */
	private void loadList() {
		list = (ListView) findViewById(R.id.special_offers_list_list);
		SpecialOffersLazyAdapter adapter = new SpecialOffersLazyAdapter(this,
				specialOffersArray);
		list.setAdapter(adapter);
	}

	public boolean getSpecialOffers() {
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#specialOffers";
		final String METHOD_NAME = "specialOffers";

		boolean result = false;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		// The request carries no parameters.
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);

		try {
			// Cleared first so a repeat call does not append to old rows. If the call then fails,
			// the list stays empty.
			specialOffersArray.clear();
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// MyExtras.rows reads one row or none as a list too. Any other shape throws, is caught
			// below, and leaves result false.
			Vector<SoapObject> response = MyExtras.rows(envelope.getResponse());

			for (SoapObject soapObject : response) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Each row needs OffersId, OfferName and Description. A missing property ends the
				// loop in the catch, keeping the rows already added while result stays false.
				map.put("OffersId", soapObject.getProperty("OffersId").toString());
				map.put("OfferName", soapObject.getProperty("OfferName").toString());
				map.put("Description", soapObject.getProperty("Description").toString());
				specialOffersArray.add(map);
			}
			// An empty reply still counts as success: an empty Vector prints as "[]", not
			// "invalid", so an empty list is shown.
			if (!response.toString().equalsIgnoreCase("invalid")) {
				result = true;
			}
		} catch (SocketException ex) {
			Log.e("Error : ",
					"Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		} catch (Exception e) {
			Log.e("Error : ",
					"Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * Name : AsynTask Descrption : Execution start here
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask orders those two calls,
		 * so no extra synchronization is used.
		 */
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

				// Without a network, ResponseResult stays false, and onPostExecute checks the
				// network again to choose its message.
				if (MyExtras.isNetworkConnected(SpecialOffers.this)) {
					if (this.method.equalsIgnoreCase("getSpecialOffers")) {
						ResponseResult = getSpecialOffers();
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
				// This second check separates the no-internet alert from the toast used for every
				// other failure, such as a thrown call or a reply of "invalid".
				if (!MyExtras.isNetworkConnected(SpecialOffers.this)) {
					MyExtras.showAlertDialog(
							SpecialOffers.this,
							getResources().getString(
									R.string.internet_is_not_available)
									.toString(),
							getResources().getString(
									R.string.internet_is_not_available_guj)
									.toString());
				} else {
					MyExtras.showToastMessage(
							SpecialOffers.this,
							getResources().getString(
									R.string.something_goes_wrong_try_after_sometime)
									.toString(),
							getResources().getString(
									R.string.something_goes_wrong_try_after_sometime_guj)
									.toString());
				}

			} else {
				if (this.method.equalsIgnoreCase("getSpecialOffers")) {
					loadList();
				}
			}
			super.onPostExecute(result);
		}

	}

}

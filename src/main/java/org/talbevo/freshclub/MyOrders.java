/*
 * Shows the user's orders from a shared static list and, on a long press, loads that order's full
 * details from a SOAP service on a background task. The request fills the StaticItems lists with
 * the order map, its products and its history. MyOrdersTabActivity is then started, and it reads
 * those lists instead of receiving data through the Intent. Each request is an ArrayList whose
 * index 0 names the command that MyTask dispatches on and whose index 1 holds the order id.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.MyOrdersLazyAdapter;

public class MyOrders extends Activity {
	ListView list;
	/**
	 * Shown by MyTask for the whole request. It is not cancelable, so it can't be closed by the
	 * user while the request runs.
	 */
	ProgressDialog progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list);
		initControls();
		loadList();
	}

	private void initControls() {
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		list = (ListView) findViewById(R.id.my_order_List);
	    MyExtras.showToastMessage(MyOrders.this, getResources().getString(R.string.long_press_on_order_to_view_detail).toString(), getResources().getString(R.string.long_press_on_order_to_view_detail_guj).toString());
	}

	private void loadList() {
		// The adapter is kept in StaticItems so MyOrdersTabActivity can call notifyDataSetChanged
		// on it after a cancellation, which refreshes this list while this activity is behind it.
		StaticItems.myorderadapter = new MyOrdersLazyAdapter(this, StaticItems.myOrderListArr);
		list.setAdapter(StaticItems.myorderadapter);
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				MyExtras.makeVirbrat(MyOrders.this);
				// Index 0 is the command MyTask matches, and index 1 is the order id
				// getOrderDetails sends. The position indexes myOrderListArr directly, which holds
				// because the adapter wraps that same list.
				ArrayList<String> str=new ArrayList<String>();
				str.add("loadOrdersDetail");
				String orderId = StaticItems.myOrderListArr.get(position).get("OrderId").toString();
				str.add(orderId);
				new MyTask(str).execute();
				// The long click is reported as not consumed.
				return false;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private boolean getOrderDetails(ArrayList<String> values) {
		// Create request
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION ="http://tempuri.org/#GetMyOrdersDetail";
		String METHOD_NAME = "GetMyOrdersDetail";
		boolean result=false;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		request.addProperty("OrderId",values.get(1).toString());
		// Create envelope
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		try {
	        // Cleared before the call, so a failed request leaves no order at index 0 of
	        // MyOrdersIdMapArr rather than the previously opened one.
	        StaticItems.MyOrdersIdMapProductArr.clear();
	        StaticItems.MyOrdersIdMapArr.clear();
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// A reply holding one order gives that order itself, not a list of one.
			Object reply = envelope.getResponse();
			Vector<SoapObject> response = reply instanceof SoapObject ? new Vector<SoapObject>(Collections.singletonList((SoapObject) reply)) : (Vector<SoapObject>) reply;
			// Each SoapObject is one order. Its scalar fields become one map, added to
			// MyOrdersIdMapArr after its products and history are read.
			for (SoapObject soapObject : response) {
				HashMap<String, String> map = new HashMap<String, String>();
                map.put("OrderId", soapObject.getProperty("OrderId").toString());
                map.put("DeliveryAddress", soapObject.getProperty("DeliveryAddress").toString());
                map.put("BillingAddress", soapObject.getProperty("BillingAddress").toString());
                map.put("PaymentMethod", soapObject.getProperty("PaymentMethod").toString());
                map.put("Subtotal", soapObject.getProperty("Subtotal").toString());
                map.put("ShippingTotal", soapObject.getProperty("ShippingTotal").toString());
                map.put("CoupanDiscount", soapObject.getProperty("CoupanDiscount").toString());
                map.put("Total", soapObject.getProperty("Total").toString());
                map.put("CurrentStatus", soapObject.getProperty("CurrentStatus").toString());
                Vector<SoapObject> soapobj;
				// Products must be a Vector. Each product map also carries the parent OrderId, so
				// products of every order in the reply land in one flat list.
				soapobj = (Vector<SoapObject>) soapObject.getProperty("Products");				
				for (SoapObject soapObjectproducts : soapobj) {
					HashMap<String, String> mapProducts = new HashMap<String, String>();
					mapProducts.put("OrderId", soapObject.getProperty("OrderId").toString());
					mapProducts.put("ProductId", soapObjectproducts.getProperty("ProductId").toString());
					mapProducts.put("ProductName", soapObjectproducts.getProperty("ProductName").toString());
					mapProducts.put("Qty", soapObjectproducts.getProperty("Qty").toString());
					mapProducts.put("Price", soapObjectproducts.getProperty("Price").toString());
					mapProducts.put("ProductQty", soapObjectproducts.getProperty("ProductQty").toString());
					mapProducts.put("ProductUnitTitle", soapObjectproducts.getProperty("ProductUnitTitle").toString());
					StaticItems.MyOrdersIdMapProductArr.add(mapProducts);
				}

				Vector<SoapObject> soapHistoryObj=(Vector<SoapObject>) soapObject.getProperty("History");
				// Cleared per order inside the loop, so after the loop it holds only the history
				// entries of the last order in the reply.
				StaticItems.MyOrdersHistoryArr.clear();
				for (SoapObject soapObjecthistory : soapHistoryObj) {
					HashMap<String, String> mapHistory = new HashMap<String, String>();
					mapHistory.put("HistoryId", soapObjecthistory.getProperty("HistoryId").toString());
					mapHistory.put("HistoryComments", soapObjecthistory.getProperty("HistoryComments").toString());
					mapHistory.put("HistoryDate", soapObjecthistory.getProperty("HistoryDate").toString());
					mapHistory.put("HistoryStatus", soapObjecthistory.getProperty("HistoryStatus").toString());
					StaticItems.MyOrdersHistoryArr.add(mapHistory);
				}
				StaticItems.MyOrdersIdMapArr.add(map);
			}
			// Compares the text of the whole reply list. Any reply whose text is not "invalid"
			// counts as success, e.g. one parsed order gives true.
			if(response.toString().equalsIgnoreCase("invalid")){
				result=false;
			}
			else{
				result=true;
			}
		} catch (SocketException e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A single-use task. ResponseResult is set in doInBackground and read in onPostExecute on the
	 * UI thread.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {
		boolean ResponseResult=false;
		ArrayList<String> passValues=new ArrayList<String>();
		public MyTask(ArrayList<String> method) {
			passValues=method;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Without a connection no request is made. A command other than "loadOrdersDetail"
				// counts as success without any request.
				if (MyExtras.isNetworkConnected(MyOrders.this) == true) {
					if (passValues.get(0).equalsIgnoreCase("loadOrdersDetail")) {
						ResponseResult=getOrderDetails(passValues);
					} else {
						ResponseResult= true;
					}
				} else {
					ResponseResult= false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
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
			// Every failure, whether no network, an exception or an "invalid" reply, shows the
			// same no-internet alert.
			if (ResponseResult==false) {
				MyExtras.showAlertDialog(MyOrders.this, MyOrders.this.getResources().getString(R.string.internet_is_not_available).toString(), MyOrders.this.getResources().getString(R.string.internet_is_not_available_guj).toString());
			} 
			else {
				if (passValues.get(0).equalsIgnoreCase("loadOrdersDetail")) {
					// Opened only after the StaticItems lists are filled, because the tab activity
					// reads them in its onCreate.
					callOpenDialog(); 
				}
			}
			super.onPostExecute(result);
		}
	}


	private void callOpenDialog() {
		Intent intent = new Intent(getApplicationContext(), MyOrdersTabActivity.class);
		startActivity(intent);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
}

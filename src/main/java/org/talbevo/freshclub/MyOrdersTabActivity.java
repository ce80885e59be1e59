/*
 * Shows one order in three tabs: products, order info (totals, addresses, payment method) and
 * history. The data comes from the StaticItems lists that MyOrders fills before starting it, and
 * the screen always reads the order at index 0. A cancel button, hidden for cancelled, completed
 * or delivered orders, asks for confirmation and a comment. MyTask then calls CancelUsersOrder in
 * the background. On success it marks the order Cancelled both in the list MyOrders displays,
 * refreshing its shared adapter, and in the detail map, then hides the button. onCreate needs
 * MyOrdersIdMapArr to hold at least one order, since its get(0) sits outside the try block.
 */
package org.talbevo.freshclub;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.MyOrdersDetailedHistoryListLazyAdapter;
import org.talbevo.lazyloader.MyOrdersDetailedListLazyAdapter;

/**
 * Deprecation warnings are suppressed because TabActivity and getTabHost are deprecated Android
 * APIs.
 */
@SuppressLint("CutPasteId") 
@SuppressWarnings("deprecation")
public class MyOrdersTabActivity extends TabActivity {
	ProgressDialog progress;
	MyOrdersDetailedListLazyAdapter myOrdListAdapter;
	Button back,cancel;
	ListView productList,historyList;
	MyOrdersDetailedHistoryListLazyAdapter myOrdHistoryListAdapter;
	TextView totalTxt,shippingTxt,coupanTxt,subtotalTxt,shippingAddress,billingAddress,paymentMethod;
	RelativeLayout ShippingLayout,CoupanLayout;
	/**
	 * Copied from the order map in onCreate. It is sent as the cancellation target and matched
	 * against myOrderListArr afterwards.
	 */
	String orderId="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_detail);
		TabHost tabHost=getTabHost();
		// "Order Info" shows R.id.tab2, the products tab R.id.tab1 and history R.id.tab3. The
		// addTab order below, not the declaration order, decides tab positions, so products is the
		// first tab.
		TabSpec orderinfo = tabHost.newTabSpec("Order Info");
		// setting content and title for the tab
		orderinfo.setContent(R.id.tab2);
		orderinfo.setIndicator("Order Info");

		TabSpec productinfo = tabHost.newTabSpec("Products Info");
		productinfo.setContent(R.id.tab1);
		productinfo.setIndicator("Products Info");

		TabSpec orderHistory = tabHost.newTabSpec("Order History");
		orderHistory.setContent(R.id.tab3);
		orderHistory.setIndicator("Order History");

		// Adding all TabSpec to TabHost
		tabHost.addTab(productinfo); // Adding products tab
		tabHost.addTab(orderinfo); // Adding order info tab
		tabHost.addTab(orderHistory); // Adding order history tab
		totalTxt=(TextView)findViewById(R.id.my_order_detail_total_price);
		shippingTxt=(TextView)findViewById(R.id.my_order_detail_shipping_cost);
		coupanTxt=(TextView)findViewById(R.id.my_order_detail_discount);
		subtotalTxt=(TextView)findViewById(R.id.my_order_detail_sub_total_price);
		ShippingLayout= (RelativeLayout)findViewById(R.id.my_order_detail_relative_layout_shipping);
		CoupanLayout= (RelativeLayout)findViewById(R.id.my_order_detail_relative_layout_promo);
		// These default to "". If a key is missing, its toString throws, the catch logs it, and
		// the remaining values stay empty. Example: with no "ShippingTotal", total is set while
		// shipping, coupon and subtotal stay "", and both optional rows are hidden.
		String total="",subtotal="",shippingtotal="",coupandiscount="";
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		HashMap<String, String> orderMap = StaticItems.MyOrdersIdMapArr.get(0);
		try {
			orderId=orderMap.get("OrderId");
			total=orderMap.get("Total").toString();
			shippingtotal=orderMap.get("ShippingTotal").toString();
			coupandiscount=orderMap.get("CoupanDiscount").toString();
			subtotal=orderMap.get("Subtotal").toString();
		}
		catch (Exception e) {
			Log.d("Error TabActivity", e.toString());
		}
		totalTxt.setText(total);
		// An empty value hides the whole row rather than showing a blank amount. For example ""
		// gives GONE, while "40" is shown.
		if(shippingtotal.toString().length()!=0){
			shippingTxt.setText(shippingtotal);
		}
		else{
			ShippingLayout.setVisibility(View.GONE);
		}
		subtotalTxt.setText(subtotal);
		if(coupandiscount.toString().length()!=0){
			coupanTxt.setText(coupandiscount);
		}
		else{
			CoupanLayout.setVisibility(View.GONE);
		}

		// Each tab's views are looked up before its load method runs, since the load methods use
		// those fields.
		initControls();
		initControls_tab1();
		loadData_tab1();

		initControls_tab2();
		loadList_tab2();

		initControls_tab3();
		loadList_tab3();
	}

	private void initControls() {
		back=(Button)findViewById(R.id.my_order_tab_btn_ok);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyExtras.makeVirbrat(MyOrdersTabActivity.this);
				finish();
			}
		});
		cancel=(Button)findViewById(R.id.my_order_tab_btn_cancel);
		HashMap<String, String> orderMap = StaticItems.MyOrdersIdMapArr.get(0);
		// Status is matched case-insensitively, e.g. "Delivered" hides the button. Any other
		// status, such as "Pending", keeps it and attaches the confirmation dialog.
		if(orderMap.get("CurrentStatus").toString().equalsIgnoreCase("cancelled")||orderMap.get("CurrentStatus").toString().equalsIgnoreCase("completed")||orderMap.get("CurrentStatus").toString().equalsIgnoreCase("delivered")){
			cancel.setVisibility(View.GONE);
		}
		else{
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyExtras.makeVirbrat(MyOrdersTabActivity.this);
					AlertDialog.Builder alert = new AlertDialog.Builder(MyOrdersTabActivity.this);
					alert.setTitle("Confrim");
					LinearLayout MyConfLv=new LinearLayout(MyOrdersTabActivity.this);
					MyConfLv.setOrientation(LinearLayout.VERTICAL);
					TextView tv = new TextView(MyOrdersTabActivity.this);
					tv.setText("Do you want to cancel this order?");
					tv.setTextColor(Color.WHITE);
					MyConfLv.addView(tv);
					final EditText input = new EditText(MyOrdersTabActivity.this);
					input.setHint("Comment");
					MyConfLv.addView(input);
					alert.setView(MyConfLv);
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(input!=null){
								MyExtras.makeVirbrat(MyOrdersTabActivity.this);
								String str = input.getText().toString();
								// Index 0 is the command MyTask matches, index 1 the order id and
								// index 2 the comment, which are the positions cancelOrder reads.
								// An empty comment is sent as "".
								ArrayList<String> passV=new ArrayList<String>();
								passV.add("cancelOrder");
								passV.add(orderId);
								passV.add(str);
								new MyTask(passV).execute();
								dialog.dismiss();
								// Hides the keyboard the comment field may have opened once the
								// dialog closes.
								getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
							}
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							MyExtras.makeVirbrat(MyOrdersTabActivity.this);
							dialog.dismiss();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
					});
					alert.show();
				}
			});
		}
	}
	private void initControls_tab3() {
		historyList=(ListView)findViewById(R.id.my_order_detail_product_history_list);
	}
	private void loadList_tab3() {
		// Uses the shared history list, which getOrderDetails fills with the last order it parsed.
		myOrdHistoryListAdapter=new MyOrdersDetailedHistoryListLazyAdapter(this, StaticItems.MyOrdersHistoryArr);
		historyList.setAdapter(myOrdHistoryListAdapter);
	}
	private void initControls_tab2(){
		shippingAddress=(TextView)findViewById(R.id.my_orders_info_shipping_address);
		billingAddress=(TextView)findViewById(R.id.my_orders_info_billing_address);
		paymentMethod=(TextView)findViewById(R.id.my_orders_info_payment_method);
	}
	private void loadList_tab2() {
		if (StaticItems.MyOrdersIdMapArr.size() > 0) {
			// Reads the same first order map as onCreate. The size check skips filling the text
			// views when the list is empty.
			HashMap<String, String> map = StaticItems.MyOrdersIdMapArr.get(0);
			shippingAddress.setText(map.get("DeliveryAddress").toString());
			billingAddress.setText(map.get("BillingAddress").toString());
			paymentMethod.setText(map.get("PaymentMethod").toString());
		}
	}
	private void initControls_tab1() {
		productList=(ListView)findViewById(R.id.my_order_detail_product_list);
	}
	private void loadData_tab1() {
		myOrdListAdapter=new MyOrdersDetailedListLazyAdapter(this, StaticItems.MyOrdersIdMapProductArr);
		productList.setAdapter(myOrdListAdapter);
	}
	/*==========================================================
	 *Purpose: Cancel the order on the server
	 *Parameter: values (order id at 1, comment at 2)
	 *Return: boolean
	==========================================================*/
	private boolean cancelOrder(ArrayList<String> values) {
		// Create request
		String NAMESPACE = "http://tempuri.org/";
		// Called only from MyTask's background thread. The order id and comment go as the
		// "OrderId" and "Comments" request properties.
		String SOAP_ACTION ="http://tempuri.org/#CancelUsersOrder";
		String METHOD_NAME = "CancelUsersOrder";
		boolean result=false;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		request.addProperty("OrderId",values.get(1).toString());
		request.addProperty("Comments",values.get(2).toString());
		// Create envelope
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		try {
			// Any exception from the call, the cast of bodyIn or the property lookup is logged and
			// leaves result false.
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Success is judged from the reply's value; anything whose text is not "invalid"
			// counts as cancelled.
			SoapObject response = (SoapObject) envelope.bodyIn;
			if(response.getProperty(0).toString().equalsIgnoreCase("invalid")){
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
	 * Only the "cancelOrder" command does any work; any other command yields false.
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
				if (MyExtras.isNetworkConnected(MyOrdersTabActivity.this) == true) {
					if (passValues.get(0).equalsIgnoreCase("cancelOrder")) {
						ResponseResult=cancelOrder(passValues);
					} else {
						ResponseResult= false;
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
			if (ResponseResult==false) {
				// The network is checked again to pick the message. With no connection an alert is
				// shown; otherwise the failure came from the server or an exception, and a toast
				// is shown.
				if(!MyExtras.isNetworkConnected(MyOrdersTabActivity.this)){
					MyExtras.showAlertDialog(MyOrdersTabActivity.this, MyOrdersTabActivity.this.getResources().getString(R.string.internet_is_not_available).toString(), MyOrdersTabActivity.this.getResources().getString(R.string.internet_is_not_available_guj).toString());
				}
				else{
					MyExtras.showToastMessage(MyOrdersTabActivity.this, 
							getResources().getString(R.string.something_goes_wrong_try_after_sometime).toString(),
							getResources().getString(R.string.something_goes_wrong_try_after_sometime_guj).toString() );
				}
			} 
			else {
				if (passValues.get(0).equalsIgnoreCase("cancelOrder")) {
					// Scans the MyOrders list for every entry whose OrderId matches
					// case-insensitively and sets its "OrderStatus" key. It then notifies the
					// adapter MyOrders stored, so that list already shows the change when the user
					// goes back.
					for (int i=0;i<StaticItems.myOrderListArr.size();i++){
						HashMap<String, String> tmpMap = StaticItems.myOrderListArr.get(i);
						if(tmpMap.get("OrderId").toString().equalsIgnoreCase(passValues.get(1).toString())){
							tmpMap.put("OrderStatus", "Cancelled");
							StaticItems.myOrderListArr.set(i, tmpMap);
							StaticItems.myorderadapter.notifyDataSetChanged();
						}
					}
				    MyExtras.showToastMessage(MyOrdersTabActivity.this, 
				    		MyOrdersTabActivity.this.getResources().getString(R.string.your_this_order_has_been_cancelled).toString(),
				    		MyOrdersTabActivity.this.getResources().getString(R.string.your_this_order_has_been_cancelled_guj).toString());
					// The detail map's "CurrentStatus" is updated as well, so the shared data
					// agrees with the hidden cancel button.
					HashMap<String, String> orderMap = StaticItems.MyOrdersIdMapArr.get(0);
					orderMap.put("CurrentStatus", "Cancelled");
					StaticItems.MyOrdersIdMapArr.set(0, orderMap);
					// Hidden so the same order can't be sent for cancellation again from this
					// screen.
					cancel.setVisibility(View.GONE);
				}	
			}
			super.onPostExecute(result);
		}
	}
}

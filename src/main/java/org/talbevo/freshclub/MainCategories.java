/*
 * Shows the top-level categories held in the shared productCategory list and turns a tap into a
 * background SOAP call that loads sub categories or products before opening the Categories or
 * Products screen. Categories whose ChildCount is "0" go to the product call, the rest to the
 * sub-category call. Results land in shared lists, not in fields of this class, and onPostExecute
 * reads those lists to pick the next screen. The cart container opens a review dialog that totals
 * productCartItems, applies shipping rules from shopsOtherDetails and writes orderSubTotal,
 * orderShippingCost and orderFinalTotal back to shared state.
 */
package org.talbevo.freshclub;

import static org.talbevo.freshclub.customizedItems.Language_Setting.CURRENT_LANGUAGE;
import static org.talbevo.freshclub.customizedItems.StaticItems.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.lazyloader.MainCatLazyAdapter;
import org.talbevo.lazyloader.ProductReviewLazyAdapter;

public class MainCategories extends Activity implements View.OnClickListener{

	MainCatLazyAdapter adapter;
	ListView list;
	/**
	 * One non-cancelable dialog is reused by every MyTask: shown in onPreExecute, dismissed in
	 * onPostExecute.
	 */
	ProgressDialog progress;
	/**
	 * Header count of cart entries, refreshed in onResume and by both review dialog buttons.
	 */
	TextView noOfItems;
	RelativeLayout rlCartItems;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_category_list);
		// initControl must run before loadList, because loadList sets the adapter and click
		// listener on the list view found here.
		initControl();
		loadList();
	}

	protected void initControl() {
		list=(ListView)findViewById(R.id.main_category_list);
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		noOfItems = (TextView)findViewById(R.id.main_category_cart_items);
		rlCartItems = (RelativeLayout)findViewById(R.id.main_category_screen_cart_container);
		rlCartItems.setOnClickListener(this);
	}
		private void loadList(){
		// Getting adapter by passing the category list
		adapter=new MainCatLazyAdapter(this, productCategory);        
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// ChildCount is compared as text, so only the exact string "0" counts as a leaf; a
				// leaf fetches products with its id and name, any other value fetches sub
				// categories with the id only.
				if(productCategory.get(position).get("ChildCount").toString().equalsIgnoreCase("0")){
					MyExtras.makeVirbrat(MainCategories.this);

					String CategoryId = productCategory.get(position).get("CategoryId").toString();
					String CategoryName = productCategory.get(position).get("CategoryName").toString();

					// Layout read by MyTask: index 0 names the call to run, 1 is the category id,
					// 2 is the name later passed as the "cName" extra.
					ArrayList<String> taskValues = new ArrayList<String>();
					taskValues.add("getProductsDetail");
					taskValues.add(CategoryId);
					taskValues.add(CategoryName);
					new MyTask(taskValues).execute();
				}
				else{
					String catId = productCategory.get(position).get("CategoryId");
					ArrayList<String> passValues = new ArrayList<String>();
					// Only two entries here; getSubCategoryByDetails reads the id from index 1 and
					// nothing reads index 2 on this path.
					passValues.add("getSubCategoryByDetail");
					passValues.add(catId);
					new MyTask(passValues).execute();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed each time the screen returns to the front, so the header shows the current
		// number of cart entries.
		String size = productCartItems.size()+"";
		noOfItems.setText(size);

	}
	@Override
	public void onClick(View v) {
		if (v == rlCartItems) {
			MyExtras.makeVirbrat(MainCategories.this);

			onClickItems(v);
		}
	}		

	/**
	 * Builds and shows the review dialog; result is never changed, so the method returns false.
	 */
	private Boolean onClickItems(View v) {
		boolean result = false;

		if (v == rlCartItems) {
			// custom dialog
			final Dialog dialog = new Dialog(MainCategories.this);
			dialog.setContentView(R.layout.product_review_list);
			dialog.setTitle("Review Order");
			dialog.setCancelable(true);
			ListView myProductReviewList = (ListView) dialog.findViewById(R.id.product_review_List_list);
			MyExtras.setLangageStat(dialog.getContext(), (ViewGroup)dialog.findViewById(R.id.product_rev_layout));

			TextView prodPriceSubTotal = (TextView) dialog.findViewById(R.id.product_review_sub_total_price);
			TextView prodShippingCost = (TextView) dialog.findViewById(R.id.product_review_shipping_cost);
			TextView prodPriceTotal = (TextView) dialog.findViewById(R.id.product_review_total_price);
			// Entries whose ProductTotalPrice fails to parse are logged and skipped, e.g. "10.50"
			// and "abc" give a total of 10.50.
			float total=0;
			for (int i = 0; i < productCartItems.size(); i++) {
				HashMap<String, String> map = productCartItems.get(i);
				try {
					total += Float.parseFloat(map.get("ProductTotalPrice"));
				} catch (Exception e) {
					Log.d("Error Parsing - ",e.toString());
				}
			}
			// Both totals start at the item sum; shipping is added further down once
			// orderShippingCost is settled.
			orderSubTotal = total;
			orderFinalTotal = total;
			prodPriceSubTotal.setText("" + String.format("%.2f", orderSubTotal));

			try {
				// Shipping is charged only when the shop enables it and the cart is not empty. If
				// any field read here is missing or does not parse, the exception is logged and
				// orderShippingCost keeps its previous value.
				if(shopsOtherDetails.get("isShippingCost").equalsIgnoreCase("1") && total > 0){

					// With free shipping over 500, a total of 620 gives shipping 0 and a total of
					// 300 gives the shop's shippingCost; a total equal to the threshold still
					// pays.
					if(shopsOtherDetails.get("isFreeShippingOver").equalsIgnoreCase("1")){
						float shoppingOver = Float.parseFloat(shopsOtherDetails.get("freeShippingOver").toString());
						if(total > shoppingOver){
							orderShippingCost = 0;
						}else{
							orderShippingCost = Float.parseFloat(shopsOtherDetails.get("shippingCost").toString());
						}

					}
					else if (shopsOtherDetails.get("shippingCost").toString().length() >0) {
						// Reached when free shipping is off; an empty shippingCost string skips
						// this assignment and keeps the earlier orderShippingCost.
						orderShippingCost = Float.parseFloat(shopsOtherDetails.get("shippingCost").toString());
					}
				}
				else{
					orderShippingCost = 0;
				}

			} catch (Exception e) {
				Log.d("error in shipping cost",e.toString());
			}
			prodShippingCost.setText(""+String.format("%.2f", orderShippingCost));

			// An empty cart shows 0 rather than a bare shipping charge; otherwise e.g. 300 + 40
			// shipping shows 340.
			if(orderSubTotal > 0){
				orderFinalTotal = orderSubTotal + orderShippingCost;
			}else{
				orderFinalTotal=0;
			}
			prodPriceTotal.setText(""+String.format("%.2f", orderFinalTotal));

			// The adapter receives the cart list and the three total views together.
			myProductReviewAdapter = new ProductReviewLazyAdapter(this, productCartItems,prodPriceTotal,prodPriceSubTotal,prodShippingCost);
			myProductReviewList.setAdapter(myProductReviewAdapter);
			// Continue only refreshes the header count and closes the dialog.
			dialog.findViewById(R.id.product_review_btn_continue).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyExtras.makeVirbrat(MainCategories.this);
					String size = productCartItems.size()+"";
					noOfItems.setText(size);
					dialog.dismiss();
				}
			});

			dialog.findViewById(R.id.product_review_btn_checkout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyExtras.makeVirbrat(MainCategories.this);
					String size = productCartItems.size()+"";
					noOfItems.setText(size);
					// The count is refreshed and the next screen started before the dialog is
					// dismissed.
					checkOutProcess();
					dialog.dismiss();
				}
			});

			dialog.show();
		}

		return result;
	}

	protected void checkOutProcess() {
		// Empty cart shows a toast; an empty UserId sends the user to LoginActivity tagged
		// from=Checkout; otherwise DeliveryInfo opens directly.
		if(productCartItems.size()>0){
			if(UserId.toString().length() == 0){
				Intent intent = new Intent(MainCategories.this, LoginActivity.class);
				intent.putExtra("from","Checkout");
				startActivity(intent);
			}else{
				Intent intent = new Intent(MainCategories.this, DeliveryInfo.class);
				startActivity(intent);
			}
		}
		else{
			MyExtras.showToastMessage(MainCategories.this, this.getResources().getString(R.string.no_items_to_checkout).toString(),this.getResources().getString(R.string.no_items_to_checkout_guj).toString());
		}
	}

	/*
	 * SubCategories
	 */
	private Boolean getSubCategoryByDetails(ArrayList<String> values) {
		// Sends ZoneId, language and the category id from values index 1; index 0 is only logged.
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#GetSubCategoryByList";
		String METHOD_NAME = "GetSubCategoryByList";
		boolean result=false;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Log.i("cat id - ",values.get(0).toString());
		envelope.dotNet = false;
		request.addProperty("ZoneId", ZoneId);
		request.addProperty("language", CURRENT_LANGUAGE+"");
		request.addProperty("catId", values.get(1).toString());
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			// Both lists are emptied before the call, so a failed call leaves them empty and
			// MyTask shows an alert instead of stale data.
			productSubCategory.clear();
			productPetaSubCategory.clear();
			androidHttpTransport.call(SOAP_ACTION, envelope);
			@SuppressWarnings("unchecked")
			Vector<SoapObject> response = MyExtras.rows(envelope.getResponse());
			Log.i("response", response.toString()+", ---- \n ");

			// Each row becomes one map in productSubCategory, while its SubCategory children are
			// flattened into productPetaSubCategory.
			for(SoapObject soapObject:response){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("CategoryId", soapObject.getProperty("CategoryId").toString());
				map.put("CategoryName", soapObject.getProperty("CategoryName").toString());
				map.put("AgentId", soapObject.getProperty("AgentId").toString());
				// SubCategory is cast to a Vector of SoapObject; a row without it throws here and
				// the outer catch returns false.
				Vector<SoapObject> subRes = (Vector) soapObject.getProperty("SubCategory");
				Log.i("response", response.toString()+", ---- \n ");
				for(SoapObject SubSoapObject:subRes){
					HashMap<String, String> submap = new HashMap<String, String>();
					submap.put("CategoryId", SubSoapObject.getProperty("CategoryId").toString());
					// The "SubCategory" key stores the parent row's CategoryId, linking each
					// flattened child back to its parent.
					submap.put("SubCategory", soapObject.getProperty("CategoryId").toString());
					submap.put("CategoryName", SubSoapObject.getProperty("CategoryName").toString());
					submap.put("AgentId", SubSoapObject.getProperty("AgentId").toString());
					productPetaSubCategory.add(submap);
				}
				productSubCategory.add(map);
			}

			Log.e("Sub Categories ",productSubCategory.toString());
			Log.e("Sub Categories ",productPetaSubCategory.toString());

			// Result is false only when the response text equals "invalid"; any exception above
			// also leaves it false.
			if(response.toString().equalsIgnoreCase("invalid")){
				result =  false;
			}
			else{
				result =  true;
			}
		}catch (SocketException ex) {
			Log.e("Error : ", "Error on soapPrimitiveData() "+ex.getMessage());
			ex.printStackTrace();
		} catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() "+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same request pattern as the sub-category call, sending ZoneId, CategoryId and language and
	 * filling productListMapArr and productListOriginArr with one map per product.
	 */
	protected Boolean getProductsDetails(String CategoryId) {
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#GetProductByList";
		String METHOD_NAME = "GetProductByList";
		boolean result=false;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		request.addProperty("ZoneId", ZoneId);
		request.addProperty("CategoryId", CategoryId);
		request.addProperty("language", CURRENT_LANGUAGE+"");
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {

			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Cleared only after the call returns, so a network failure keeps the previous product
			// list in place.
			productListMapArr.clear();
			@SuppressWarnings("unchecked")
			Vector<SoapObject> response = MyExtras.rows(envelope.getResponse());
			for(SoapObject soapObject:response){
				Log.i("Main Cat Map", soapObject.toString());
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("ProductId", soapObject.getProperty("ProductId").toString());
				map.put("ProductName", soapObject.getProperty("ProductName").toString());
				map.put("AgentProductId", soapObject.getProperty("AgentProductId").toString());
				map.put("NoOfProduct", soapObject.getProperty("NoOfProduct").toString());
				map.put("ProductImage", soapObject.getProperty("ProductImage").toString());
				map.put("CategoryId", soapObject.getProperty("CategoryId").toString());
				map.put("ProductPrice", soapObject.getProperty("ProductPrice").toString());
				map.put("ProductOldPrice", soapObject.getProperty("ProductOldPrice").toString());
				map.put("ProductDiscountInPerc", soapObject.getProperty("ProductDiscountInPerc").toString());
				map.put("MinUnitId", soapObject.getProperty("MinUnitId").toString());
				map.put("MinUnit", soapObject.getProperty("MinUnit").toString());
				map.put("MinUnitTitle", soapObject.getProperty("MinUnitTitle").toString());
				map.put("MaxUnitId", soapObject.getProperty("MaxUnitId").toString());
				map.put("MaxUnit", soapObject.getProperty("MaxUnit").toString());
				map.put("MaxUnitTitle", soapObject.getProperty("MaxUnitTitle").toString());
				// Each product starts with a quantity field of "1" and an empty description, which
				// the product response does not supply.
				map.put("EditTextQtyValue", "1");
				map.put("description", "");

				productListMapArr.add(map);
				// The same map object goes into both lists, so a change to one entry shows in
				// both.
				productListOriginArr.add(map);
			}

			if(response.toString().equalsIgnoreCase("invalid")){
				result =  false;
			}
			else{
				result =  true;
			}
		}catch (SocketException ex) {
			Log.e("Error : ", "Error on soapPrimitiveData() "+ex.getMessage());
			ex.printStackTrace();
		} catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() "+e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * Background task that loads sub categories or products and opens the matching screen
	 */

	class MyTask extends AsyncTask<Void,Integer, Void>{
		/**
		 * Written in doInBackground and read in onPostExecute; it stays false when there is no
		 * network, when the call fails, or when passValues index 0 names neither call.
		 */
		boolean ResponseResult= false;
		ArrayList<String> passValues = new ArrayList<String>();
		public MyTask(ArrayList<String> method) {
			passValues = method;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, blocking input until onPostExecute
			// dismisses it.
			progress.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// ResponseResult is the result of the call that passValues names.
			try {

				// Without a connection no request is made and onPostExecute shows the alert.
				if(MyExtras.isNetworkConnected(MainCategories.this) == false){
					ResponseResult = false;
				}else{
					// Names are matched case-insensitively against the strings set in loadList.
					if(passValues.get(0).equalsIgnoreCase("getSubCategoryByDetail")){
						ResponseResult = getSubCategoryByDetails(passValues);
					}else if (passValues.get(0).equalsIgnoreCase("getProductsDetail")) {
						ResponseResult = getProductsDetails(passValues.get(1).toString());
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
			// Every false result, whether from no network, a server error or an "invalid"
			// response, shows the same internet alert.
			if(ResponseResult==false){
				MyExtras.showAlertDialog(MainCategories.this, getResources().getString(R.string.internet_is_not_available).toString(),getResources().getString(R.string.internet_is_not_available_guj).toString());	
			}
			else if(passValues.get(0).equalsIgnoreCase("getSubCategoryByDetail")){
				// Each branch tests the list just loaded, so an empty response shows the toast.
				if(productSubCategory.size() > 0)
				{
					// Categories reads the freshly filled shared lists rather than receiving them
					// as extras.
					Intent intent = new Intent(getApplicationContext(),	Categories.class);
					startActivity(intent);
				}
				else{
					MyExtras.showToastMessage(MainCategories.this, MainCategories.this.getResources().getString(R.string.no_products_found).toString(),MainCategories.this.getResources().getString(R.string.no_products_found_guj).toString());
				}
			}else if (passValues.get(0).equalsIgnoreCase("getProductsDetail")) {
				if(productListMapArr.size() > 0)
				{
					Intent intent = new Intent(getApplicationContext(),	Products.class);
					// The category name from index 2 becomes the Products screen's "cName" extra.
					intent.putExtra("cName", passValues.get(2).toString());
					startActivity(intent);
				}
				else{
					MyExtras.showToastMessage(MainCategories.this, MainCategories.this.getResources().getString(R.string.no_products_found).toString(),MainCategories.this.getResources().getString(R.string.no_products_found_guj).toString());
				}
			}
			super.onPostExecute(result);
		}
	}



}

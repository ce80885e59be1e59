/*
 * Builds a two-level category list from StaticItems, fetches a chosen category's products over
 * SOAP, and shows a cart review dialog with totals. onCreate turns each productSubCategory entry
 * into a GroupEntity whose children are the productPetaSubCategory entries pointing at it.
 * initControls and loadList then bind the ExpandableListView. Tapping a childless group or any
 * child starts MyTask, which calls getProductsDetails in the background to refill
 * StaticItems.productListMapArr and then opens Products if rows came back. The cart container
 * opens the review dialog, which writes subtotal, shipping and final total into StaticItems before
 * checkout.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.entity.GroupEntity;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.CategoryLazyAdapter;
import org.talbevo.lazyloader.ExpandableListAdapter;
import org.talbevo.lazyloader.ProductReviewLazyAdapter;

public class Categories extends Activity implements View.OnClickListener {

	CategoryLazyAdapter adapter = null;

	/**
	 * Static, so it holds the adapter of the most recently created Categories screen.
	 */
	public static ExpandableListAdapter expandableadapter;
	private ExpandableListView mExpandableListView;
	/**
	 * Rebuilt in each onCreate with one GroupEntity per productSubCategory entry, in the same
	 * order. This is why a group position can index productSubCategory directly.
	 */
	public static List<GroupEntity> mGroupCollectionMyProd;

	RelativeLayout rlCartItems;
	ProgressDialog progress;
	TextView noOfItems;

	/**
	 * Both hold the last tapped title and whether it was a group or a child; they stay "blank"
	 * until the first tap.
	 */
	public String selectedCatstr = "blank";
	public String selectedCatPassingStr = "blank";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);

		mGroupCollectionMyProd = new ArrayList<GroupEntity>();
		mGroupCollectionMyProd.clear();

		// Each sub-category becomes one group. Example: a sub-category with CategoryId "7"
		// collects, as children, every peta entry whose SubCategory equals "7" (compared
		// case-insensitively). With no match its child list stays empty, and tapping it fetches
		// products directly.
		for (int i = 0; i < StaticItems.productSubCategory.size(); i++) {
			GroupEntity ge = new GroupEntity();
			// Every entry needs CategoryId and CategoryName keys, otherwise toString on the
			// missing value throws a NullPointerException and onCreate fails.
			String id = StaticItems.productSubCategory.get(i)
					.get("CategoryId").toString();
			String nm = StaticItems.productSubCategory.get(i)
					.get("CategoryName").toString();
			ge.Name = nm;
			ge.ID = id;

			for (int j = 0; j < StaticItems.productPetaSubCategory.size(); j++) {
				if (StaticItems.productPetaSubCategory.get(j).get("SubCategory")
						.toString().equalsIgnoreCase(id)) {
					// GroupItemEntity is an inner, non-static class, so each item has to be
					// created through its owning GroupEntity.
					GroupEntity.GroupItemEntity gi = ge.new GroupItemEntity();
					gi.Name = StaticItems.productPetaSubCategory.get(j)
							.get("CategoryName").toString();
					gi.ID = StaticItems.productPetaSubCategory.get(j)
							.get("CategoryId").toString();
					ge.GroupItemCollection.add(gi);
				}
			}
			mGroupCollectionMyProd.add(ge);
		}
		// initControls must run first, because loadList uses mExpandableListView and the progress
		// dialog, which it assigns.
		initControls();
		loadList();
	
	}

	private void initControls() {

		progress = new ProgressDialog(Categories.this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);

		mExpandableListView = (ExpandableListView) findViewById(R.id.categoryList);
		rlCartItems = (RelativeLayout) findViewById(R.id.category_screen_cart_container);
		// The activity is the listener; onClick checks the view identity before opening the review
		// dialog.
		rlCartItems.setOnClickListener(this);
		noOfItems = (TextView) findViewById(R.id.category_cart_items);
		

	}

	private void loadList() {
		adapter = new CategoryLazyAdapter(this,
				StaticItems.productCategory);

		expandableadapter = new ExpandableListAdapter(
				this.getApplicationContext(), mExpandableListView,
				mGroupCollectionMyProd);

		mExpandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Only a group with no children fetches products. A group with children
						// just expands or collapses, because returning false leaves the default
						// handling in place.
						if (expandableadapter.getChildrenCount(groupPosition) == 0) {

							// Reads productSubCategory by group position, which is valid because
							// onCreate added the groups in that list's order.
							String CategoryId = StaticItems.productSubCategory
									.get(groupPosition).get("CategoryId")
									.toString();
							String CategoryName = StaticItems.productSubCategory
									.get(groupPosition).get("CategoryName")
									.toString();

							// The list is positional: index 0 is the action MyTask checks, 1 the
							// ID sent to the service, and 2 the name passed to Products as cName.
							ArrayList<String> str = new ArrayList<String>();
							str.add("getProductsDetail");
							str.add(CategoryId);
							str.add(CategoryName);
							new MyTask(str).execute();
						}

						// This runs for every group tap, so a group with children also updates
						// selectedCatstr and selectedCatPassingStr.
						TextView tv = (TextView) v
								.findViewById(R.id.group_title);
						selectedCatstr = tv.getText().toString();
						selectedCatPassingStr = "group";

						return false;
					}
				});

		mExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					public boolean onChildClick(ExpandableListView arg0,
							View v, int groupPosition, int childPosition,
							long arg4) {
						String name = expandableadapter.getChild(
								groupPosition, childPosition);

						// The child's ID and name come from the GroupEntity built in onCreate; the
						// adapter supplies only the display name.
						String CategoryId = mGroupCollectionMyProd.get(
								groupPosition).GroupItemCollection.get(
								childPosition).ID;
						String CategoryName = mGroupCollectionMyProd.get(
								groupPosition).GroupItemCollection.get(
								childPosition).Name;

						ArrayList<String> str = new ArrayList<String>();
						str.add("getProductsDetail");
						str.add(CategoryId);
						str.add(CategoryName);
						new MyTask(str).execute();

						expandableadapter.notifyDataSetChanged();
						
						selectedCatPassingStr = "category";

						selectedCatstr = name.toString();

						// Returning false reports the click as not consumed.
						return false;
					}
				});

		mExpandableListView.setAdapter(expandableadapter);

	}

	public void onClick(View v) {

		if (v == rlCartItems) {
			onClickItems(v);
		}

	}

	/**
	 * Builds a fresh dialog on every tap and recomputes all totals from productCartItems, so the
	 * figures always reflect the current cart.
	 */
	private Boolean onClickItems(View v) {
		boolean result = false;

		if (v == rlCartItems) {

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.product_review_list);
			dialog.setTitle("Review Order");
			dialog.setCancelable(true);
			ListView myProductReviewList = (ListView) dialog
					.findViewById(R.id.product_review_List_list);
			TextView prodPriceSubTotal = (TextView) dialog
					.findViewById(R.id.product_review_sub_total_price);
			MyExtras.setLangageStat(dialog.getContext(),
					(ViewGroup) dialog.findViewById(R.id.product_rev_layout));
			TextView prodShippingCost = (TextView) dialog
					.findViewById(R.id.product_review_shipping_cost);
			TextView prodPriceTotal = (TextView) dialog
					.findViewById(R.id.product_review_total_price);

			// Sums ProductTotalPrice over the cart. An entry whose value is missing or cannot be
			// parsed is logged and adds nothing. Example: "120.50" and "80" give 200.5, shown with
			// two decimals.
			float total = 0.0f;
			for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
				HashMap<String, String> cartData = StaticItems.productCartItems.get(i);
				try {
					total += Float.parseFloat(cartData
							.get("ProductTotalPrice"));
				} catch (Exception e) {
					Log.d("Error Parsing - ", e.toString());
				}
			}
			// The final total starts equal to the subtotal and is replaced below once shipping is
			// known.
			StaticItems.orderSubTotal = total;
			StaticItems.orderFinalTotal = total;

			prodPriceSubTotal
					.setText(String.format("%.2f", StaticItems.orderSubTotal)
							+ "");

			try {
				// Shipping applies only when enabled and the subtotal is above zero. A
				// free-shipping threshold is compared strictly, so with freeShippingOver 500 a
				// total of 500.00 still pays shipping. Any missing key or unparsable value is
				// caught and leaves orderShippingCost at its previous value.
				if (StaticItems.shopsOtherDetails.get("isShippingCost")
						.equalsIgnoreCase("1") && total > 0) {

					if (StaticItems.shopsOtherDetails
							.get("isFreeShippingOver").equalsIgnoreCase("1")) {
						float shoppingOver = Float
								.parseFloat(StaticItems.shopsOtherDetails.get(
										"freeShippingOver").toString());
						if (total > shoppingOver) {
							StaticItems.orderShippingCost = 0;
						} else {
							StaticItems.orderShippingCost = Float
									.parseFloat(StaticItems.shopsOtherDetails
											.get("shippingCost").toString());
						}
					} else if (StaticItems.shopsOtherDetails.get("shippingCost")
							.toString().length() > 0) {
						StaticItems.orderShippingCost = Float
								.parseFloat(StaticItems.shopsOtherDetails.get(
										"shippingCost").toString());
					}
				} else {
					StaticItems.orderShippingCost = 0;
				}
			} catch (Exception e) {
				Log.d("error in shipping cost", e.toString());
			}

			prodShippingCost
					.setText(String.format("%.2f", StaticItems.orderShippingCost)
							+ "");

			// Shipping is added only to a non-empty cart. Example: 200.50 plus 40 shipping gives
			// 240.50, while a subtotal of 0 forces the final total to 0.
			if (StaticItems.orderSubTotal > 0) {
				StaticItems.orderFinalTotal = StaticItems.orderSubTotal
						+ StaticItems.orderShippingCost;
			} else {
				StaticItems.orderFinalTotal = 0;
			}

			prodPriceTotal
					.setText(String.format("%.2f", StaticItems.orderFinalTotal)
							+ "");

			StaticItems.myProductReviewAdapter = new ProductReviewLazyAdapter(
					this, StaticItems.productCartItems, prodPriceTotal,
					prodPriceSubTotal, prodShippingCost);

			myProductReviewList
					.setAdapter(StaticItems.myProductReviewAdapter);

			dialog.findViewById(R.id.product_review_btn_continue)
					.setOnClickListener(new View.OnClickListener() {
						// Before closing, refreshes the cart-count badge from the current cart
						// size, since rows may have changed while the dialog was open.
						public void onClick(View v) {
							MyExtras.makeVirbrat(Categories.this);
							String val = String
									.valueOf(StaticItems.productCartItems.size());
							noOfItems.setText(val);
							dialog.dismiss();
						}
					});

			dialog.findViewById(R.id.product_review_btn_checkout)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MyExtras.makeVirbrat(Categories.this);
							String val = String
									.valueOf(StaticItems.productCartItems.size());
							noOfItems.setText(val);
							
							// The badge is updated before checkOutProcess starts another screen;
							// the dialog is dismissed afterwards.
							checkOutProcess();
							
							dialog.dismiss();
							
						}
					});

			dialog.show();

		}
		return result;
	}

	/**
	 * An empty UserId means nobody is logged in, so checkout goes through LoginActivity with from
	 * set to "Checkout"; otherwise it goes straight to DeliveryInfo. An empty cart only shows a
	 * toast.
	 */
	protected void checkOutProcess() {

		if (StaticItems.productCartItems.size() > 0) {
			if (StaticItems.UserId.toString().length() == 0) {
				Intent intent = new Intent(Categories.this, LoginActivity.class);
				intent.putExtra("from", "Checkout");
				startActivity(intent);

			} else {
				Intent intent = new Intent(Categories.this,
						DeliveryInfo.class);
				startActivity(intent);
			}
		} else {
			MyExtras.showToastMessage(Categories.this,
					getResources().getString(R.string.no_items_to_checkout)
							.toString(),
					getResources().getString(R.string.no_items_to_checkout_guj)
							.toString());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the badge each time the screen comes back to the foreground, since the cart is
		// shared through StaticItems.
		String val = String.valueOf(StaticItems.productCartItems.size());
		noOfItems.setText(val);

	}

	/**
	 * Sends ZoneId, the category ID and the current language to GetProductByList, and turns each
	 * returned row into a string map. Returns true only if the call completes and every row is
	 * read; any exception is logged and yields false.
	 */
	protected Boolean getProductsDetails(String CategoryId) {
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = "http://tempuri.org/#GetProductByList";
		String METHOD_NAME = "GetProductByList";
		boolean result = false;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;

		request.addProperty("ZoneId", StaticItems.ZoneId);
		request.addProperty("CategoryId", CategoryId);
		request.addProperty("language", Language_Setting.CURRENT_LANGUAGE + "");

		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				StaticItems.URL);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);

			// Cleared only after the call returns, so a failed request keeps the previous results.
			// productListOriginArr is only appended to here, never cleared.
			StaticItems.productListMapArr.clear();

			@SuppressWarnings("unchecked")
			Vector<SoapObject> response = MyExtras.rows(envelope.getResponse());

			for (SoapObject soapObject : response) {
				Log.i("Cat Map", soapObject.toString());

				HashMap<String, String> map = new HashMap<String, String>();

				map.put("ProductId",
						soapObject.getProperty("ProductId").toString());
				map.put("ProductName",
						soapObject.getProperty("ProductName").toString());
				map.put("AgentProductId",
						soapObject.getProperty("AgentProductId").toString());
				map.put("NoOfProduct",
						soapObject.getProperty("NoOfProduct").toString());
				map.put("ProductImage",
						soapObject.getProperty("ProductImage").toString());
				map.put("CategoryId",
						soapObject.getProperty("CategoryId").toString());
				map.put("ProductPrice",
						soapObject.getProperty("ProductPrice").toString());
				map.put("ProductOldPrice",
						soapObject.getProperty("ProductOldPrice").toString());
				map.put("ProductDiscountInPerc", soapObject.getProperty(
						"ProductDiscountInPerc").toString());
				map.put("MinUnitId",
						soapObject.getProperty("MinUnitId").toString());
				map.put("MinUnit",
						soapObject.getProperty("MinUnit").toString());
				map.put("MinUnitTitle", soapObject.getProperty("MinUnitTitle")
						.toString());
				map.put("MaxUnitId",
						soapObject.getProperty("MaxUnitId").toString());
				map.put("MaxUnit",
						soapObject.getProperty("MaxUnit").toString());
				map.put("MaxUnitTitle", soapObject.getProperty("MaxUnitTitle")
						.toString());
				// EditTextQtyValue starts at "1" and description starts empty; neither comes from
				// the service.
				map.put("EditTextQtyValue", "1");
				map.put("description", "");

				// The same map object goes into both lists, so a change made through one list is
				// visible in the other.
				StaticItems.productListMapArr.add(map);
				StaticItems.productListOriginArr.add(map);

			}

			// Compares the whole vector's string form with "invalid"; any reply that parsed as a
			// vector counts as success. Any other reply fails the cast and leaves result false.
			if (response.toString().equalsIgnoreCase("invalid")) {
				result = false;
			} else {
				result = true;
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

	/**
	 * Runs one request described by passValues. ResponseResult carries the outcome from
	 * doInBackground to onPostExecute.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {

		ArrayList<String> passValues = new ArrayList<String>();
		boolean ResponseResult = false;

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

				// With no network the request is skipped. An action name other than
				// "getProductsDetail" also leaves ResponseResult false.
				if (!MyExtras.isNetworkConnected(Categories.this)) {
					ResponseResult = false;

				} else {

					if (passValues.get(0).equalsIgnoreCase("getProductsDetail")) {
						ResponseResult = getProductsDetails(passValues.get(1)
								.toString());
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		protected void onPostExecute(Void result) {
			progress.dismiss();
			// Every failure, offline or not, shows the internet-unavailable alert.
			if (!ResponseResult) {
				MyExtras.showAlertDialog(Categories.this,
						getResources()
								.getString(R.string.internet_is_not_available)
								.toString(),
						getResources()
								.getString(
										R.string.internet_is_not_available_guj)
								.toString());
			} else if (passValues.get(0).equalsIgnoreCase("getProductsDetail")) {
				// Opens the Products screen only when the category has products.
				if (StaticItems.productListMapArr.size() > 0) {
					Intent intent = new Intent(getApplicationContext(),
							Products.class);

					// Only the category name is passed as an extra; the fetched rows stay in
					// StaticItems.productListMapArr.
					intent.putExtra("cName", passValues.get(2).toString() + "");
				
					startActivity(intent);
				} else {
					MyExtras.showToastMessage(Categories.this,
							getResources()
									.getString(R.string.no_products_found)
									.toString(),
							getResources()
									.getString(R.string.no_products_found_guj)
									.toString());
				}

			}
			super.onPostExecute(result);
		}
	}

}

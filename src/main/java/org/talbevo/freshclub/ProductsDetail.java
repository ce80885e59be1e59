/*
 * Shows one product taken by position from the shared product list: name, price, quantity, old
 * price and discount are filled at once, while the description and the reviews come from a SOAP
 * service on background tasks. MyTask runs the single calls, fetching the description and sending
 * a new review, and shows the blocking progress dialog. ReviewsTask loads pages of reviews, which
 * EndlessScrollListener asks for as the list is scrolled to its end. Both tasks pick the call by
 * the string in element 0 of their argument list, make it in doInBackground, and touch views only
 * in onPostExecute. plMap is the chosen product's map: the SOAP methods read its ProductId, and
 * getSingleProductDetails writes "description" into it.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.MemoryCache;
import org.talbevo.lazyloader.ProductDetailsLazyAdapter;

/**
 * Acts as the click listener for the two buttons set up in InitControls, and holds the views, the
 * task classes and the add-review dialog.
 */
public class ProductsDetail extends Activity implements View.OnClickListener{

	
	/**
	 * Created once in InitControls. addReviewOfProduct sets its content each time it opens, and
	 * MyTask dismisses it after a review is accepted.
	 */
	Dialog dialog;
	RelativeLayout dicsountLayout;
	TextView pName,pDescription,pPrice,pQty,discountPerc,pOldPrice;
	RelativeLayout oldPriceRelativeLayout;
	ImageView imgProduct;
	ListView list;
	
	ProgressBar pbList;
	/**
	 * Starts empty. loadData replaces it with the entry of StaticItems.productListMapArr at
	 * ProductPosition, so a "description" put here also lands in that shared entry.
	 */
	HashMap<String, String> plMap=new HashMap<String, String>();
	/**
	 * Shown only by MyTask.onPreExecute. Both tasks dismiss it in onPostExecute.
	 */
	ProgressDialog progress;
	Button btnAdd,btnContinue;
	ProductDetailsLazyAdapter pDetailAdapter;
	boolean loadingMore=false;
	MemoryCache mCache;
	/**
	 * Index into StaticItems.productListMapArr. It comes from the "pIdPosition" extra, or 0 when
	 * the extra is absent.
	 */
	Integer ProductPosition=0;
	/**
	 * A ProgressBar built in code, added as the list footer only while a review page is loading.
	 */
	View loadMoreView;
	// A page of reviews read off the UI thread, added to the shown list in ReviewsTask.onPostExecute
	ArrayList<HashMap<String, String>> reviewPage=new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		
		ProductPosition=getIntent().getIntExtra("pIdPosition", 0);
		// InitControls has to run first, because loadData uses the views it finds and binds the
		// adapter to the list it clears.
		InitControls();
		loadData();
		
	}
	
	
	private void InitControls(){
		pName=(TextView)findViewById(R.id.product_detail_name);
		pDescription=(TextView)findViewById(R.id.product_detail_description);
		// Lets a long description scroll inside its own TextView instead of stretching the layout.
		pDescription.setMovementMethod(new ScrollingMovementMethod());
		pPrice=(TextView)findViewById(R.id.product_detail_price);
		pOldPrice=(TextView)findViewById(R.id.product_detail_rupee_symbol_old);
		oldPriceRelativeLayout=(RelativeLayout)findViewById(R.id.product_detail_linear_old_price);
		pQty=(TextView)findViewById(R.id.product_detail_quantity);
		imgProduct=(ImageView)findViewById(R.id.product_detail_image);
		btnAdd=(Button)findViewById(R.id.product_detail_add_review);
		btnAdd.setOnClickListener(this);
		btnContinue=(Button)findViewById(R.id.product_detail_continue_shopping);
		btnContinue.setOnClickListener(this);
		
		list=(ListView)findViewById(R.id.product_detail_listview);
		dicsountLayout=(RelativeLayout)findViewById(R.id.product_detail_discount_layout);
		discountPerc=(TextView)findViewById(R.id.product_detail_discount_lbl);
		
		// The review list is shared and static, and each review page only appends to it. Clearing it
		// here, before the adapter is bound, keeps reviews from an earlier product off this
		// screen.
		StaticItems.ProductDetailMapArr.clear();
		mCache= new MemoryCache();
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		progress.setCancelable(false);
		dialog = new Dialog(this);
		pbList=(ProgressBar)findViewById(R.id.product_detail_progressbar);
		// Kept in a field so ReviewsTask.onPostExecute can remove the same view that onScroll
		// added.
		loadMoreView=new ProgressBar(this);
		
	}
	
	/**
	 * Binds the adapter and scroll listener, fills the fields that plMap already holds, then
	 * starts the description fetch and the first review page as two separate tasks.
	 */
	private void loadData(){
		
		pDetailAdapter=new ProductDetailsLazyAdapter(this, StaticItems.ProductDetailMapArr);
		list.setAdapter(pDetailAdapter);
		list.setOnScrollListener(new EndlessScrollListener());
		
		plMap=StaticItems.productListMapArr.get(ProductPosition);
		pName.setText(plMap.get("ProductName").toString());
		pPrice.setText(plMap.get("ProductPrice").toString());
		pQty.setText(plMap.get("MinUnit")+" "+plMap.get("MinUnitTitle"));
		// An empty ProductOldPrice means there is no old price. The old price and discount views
		// are then left as the layout sets them.
		if(plMap.get("ProductOldPrice").toString().length()!=0)
		{
			pOldPrice.setText("` "+plMap.get("ProductOldPrice").toString());;
			// Adds the strike-through flag while keeping the view's existing paint flags.
			pOldPrice.setPaintFlags(pOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);	
			oldPriceRelativeLayout.setVisibility(View.VISIBLE);
			// Discount shown as the share of the old price that is saved
			int percentage=0;
			try{
				// Commas are removed so a price such as "1,250" parses as 1250.
				float newPrice=Float.parseFloat(plMap.get("ProductPrice").toString().replace(",", "").toString());
				float oldPrice=Float.parseFloat(plMap.get("ProductOldPrice").toString().replace(",", "").toString());
				// The rounded percentage of the old price still charged. Example: price 80 and old
				// price 100 give round(8000/100) = 80, and the label below shows 100 - 80 = 20%.
				percentage =Math.round(100*newPrice/oldPrice);			
				
			}catch(Exception error){}
			
			dicsountLayout.setVisibility(View.VISIBLE);
			discountPerc.setText(String.valueOf(100-percentage)+"%");
			
		}
		
		// The image is only read from the memory cache here. If nothing is cached under the
		// ProductImage key, the image view keeps its layout content.
		Bitmap b=mCache.get(plMap.get("ProductImage").toString());
		if(b!=null)
		{
			imgProduct.setImageBitmap(b);
		}
		
		
		ArrayList<String> detailArgs=new ArrayList<String>();
		detailArgs.add("getProdDetail");
		// MyTask shows the progress dialog while the description loads. Its result appears in
		// MyTask.onPostExecute.
		new MyTask(detailArgs).execute();
		
		ArrayList<String> reviewArgs=new ArrayList<String>();
		reviewArgs.add("getReviews");
		reviewArgs.add("0");
		// Uses ReviewsTask, so the first page loads without the blocking progress dialog.
		new ReviewsTask(reviewArgs).execute();
		
		
	}
	
	/**
	 * Sends the product's ProductId and stores the returned description under "description" in
	 * plMap for MyTask.onPostExecute. It returns true unless the response text equals "invalid" in
	 * any case. A network error, or a response without a description property, is logged and
	 * returns false.
	 */
	private boolean getSingleProductDetails(){
		
		String NAMESPACE="http://tempuri.org/";
		String SOAP_ACTION="http://tempuri.org/#singleProductDetail";
		String METHOD_NAME="singleProductDetail";
		boolean result =false;
		SoapObject request=new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet=false;
		request.addProperty("ProductId", plMap.get("ProductId").toString());
		
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport=new HttpTransportSE(StaticItems.URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response=(SoapObject) envelope.bodyIn;
			// This runs before the "invalid" check, so a response without this property throws and
			// ends in the catch with a false result.
			plMap.put("description",  response.getProperty("description").toString());
			
			// Compares the whole response object's text form, not a single property.
			if(response.toString().equalsIgnoreCase("invalid")) result=false;
			else result=true;

		} 
		catch (SocketException ex) { 
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		}
		catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Submits a review built from passValues: element 1 is the rating text and element 2 the
	 * review text, in the order the add-review dialog's click handler adds them. It returns false
	 * on a network error, on any exception, or when the response text is "invalid".
	 */
	private boolean addReviewToProduct(ArrayList<String>passValues){
		
		String NAMESPACE="http://tempuri.org/";
		String SOAP_ACTION="http://tempuri.org/#addReviewOfProduct";
		String METHOD_NAME="addReviewOfProduct";

		boolean result =false;

		SoapObject request=new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet=false;		
		request.addProperty("ProductId", plMap.get("ProductId").toString());
		request.addProperty("ZoneId", StaticItems.ZoneId);
		request.addProperty("UserId", StaticItems.UserId);
		// The reviewer name is sent as first name, a space, then last name, read from
		// StaticItems.userHashMap.
		request.addProperty("UserName",StaticItems.userHashMap.get("CustomerFirstName")+" "+StaticItems.userHashMap.get("CustomerLastName"));
		// The rating arrives as String.valueOf of a float, so four stars is sent as "4.0".
		request.addProperty("Rating", passValues.get(1).toString());
		request.addProperty("Description", passValues.get(2).toString());

		
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport=new HttpTransportSE(StaticItems.URL);
		try{

			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response=(SoapObject) envelope.bodyIn;
			if(response.toString().equalsIgnoreCase("invalid")) result=false;
			else result=true;
		}
		catch (SocketException ex) { 
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		}
		catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Fetches one page of reviews for the product and zone. passValues element 1 is the count of
	 * reviews already shown, sent as lastCountId. Parsed rows go to reviewPage. It returns true
	 * unless the rows' text equals "invalid"; an error returns false, and reviewPage is then not
	 * added.
	 */
	private boolean getReviews(ArrayList<String> passValues){
		
		String NAMESPACE="http://tempuri.org/";
		String SOAP_ACTION="http://tempuri.org/#getReviewsOfProduct";
		String METHOD_NAME="getReviewsOfProduct";
		boolean result =false;
		SoapObject request=new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet=false;
		
		request.addProperty("ProductId", plMap.get("ProductId").toString());
		request.addProperty("ZoneId", StaticItems.ZoneId);
		request.addProperty("lastCountId", passValues.get(1).toString());
		
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport=new HttpTransportSE(StaticItems.URL);
		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// Each returned entry becomes one row map with the keys the adapter reads. Rows are
			// added in server order after the existing ones; MyExtras.rows reads one row or none
			// as a list too.
			Vector<SoapObject> response = MyExtras.rows(envelope.getResponse());
			// Emptied before filling, so the page that onPostExecute adds holds only this
			// response's rows.
			reviewPage.clear();
			for(SoapObject entry:response){
			
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("ReviewId", entry.getProperty("ReviewId").toString());
				map.put("ProductId", entry.getProperty("ProductId").toString());
				map.put("DateAdded", entry.getProperty("DateAdded").toString());
				map.put("Description", entry.getProperty("Description").toString());
				map.put("CustomerName", entry.getProperty("CustomerName").toString());
				map.put("Ratings", entry.getProperty("Ratings").toString());
				
				
				// This runs on the background thread, so the row waits in reviewPage until
				// ReviewsTask.onPostExecute adds it to the adapter's list on the UI thread.
				reviewPage.add(map);
			}
			 // An empty page still returns true. onPostExecute then adds nothing, and the list
			 // count stays the same.
			 return response.toString().equalsIgnoreCase("invalid") ? false :true;

		} 
		catch (SocketException ex) { 
			Log.e("Error : ", "Error on soapPrimitiveData() " + ex.getMessage());
			ex.printStackTrace();
		}
		catch (Exception e) {
			Log.e("Error : ", "Error on soapPrimitiveData() " + e.getMessage());
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public void onClick(View v) {
		
		if(v==btnAdd){
			
			MyExtras.makeVirbrat(ProductsDetail.this);	
			// An empty UserId counts as logged out. The user is told to log in and sent to
			// LoginActivity with "from" set to "ProductReview".
			if(StaticItems.UserId.toString().length()!=0){
				this.addReviewOfProduct();
				
			}else{
				
				MyExtras.showToastMessage(ProductsDetail.this, getResources().getString(R.string.please_login_first).toString(),getResources().getString(R.string.please_login_first_guj).toString());
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				intent.putExtra("from", "ProductReview");
				startActivity(intent);
				
			}
			
		}else if(v==btnContinue){
			
			MyExtras.makeVirbrat(ProductsDetail.this);	
			// Closes this screen and returns to the one below it on the back stack.
			finish();
			
		}
		
	}

	/**
	 * Asks for the next review page when the last row comes into view. It allows only one request
	 * at a time by using the adapter's row count as the signal that a page has arrived.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

	    private int visibleThreshold = 5;
	    private int currentPage = 0;
	    private int previousTotal = 0;
	    /**
	     * Starts true so no page is asked for until the first page from loadData has grown the
	     * list.
	     */
	    private boolean loading = true;

	    public EndlessScrollListener() {
	    }
	    public EndlessScrollListener(int visibleThreshold) {
	        this.visibleThreshold = visibleThreshold;
	    }

	   
	    /**
	     * The listener starts with loading set to true and clears it once the review count grows
	     * past previousTotal. Example: the first page raises the count from 0 to 10, so loading
	     * clears and previousTotal becomes 10. Another request can only fire after the count grows
	     * again.
	     */
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        if (loading) {
	            if (pDetailAdapter.getCount() > previousTotal) {
	                loading = false;
	                previousTotal = pDetailAdapter.getCount();
	                currentPage++;
	            }
	        }
	        // Reached the end of the list: request the next page of reviews
	        if (!loading && (totalItemCount == (firstVisibleItem + visibleItemCount))) {
	            
	        	ArrayList<String> reviewArgs=new ArrayList<String>();
	        	reviewArgs.add("getReviews");
    			// The number of reviews already shown is passed as the server offset (lastCountId).
    			// The first request in loadData sends "0".
    			reviewArgs.add(String.valueOf(pDetailAdapter.getCount()));    			
    			new ReviewsTask(reviewArgs).execute();
    			
	            // Blocks further requests until the count grows. If a page brings no rows, or
	            // fails, the count never passes previousTotal, so loading stays true and scrolling
	            // asks for no more pages.
	            loading = true;
	            // The footer and pbList show that a page is loading. ReviewsTask.onPostExecute
	            // removes both.
	            list.addFooterView(loadMoreView);
	            pbList.setVisibility(View.VISIBLE);
	            
	        }
	       
	    }

	   
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }
	}

	
	
	/**
	 * Runs the description fetch ("getProdDetail") or a review submission ("addReviewsToProducts")
	 * off the UI thread, chosen by passValues element 0, behind the progress dialog.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void>{

		/**
		 * Stays false when there is no network, when the first element matches neither call, or
		 * when the call throws. onPostExecute then shows the alert.
		 */
		boolean ResponseResult=false;
		ArrayList<String> passValues=new ArrayList<String>();

		public MyTask(ArrayList<String> method){			
			passValues=method;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try{

				if(!MyExtras.isNetworkConnected(ProductsDetail.this)){

					ResponseResult=false;

				}
				else{
					// Matched without regard to case. The same strings pick the branch again in
					// onPostExecute.
					if(passValues.get(0).equalsIgnoreCase("getProdDetail"))
						ResponseResult= getSingleProductDetails();
					
					else if(passValues.get(0).equalsIgnoreCase("addReviewsToProducts"))
						ResponseResult= addReviewToProduct(passValues);
				}

			}catch (Exception e) {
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
			
			// Every false result shows the same internet alert, including a server reply of
			// "invalid".
			if(!ResponseResult)
			MyExtras.showAlertDialog(ProductsDetail.this, getResources().getString(R.string.internet_is_not_available).toString(),getResources().getString(R.string.internet_is_not_available_guj).toString());
			else{
				if(passValues.get(0).equalsIgnoreCase("getProdDetail")){
					
					// An empty description shows the text "No Description" instead.
					if(plMap.get("description").toString().length()!=0)
						pDescription.setText(plMap.get("description").toString());
					else
						pDescription.setText("No Description");
					
					
				}else if(passValues.get(0).equalsIgnoreCase("addReviewsToProducts")){
					
					MyExtras.showToastMessage(ProductsDetail.this, getResources().getString(R.string.review_added).toString(),getResources().getString(R.string.review_added_guj).toString());
					// The dialog closes only on success. After a failure it stays open with the
					// entered text, so the user can send again.
					dialog.dismiss();
					
				}
				
				
			}


			super.onPostExecute(result);
		}


	}
	
	/**
	 * Loads one review page ("getReviews") off the UI thread. It shows no progress dialog; the
	 * list footer and pbList mark the load.
	 */
	class ReviewsTask extends AsyncTask<Void, Integer, Void>{

		boolean ResponseResult=false;
		ArrayList<String> passValues=new ArrayList<String>();

		public ReviewsTask(ArrayList<String> method){			
			passValues=method;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try{

				if(!MyExtras.isNetworkConnected(ProductsDetail.this)){

					ResponseResult=false;

				}
				else{
					if(passValues.get(0).equalsIgnoreCase("getReviews"))
						ResponseResult= getReviews(passValues);
				}

			}catch (Exception e) {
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
			// The page's progress views go whether the page came or failed.
			list.removeFooterView(loadMoreView);
			pbList.setVisibility(View.GONE);
			
			if(!ResponseResult)
			MyExtras.showAlertDialog(ProductsDetail.this, getResources().getString(R.string.internet_is_not_available).toString(),getResources().getString(R.string.internet_is_not_available_guj).toString());
			else{
				// Only here, on the UI thread, does the shared list change, and only after a
				// successful call.
				if(passValues.get(0).equalsIgnoreCase("getReviews")){
					
					// The adapter holds the shared static list; the page joins it here, on the UI
					// thread, right before the refresh.
					StaticItems.ProductDetailMapArr.addAll(reviewPage);
					pDetailAdapter.notifyDataSetChanged();
					loadingMore=false;
					
				}
				
			}


			super.onPostExecute(result);
		}


	}
	
	
	
	/**
	 * Fills the shared dialog with the review form, sets the labels' typeface and the user's name,
	 * and sends a MyTask with the rating and text when the form is valid. Any exception while
	 * building the form is only logged, and the dialog is then not shown.
	 */
	private void addReviewOfProduct() {

		try {
			
			dialog.setContentView(R.layout.product_detail_add_review);
			dialog.setTitle("Your review matters!");
			dialog.setCancelable(true);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			// Widens the dialog window to the full screen width. Other window attributes are
			// copied unchanged.
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			dialog.getWindow().setAttributes(lp);

			final EditText edtReview = (EditText) dialog.findViewById(R.id.product_detail_add_review_text);

			final Button btnAddReview = (Button) dialog.findViewById(R.id.product_detail_add_review_add_review_btn);

			final RatingBar rtBar =(RatingBar)dialog.findViewById(R.id.product_detail_add_review_rating_bar);
			// Whole stars only, out of five, so getRating gives 0 to 5 in steps of 1.
			rtBar.setStepSize((float)1);
			rtBar.setMax(5);

			
			TextView ProductName = (TextView) dialog.findViewById(R.id.product_detail_add_review_product_name);
			changeToGujarati(ProductName);
			TextView rating = (TextView) dialog.findViewById(R.id.TextView01);
			changeToGujarati(rating);
			TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
			changeToGujarati(textView1);
			TextView rvDetail = (TextView) dialog.findViewById(R.id.product_detail_add_your_rev);
			changeToGujarati(rvDetail);
			
			ProductName.setText(pName.getText().toString());

			TextView customerName = (TextView) dialog.findViewById(R.id.product_detail_add_review_username);
			// Reads the same first and last name keys that addReviewToProduct sends as UserName.
			customerName.setText(StaticItems.userHashMap.get("CustomerFirstName").toString()+" "+ StaticItems.userHashMap.get("CustomerLastName").toString());
			
			
			btnAddReview.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					MyExtras.makeVirbrat(ProductsDetail.this);
					// Review text is checked first, then rating. Text that is only spaces counts
					// as empty, and a rating of 0 counts as no rating.
					if (edtReview.getText().toString().trim().length() == 0)
						MyExtras.showToastMessage(ProductsDetail.this, getResources().getString(R.string.review_desc_req).toString(),getResources().getString(R.string.review_desc_req_guj).toString());
						
					else if (rtBar.getRating() == 0)
						MyExtras.showToastMessage(ProductsDetail.this, getResources().getString(R.string.rating_req).toString(),getResources().getString(R.string.rating_req_guj).toString());
						
					else {
						
						ArrayList<String> reviewArgs=new ArrayList<String>();
						// This string must match the branch names MyTask checks in doInBackground
						// and onPostExecute.
						reviewArgs.add("addReviewsToProducts");
						reviewArgs.add(String.valueOf(rtBar.getRating()));
						reviewArgs.add(edtReview.getText().toString());
						new MyTask(reviewArgs).execute();
						
					}
				}
			});
			
			dialog.show();

			
			
		} catch (Exception e1) {
			Log.e("error product review",e1.toString());
		}
		
	}
	
	
	private void  changeToEnglish(View v){
		// Gives pDescription the OpenSans asset typeface at size 12. Its parameter is not read.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
		pDescription.setTypeface(typeface);
		pDescription.setTextSize(12);
		
	}
	private void changeToGujarati(TextView tvD) {
		// Loads the Gujarati typeface from assets and sets the given TextView's text size to 16.
		Typeface typeface = Typeface.createFromAsset(getAssets(),"Saumil_guj2.ttf");
		tvD.setTypeface(typeface);
		tvD.setTextSize(16);
		
	}

	@Override
	protected void onResume() {

		// Applies the language setting to the views under the root layout on every resume, so a
		// change made on another screen shows here on return.
		Language_Setting ls = new Language_Setting(getApplicationContext());
		ls.setLangage((ViewGroup) findViewById(R.id.product_detail_layout));
		Typeface typeface = Typeface.createFromAsset(getAssets(),"OpenSans.ttf");
		// Runs after setLangage, so the description ends up in OpenSans at size 12 whatever
		// typeface the language setting gave it.
		pDescription.setTypeface(typeface);
		pDescription.setTextSize(12);
		
		
		
		super.onResume();
	}

	
}

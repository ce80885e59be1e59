/*
 * Runs the app's home screen: a row of buttons, a cart badge, a welcome line and a WebView that
 * loads StaticItems.URL. Button taps either open other screens or start a MyTask, which calls one
 * SOAP operation on a background thread and then, back on the UI thread, opens the next screen or
 * fills the product popup. The page in the WebView reports a product id through the HTMLOUT bridge
 * into currentString, and a touch on the page turns that id into a product lookup. Cart lines,
 * order totals, the user id and fetched lists are all kept in StaticItems, so other screens read
 * what this one writes.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.AppRater;
import org.talbevo.freshclub.customizedItems.BaseActivity;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.database.AnalysisDatabase;
import org.talbevo.freshclub.fb.SimpleFacebook;
import org.talbevo.lazyloader.MemoryCache;
import org.talbevo.lazyloader.ProductReviewLazyAdapter;

/**
 * Handles every button tap through onClick, matched by view identity, and touches on the home
 * WebView through onTouch. initControls must run in onCreate before onResume, because onResume
 * writes to noOfItems and loginName before it calls initControls again.
 */
public class HomeActivity extends BaseActivity implements OnClickListener, OnTouchListener {

	public static Timer timer;
	/**
	 * Set true when a product lookup starts and on pause, and set false on resume and when the
	 * product popup's close image is tapped. Being static, it is shared by every instance of this
	 * screen.
	 */
	public static Boolean isComplete = false;		// To check whether execution of current task is complete or not
	Button Shopping;								// To display category list
	Button MyAccountBtn;							// To display My Account page
	Button MyOrder;									// To display Order History
	Button Settings;								// To display APp Setting page
	TextView loginName;								// To display welcome text with user name
	Button imgLogin;								// To display Login / Logout button
	ImageView searchImg;							// To display search screen
	RelativeLayout rlCartItems;						// To display Cart Layout at top
	TextView noOfItems;								// To display number of cart items
	Button fbShare;									// Button to display ads
	Button notify;									// Button to show notification list
	Button Referrals;								// To show referral images
	Button Wallet;
	/**
	 * Product popup, built once in initControls. onTouch shows it, and getHomeProd_callback fills
	 * it after the lookup finishes.
	 */
	Dialog dialogProductDetail;
	private SimpleFacebook mSimpleFacebook;			// Simple Facebook Class object
	private ProgressDialog mProgress;
	/**
	 * The one loading dialog shared by every MyTask: it is shown in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	ProgressDialog progress;
	protected static final String TAG = HomeActivity.class.getName();
	
	int REFRESH_TIME = 8000;
	protected Handler taskHandler = new Handler();
	
	/**
	 * Last text the page passed to MyJavaScriptInterface.showHTML. onTouch reads it as the product
	 * id to look up.
	 */
	String currentString = "";
	
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Bitmap written by the background fetch methods and read by getHomeProd_callback on the UI
	 * thread once the task ends.
	 */
	Bitmap bimage = null;
	
	/**
	 * Wires the views first, because everything after this depends on them. The rating prompt is
	 * offered only on a fresh launch, not when the activity is recreated with saved state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		
		initControls();
		
		Log.e("Img Url", StaticItems.fb_share_on_start_url.toString());
		// A null bundle means this is a new start and not a rebuild after a configuration change,
		// so AppRater counts each real launch once.
		if (savedInstanceState == null) {
			AppRater.app_launched(this, false, 1);
		}
	}

	/**
	 * Only an ACTION_DOWN on the home WebView does anything. Both branches return false, so the
	 * WebView still gets the touch and can scroll and handle links as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(v.getId()==R.id.freshclub_home_screen){
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// currentString must parse as a number to count as a product id; otherwise a
					// bilingual toast says there is nothing to show. For example "1042" passes and
					// "" or "abc" fail.
					if(!isNumeric(currentString) || currentString.length()==0){
						MyExtras.showToastMessage(
								this,
								getResources()
										.getString(
												R.string.no_products_here_for_detail)
										.toString(),
								getResources()
										.getString(
												R.string.no_products_here_for_detail_guj)
										.toString());
					}else{
						// The popup is shown before the task starts and stays empty until
						// onPostExecute calls getHomeProd_callback. Slot 0 of the list names the
						// operation for MyTask, and slot 1 carries the product id.
						dialogProductDetail.show();
						ArrayList<String> passValues = new ArrayList<String>();
						passValues.add("getHomeProduct");
						passValues.add(currentString.toString());
						new MyTask(passValues).execute();
						isComplete = true;
					}
					
				}
			return false;
		}else{
			return false;
		}
		
		
	}
	
	/**
	 * Returns true for any string Double.parseDouble accepts, including decimals such as "3.5". It
	 * returns false only when a NumberFormatException is thrown.
	 */
	public static boolean isNumeric(String str)
	{
	  boolean numeric = true;
	  try
	  {
	    double num = Double.parseDouble(str);
	  }
	  catch(NumberFormatException e)
	  {
	    numeric = false;
	  }
	  return numeric;
	}
	
	
	/**
	 * Builds a title-less confirmation dialog from custom_alert_dialog. Tapping Yes clears the
	 * stored user and signs out, and tapping No only closes the dialog.
	 */
	public void logoutDialog() {
		// custom dialog
				final Dialog dialog = new Dialog(HomeActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				final Window win = dialog.getWindow();
				WindowManager.LayoutParams wlp = win.getAttributes();

				wlp.gravity = Gravity.CENTER;

				win.setAttributes(wlp);
				dialog.setContentView(R.layout.custom_alert_dialog);
				// Called after setContentView, so the full-width, wrap-height layout applies to
				// the inflated content.
				win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// set the custom dialog components - text, image and button
				dialog.setCancelable(false);
				TextView tvTitle = (TextView) dialog.findViewById(R.id.custom_alert_message);
				Button btnYes = (Button) dialog.findViewById(R.id.custom_alert_yes);
				Button btnNo = (Button) dialog.findViewById(R.id.custom_alert_no);
				
				// Language 1 uses the Gujarati font at size 21 with the Gujarati message. Any
				// other value uses OpenSans at size 14 with the English message.
				if(Language_Setting.CURRENT_LANGUAGE==1){
					Typeface typeface_gj = Typeface.createFromAsset(getAssets(), "Saumil_guj2.ttf");
					
					tvTitle.setTypeface(typeface_gj);
					tvTitle.setTextSize(21);
					tvTitle.setText(getResources().getString(R.string.are_you_sure_you_want_to_logout_guj).toString());
					
					btnYes.setTypeface(typeface_gj);
					btnYes.setTextSize(21);
					
					btnNo.setTypeface(typeface_gj);
					btnNo.setTextSize(21);
					
				}else{
					Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
					tvTitle.setTypeface(typeface);
					
					tvTitle.setTextSize(14);
					
					tvTitle.setText(getResources().getString(R.string.are_you_sure_you_want_to_logout).toString());
					
					btnYes.setTypeface(typeface);
					btnYes.setTextSize(14);
					
					btnNo.setTypeface(typeface);
					btnNo.setTextSize(14);
					
					
				}
				
				
				btnNo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						dialog.dismiss();

					}
				});

				btnYes.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// UserTable
						AnalysisDatabase _myAnalysisDatabase = new AnalysisDatabase(HomeActivity.this);
						// Passes a DELETE statement for UserTable to AnalysisDatabase.createTable,
						// so the saved login rows are dropped before the in-memory user data is
						// cleared in Logout.
						_myAnalysisDatabase.createTable("DELETE FROM 'UserTable'");
						if(Language_Setting.CURRENT_LANGUAGE == 0){
							imgLogin.setText(getResources().getString(R.string.login).toString());
						}else{
							imgLogin.setText(getResources().getString(R.string.login_guj).toString());
						}
						// The button label is switched back to Login first. Then Logout clears the
						// shared user data and shows the toast, and the dialog is dismissed last.
						Logout();
						dialog.dismiss();

					}
				});

				dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == Shopping){
			MyExtras.makeVirbrat(this);
			if(!MyExtras.isNetworkConnected(this)){
				MyExtras.showAlertDialog(this, getResources().getString(R.string.internet_is_not_available).toString(), getResources().getString(R.string.internet_is_not_available_guj).toString());
			}else{
				// An empty ZoneId means no city or zone has been chosen, and the category request
				// needs it as a parameter, so an alert is shown instead of a call.
				if(StaticItems.ZoneId.toString().length()==0){
					MyExtras.showAlertDialog(this, getResources().getString(R.string.please_select_city_and_zone).toString(), getResources().getString(R.string.please_select_city_and_zone_guj).toString());
				}else{
					ArrayList<String> passValues = new ArrayList<String>();
					passValues.add("getCategoryByDetail");
					// Starts the category fetch. MainCategories opens in onPostExecute only if at
					// least one category came back.
					new HomeActivity.MyTask(passValues).execute();
				}
			}
		}
		else if (v == MyAccountBtn){
			MyExtras.makeVirbrat(this);
			// A non-empty UserId is taken as being logged in; an empty one shows the please-login
			// toast.
			if(StaticItems.UserId.toString().length() != 0){
				Intent intent = new Intent(getApplicationContext(),
						MyAccount.class);
				startActivity(intent);
			}
			else{
				MyExtras.showToastMessage(this, getResources().getString(R.string.please_login_first).toString(), getResources().getString(R.string.please_login_first_guj).toString());
			}
		}
		else if (v == MyOrder){
			MyExtras.makeVirbrat(this);
			if(StaticItems.UserId.toString().length() != 0){
				ArrayList<String> passValues = new ArrayList<String>();
				passValues.add("getMyOrders");
				new HomeActivity.MyTask(passValues).execute();
			}
			else{
				MyExtras.showToastMessage(this, getResources().getString(R.string.please_login_first).toString(), getResources().getString(R.string.please_login_first_guj).toString());
			}
		}
		else if (v == Settings){
			MyExtras.makeVirbrat(this);
			Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(intent);
		}
		else if (v == imgLogin){
			MyExtras.makeVirbrat(this);
			// One button does both jobs: with no user it opens LoginActivity tagged "Home", and
			// with a user it asks to log out.
			if(StaticItems.UserId.toString().length() == 0){
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				intent.putExtra("from", "Home");
				startActivity(intent);
			}
			else{
				MyExtras.makeVirbrat(this);
				logoutDialog();
			}
		}
		else if (v == searchImg){
			MyExtras.makeVirbrat(this);
			if(!MyExtras.isNetworkConnected(this)){
				MyExtras.showAlertDialog(this, getResources().getString(R.string.internet_is_not_available).toString(), getResources().getString(R.string.internet_is_not_available_guj).toString());
			}else{
				if(StaticItems.ZoneId.toString().length()==0){
					MyExtras.showAlertDialog(this, getResources().getString(R.string.please_select_city_and_zone).toString(), getResources().getString(R.string.please_select_city_and_zone_guj).toString());
				}else{
					Intent intent = new Intent(getApplicationContext(), Search.class);
					startActivity(intent);
				}
			}
		}
		else if(v== rlCartItems){
			MyExtras.makeVirbrat(this);
			// Opens the cart review dialog for the cart container.
			onClickItems(v);
		}
		else if(v == fbShare){
			
			Intent intent = new Intent(this,DisplayAds.class);
			startActivity(intent);
			
		}else if(v==notify){
			Intent intent = new Intent(this,NotificationListActivity.class);
			startActivity(intent);
		}else if(v==Referrals){
			MyExtras.makeVirbrat(this);
			
			if(StaticItems.UserId.toString().length() != 0){
				// Images cached in StaticItems from an earlier fetch are reused. Only an empty
				// list triggers a new GetReferralImages call.
				if(StaticItems.referralScreenImages.size()>0){
					Intent intent = new Intent(this,FullScreenViewActivity.class);
					startActivity(intent);
				}else{
					ArrayList<String> passValues = new ArrayList<String>();
					passValues.add("getReferralImages");
					new HomeActivity.MyTask(passValues).execute();
				}
			}
			else{
				MyExtras.showToastMessage(this, getResources().getString(R.string.please_login_first).toString(), getResources().getString(R.string.please_login_first_guj).toString());
			}
		}else if(v==Wallet){
			if(StaticItems.UserId.toString().length() != 0){
				Intent intent = new Intent(getApplicationContext(), WalletSummeryActivity.class);
				startActivity(intent);
			}
			else{
				MyExtras.showToastMessage(this, getResources().getString(R.string.please_login_first).toString(), getResources().getString(R.string.please_login_first_guj).toString());
			}
		}
		
	}
	
	/**
	 * clearUserData in BaseActivity does the actual clearing. The welcome line then shows whatever
	 * CustomerFirstName value remains in the shared user map.
	 */
	private void Logout() {

		super.clearUserData();
		MyExtras.showToastMessage(this, getResources().getString(R.string.logout_success).toString(), getResources().getString(R.string.logout_success_guj).toString());
		loginName.setText(StaticItems.userHashMap.get("CustomerFirstName"));
	}
	
	/**
	 * Shows the cart review dialog, computes subtotal, shipping and total from the cart, and lets
	 * the user continue shopping or check out. It returns false in every case.
	 */
	private Boolean onClickItems(View v) {
		Boolean result = false;

		if (v == rlCartItems) {
			// custom dialog
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.product_review_list);
			dialog.setTitle("Review Order");
			dialog.setCancelable(true);
			// Access the components of the layout

			ListView myProductReviewList = (ListView) dialog
					.findViewById(R.id.product_review_List_list);

			MyExtras.setLangageStat(dialog.getContext(),
					(ViewGroup) dialog.findViewById(R.id.product_rev_layout));

			TextView prodPriceSubTotal = (TextView) dialog
					.findViewById(R.id.product_review_sub_total_price);
			TextView prodShippingCost = (TextView) dialog
					.findViewById(R.id.product_review_shipping_cost);
			TextView prodPriceTotal = (TextView) dialog
					.findViewById(R.id.product_review_total_price);
			// Sums ProductTotalPrice over all cart lines. A line whose value does not parse is
			// logged and skipped, so it adds nothing to the total.
			float total = 0;
			for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
				HashMap<String, String> map = StaticItems.productCartItems.get(i);
				try {
					total += Float.parseFloat(map.get("ProductTotalPrice"));
				} catch (Exception e) {
					Log.d("Error Parsing - ", e.toString());
				}
			}

			// Both totals start at the subtotal. The final total is corrected below once the
			// shipping cost is known.
			StaticItems.orderSubTotal = total;
			StaticItems.orderFinalTotal = total;

			prodPriceSubTotal.setText("" + String.format("%.2f", StaticItems.orderSubTotal));
			try {
				// Shipping applies only when isShippingCost is "1" and the cart is not empty. With
				// free shipping over 500 and a cost of 40, a total of 450 gets 40 and a total of
				// 600 gets 0. Without the free-shipping rule, the flat cost is used if it is set.
				// If any parse or lookup fails, the earlier orderShippingCost is kept.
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
					} else {
						if (StaticItems.shopsOtherDetails.get("shippingCost")
								.toString().length() > 0)
							StaticItems.orderShippingCost = Float
									.parseFloat(StaticItems.shopsOtherDetails
											.get("shippingCost").toString());
					}
				} else {
					StaticItems.orderShippingCost = 0;
				}

			} catch (Exception e) {
				Log.d("error in shipping cost", e.toString());
			}
			prodShippingCost.setText("" + String.format("%.2f", StaticItems.orderShippingCost));

			// An empty cart shows a final total of 0 even if a shipping cost is stored. Otherwise
			// it is subtotal plus shipping, for example 450 + 40 = 490.
			if (StaticItems.orderSubTotal > 0)
				StaticItems.orderFinalTotal = StaticItems.orderSubTotal + StaticItems.orderShippingCost;
			else
				StaticItems.orderFinalTotal = 0;
			prodPriceTotal.setText("" + String.format("%.2f", StaticItems.orderFinalTotal));
			// The adapter is stored in StaticItems and receives the three total views along with
			// the cart list.
			StaticItems.myProductReviewAdapter = new ProductReviewLazyAdapter(
					this, StaticItems.productCartItems, prodPriceTotal,
					prodPriceSubTotal, prodShippingCost);
			myProductReviewList.setAdapter(StaticItems.myProductReviewAdapter);

			dialog.findViewById(R.id.product_review_btn_continue)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							MyExtras.makeVirbrat(HomeActivity.this);
							// Refreshes the badge from the cart size before closing, since the
							// list in the dialog may have changed the cart.
							String size = String.valueOf(StaticItems.productCartItems.size());

							noOfItems.setText(size);
							dialog.dismiss();
						}
					});

			dialog.findViewById(R.id.product_review_btn_checkout)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							MyExtras.makeVirbrat(HomeActivity.this);
							
							String size = String.valueOf(StaticItems.productCartItems.size());

							noOfItems.setText(size);
							// The badge is refreshed first; then checkOutProcess sends the user to
							// login or delivery, and the dialog closes.
							checkOutProcess();

							dialog.dismiss();
						}
					});

			dialog.show();

		}
		return result;

	}// end onclickItems
	
	/**
	 * An empty cart only shows a toast. A guest goes to LoginActivity tagged "Checkout", and a
	 * logged-in user goes to DeliveryInfo.
	 */
	protected void checkOutProcess() {
		
		if (StaticItems.productCartItems.size() > 0) {
			if (StaticItems.UserId.toString().length() == 0) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				intent.putExtra("from", "Checkout");
				startActivity(intent);
			} else {
				Intent intent = new Intent(HomeActivity.this, DeliveryInfo.class);
				startActivity(intent);
			}

		} else {
			MyExtras.showToastMessage(HomeActivity.this,
					getResources().getString(R.string.no_items_to_checkout).toString(),getResources().getString(R.string.no_items_to_checkout_guj).toString());
		}
	
	}//End checkOutProcess
	
	/**
	 * Looks up every view and sets this activity as its click listener. Each call also loads
	 * StaticItems.URL into the WebView again, so both onCreate and onResume reload the page.
	 */
	private void initControls() {

		Shopping = (Button) findViewById(R.id.home_shopping_btn);
		Shopping.setOnClickListener(this);
		
		MyAccountBtn = (Button) findViewById(R.id.home_my_account_btn);
		MyAccountBtn.setOnClickListener(this);
		
		MyOrder = (Button) findViewById(R.id.home_my_order_btn);
		MyOrder.setOnClickListener(this);
		
		Settings = (Button) findViewById(R.id.home_settings_btn);
		Settings.setOnClickListener(this);
		
		imgLogin = (Button) findViewById(R.id.home_login_btnImage);
		imgLogin.setOnClickListener(this);
		
		searchImg = (ImageView) findViewById(R.id.home_search_btnImage);
		searchImg.setOnClickListener(this);
		
		rlCartItems = (RelativeLayout) findViewById(R.id.home_screen_cart_container);
		rlCartItems.setOnClickListener(this);
		
		noOfItems = (TextView) findViewById(R.id.home_cart_items);
		loginName = (TextView) findViewById(R.id.freshclub_home_login_name);
		
		// Made once: onResume runs this again while a task may be showing them.
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("Loading...");
			progress.setCancelable(false);
		
			dialogProductDetail  = new Dialog(this);
			dialogProductDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogProductDetail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialogProductDetail.setContentView(R.layout.webview_popup_dialog);
			dialogProductDetail.setTitle("Review Order");
			dialogProductDetail.setCancelable(true);
		
		
			// Closing the popup resets isComplete so the next touch-driven lookup starts from a
			// cleared flag.
			dialogProductDetail.findViewById(R.id.webview_popup_close_img).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isComplete = false;
					dialogProductDetail.dismiss();
				}
			});
		}
		
		fbShare = (Button) findViewById(R.id.home_screen_btn_share);
		fbShare.setOnClickListener(this);
		
		notify = (Button) findViewById(R.id.home_screen_btn_notify);
		notify.setOnClickListener(this);
		
		Referrals = (Button) findViewById(R.id.home_referral_program);
		Referrals.setOnClickListener(this);
		
		Wallet = (Button) findViewById(R.id.home_wallet_btn);
		Wallet.setOnClickListener(this);
		
		WebView homeScreen = (WebView) findViewById(R.id.freshclub_home_screen);
		// JavaScript must be on for the page to call the HTMLOUT bridge registered on the next
		// line.
		homeScreen.getSettings().setJavaScriptEnabled(true);
		// The page can call HTMLOUT.showHTML(text) to store its text in currentString, which
		// onTouch then uses as a product id.
		homeScreen.addJavascriptInterface(new MyJavaScriptInterface(this), "HTMLOUT");
		homeScreen.setOnTouchListener(this);
		// The same StaticItems.URL is also the endpoint for every SOAP call in this class.
		homeScreen.loadUrl(StaticItems.URL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// call simple facebook result
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Calls GetReferralImages with no parameters and downloads each returned ReferralImage URL
	 * into StaticItems.referralScreenImages. Every download blocks, so this must run on MyTask's
	 * background thread. Any exception makes it return false.
	 */
	private Boolean GetReferralImages(ArrayList<String> values) {
		
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#GetReferralImages";
		final String METHOD_NAME = "GetReferralImages";

		Boolean result = false;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				StaticItems.URL);
		try {
			// Turns off HTTP keep-alive for the whole process before the request.
			System.setProperty("http.keepAlive", "false");

			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			// The response is read as a Vector of SoapObject rows, one per image. A different
			// response shape throws a ClassCastException, which the generic catch turns into
			// false.
			Vector<SoapObject> response = (Vector<SoapObject>) envelope.getResponse();

			Log.i("vectore response", response.toString() + ", ---- \n ");
			
			// Images are added without clearing the list first. A failed download still adds an
			// element, holding the null that getBitmapFromURL returns.
			for (final SoapObject object : response) {
				bimage = getBitmapFromURL(object.getProperty("ReferralImage").toString());
				StaticItems.referralScreenImages.add(bimage);
			}
			
			
			// Reaching this line means the call succeeded, and the result is true unless the
			// response text equals "invalid", compared without case.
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
	 * Sends the user id and a share id from values[1] to GetPromoOnShare. The reply is stored in
	 * StaticItems, where onPostExecute reads it to open DisplayPromoHTML.
	 */
	private Boolean GetPromoOnShare(ArrayList<String> values) {

		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#GetPromoOnShare";
		final String METHOD_NAME = "GetPromoOnShare";

		Boolean result = false;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		// Add properties to pass as a parameter
		
		request.addProperty("UserId", StaticItems.UserId);
		// values[0] is the operation name used by MyTask; values[1] carries the share id.
		request.addProperty("FBResId", values.get(1).toString());
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				StaticItems.URL);
		try {
			System.setProperty("http.keepAlive", "false");

			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			// This operation replies with a single SoapObject, not a Vector. HtmlToDisp and
			// PromoCode must both be present, or the exception makes the result false.
			SoapObject response = (SoapObject) envelope.getResponse();

			StaticItems.fb_html_to_show = response.getProperty("HtmlToDisp").toString();
			StaticItems.fb_promo_code = response.getProperty("PromoCode").toString();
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
	 * Hides the keyboard for the view that has focus in the given activity. getCurrentFocus can
	 * return null, and the caller wraps this in a try for that reason.
	 */
	public void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager =  (InputMethodManager) activity.getSystemService(HomeActivity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * Fetches categories for the current zone and language and rebuilds
	 * StaticItems.productCategory, one map per row with id, name, image, child count and agent id.
	 */
	private Boolean getCategoryByDetails(ArrayList<String> values) {
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#GetCategoryByList";
		final String METHOD_NAME = "GetCategoryByList";

		Boolean result = false;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		// Add properties to pass as a parameter
		request.addProperty("ZoneId", StaticItems.ZoneId);
		// The language code is sent as a string here; getMyOrdersList sends the same value as an
		// int.
		request.addProperty("language", String.valueOf(Language_Setting.CURRENT_LANGUAGE));
		
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				StaticItems.URL);
		try {
			
			// The list is emptied before the request, so if the call fails the list stays empty
			// rather than holding old categories.
			StaticItems.productCategory.clear();
			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			Vector<SoapObject> response = (Vector<SoapObject>) envelope.getResponse();

			Log.i("vectore response", response.toString() + ", ---- \n ");
			
			
			for (final SoapObject object : response) {
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("CategoryId", object.getProperty("CategoryId").toString());
				map.put("CategoryName", object.getProperty("CategoryName").toString());
				map.put("CategoryImage", object.getProperty("CategoryImage").toString());
				map.put("ChildCount", object.getProperty("ChildCount").toString());
				map.put("AgentId", object.getProperty("AgentId").toString());
				
				StaticItems.productCategory.add(map);
			}
			
			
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
	 * Fetches the current user's orders and rebuilds StaticItems.myOrderListArr with one map of
	 * eight fields per order. It returns false on any exception.
	 */
	private Boolean getMyOrdersList() {
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#GetMyOrders";
		final String METHOD_NAME = "GetMyOrders";

		Boolean result = false;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		// Add properties to pass as a parameter
		request.addProperty("UserId", StaticItems.UserId);
		request.addProperty("language", Language_Setting.CURRENT_LANGUAGE);
		
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		try {
			// Cleared before the call so a failed request leaves no old orders behind for MyOrders
			// to show.
			StaticItems.myOrderListArr.clear();
			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			Vector<SoapObject> response = (Vector<SoapObject>) envelope.getResponse();

			for (final SoapObject object : response) {
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put("OrderId", object.getProperty("OrderId").toString());
				map.put("ShippedTo", object.getProperty("ShippedTo").toString());
				map.put("OrderDate", object.getProperty("OrderDate").toString());
				map.put("DeliveryDate", object.getProperty("DeliveryDate").toString());
				map.put("DeliveryTime", object.getProperty("DeliveryTime").toString());
				map.put("OrderCost", object.getProperty("OrderCost").toString());
				map.put("NoOfProducts", object.getProperty("NoOfProducts").toString());
				map.put("OrderStatus", object.getProperty("OrderStatus").toString());
				
				StaticItems.myOrderListArr.add(map);
			}
			
			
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
	
	@Override
	protected void onPause() {
		isComplete = true;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		//Create simple facebook object
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		
		isComplete = false;
		// The badge shows the number of cart lines, not the sum of quantities: two lines with
		// quantities 3 and 5 show "2".
		String size = String.valueOf(StaticItems.productCartItems.size());
		noOfItems.setText(size);
		// Applies the current language to every view under laycontent.
		Language_Setting obj = new Language_Setting(this.getApplicationContext());
		obj.setLangage((ViewGroup) findViewById(R.id.laycontent));
		
		try{
			// A missing CustomerFirstName throws here, the exception is swallowed, and the welcome
			// text is left as it was.
			if(StaticItems.userHashMap.get("CustomerFirstName").length() != 0){
				loginName.setText("Welcome, "+StaticItems.userHashMap.get("CustomerFirstName"));
			}
		}catch(Exception e){
			
		}
		
		// The font and size are applied only when some welcome text is present.
		if(loginName.getText().toString().length() > 0){
			Typeface type = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
			loginName.setTypeface(type);
			loginName.setTextSize(14);
		}
		
		// Runs after the welcome text is set, rebinding views and reloading the page; the guard
		// inside keeps the dialogs from being rebuilt.
		initControls();
		// The button reads Logout when a user id exists and Login otherwise, in the current
		// language.
		if(StaticItems.UserId.toString().length() != 0){
			if(Language_Setting.CURRENT_LANGUAGE == 0){
				imgLogin.setText(getResources().getString(R.string.logout).toString());
			}else{
				imgLogin.setText(getResources().getString(R.string.logout_guj).toString());
			}
			
		}
		else{
			if(Language_Setting.CURRENT_LANGUAGE == 0){
				imgLogin.setText(getResources().getString(R.string.login).toString());
			}else{
				imgLogin.setText(getResources().getString(R.string.login_guj).toString());
			}
		}
		
		super.onResume();
		
	}
	
	/**
	 * Looks up one product by id for the current zone and date and copies its fields into the
	 * shared StaticItems.productHomeListMap. It then downloads the product image into bimage. It
	 * runs on MyTask's background thread and returns false on any exception.
	 */
	private boolean GetHomeProduct(ArrayList<String> values) {
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#GetHomeProduct";
		final String METHOD_NAME = "GetHomeProduct";

		boolean result = false;

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		// Add properties to pass as a parameter
		
		request.addProperty("ProductId", values.get(1).toString());
		// ZoneId and DateTime come from StaticItems, as set elsewhere, and are sent unchanged.
		request.addProperty("ZoneId", StaticItems.ZoneId);
		request.addProperty("Date", StaticItems.DateTime);
		
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				StaticItems.URL);
		try {
			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			Vector<SoapObject> response = (Vector<SoapObject>) envelope.getResponse();

			Log.i("Search Product", response.toString());
			
			// Each row overwrites the same map, so with several rows only the last one's values
			// remain.
			for (final SoapObject object : response) {
				
				StaticItems.productHomeListMap.put("ProductId", object.getProperty("ProductId").toString());
				StaticItems.productHomeListMap.put("ProductName", object.getProperty("ProductName").toString());
				StaticItems.productHomeListMap.put("AgentProductId", object.getProperty("AgentProductId").toString());
				StaticItems.productHomeListMap.put("description", object.getProperty("description").toString());
				Log.i("Desc - ", object.getProperty("description").toString());
				StaticItems.productHomeListMap.put("ProductImage", object.getProperty("ProductImage").toString());
				StaticItems.productHomeListMap.put("CategoryId", object.getProperty("CategoryId").toString());
				StaticItems.productHomeListMap.put("ProductPrice", object.getProperty("ProductPrice").toString());
				StaticItems.productHomeListMap.put("ProductOldPrice", object.getProperty("ProductOldPrice").toString());
				StaticItems.productHomeListMap.put("MinUnitId", object.getProperty("MinUnitId").toString());
				StaticItems.productHomeListMap.put("ProductDiscountInPerc", object.getProperty("ProductDiscountInPerc").toString());
				StaticItems.productHomeListMap.put("MinUnit", object.getProperty("MinUnit").toString());
				StaticItems.productHomeListMap.put("MinUnitTitle", object.getProperty("MinUnitTitle").toString());
				StaticItems.productHomeListMap.put("MaxUnitId", object.getProperty("MaxUnitId").toString());
				StaticItems.productHomeListMap.put("MaxUnit", object.getProperty("MaxUnit").toString());
				StaticItems.productHomeListMap.put("MaxUnitTitle", object.getProperty("MaxUnitTitle").toString());
				// Clears the quantity typed earlier, so a product fetched again starts without an
				// old entry.
				StaticItems.productHomeListMap.put("EditTextQtyValue", "");
				
			}
			
			try {
				// Reset first, so a product with an empty ProductImage, or a failed lookup, shows
				// no image instead of the previous product's bitmap.
				bimage = null;
				if(StaticItems.productHomeListMap.get("ProductImage").toString().length()!=0){
					bimage = getBitmapFromURL(StaticItems.productHomeListMap.get("ProductImage").toString());
				}
				
			} catch (Exception e) {
			}
			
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
	 * Opens an HTTP connection to src and decodes the body into a Bitmap. This blocks, so it may
	 * only be called off the main thread, as the MyTask paths do. It returns null on an
	 * IOException, which includes a malformed URL, or when the stream does not decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // The stream is closed and the connection dropped only after a successful decode; an
            // exception skips both.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
        
        return bitmap;
	}
	
	/**
	 * Runs on the UI thread after GetHomeProduct. It fills the popup from productHomeListMap and
	 * bimage, prefills the quantity from the cart, and sets up Add to cart, which updates the cart
	 * and the order totals.
	 */
	private void getHomeProd_callback() {
		
		ImageView imgv = (ImageView) dialogProductDetail.findViewById(R.id.webview_product_detail_image);
		TextView pDescription = (TextView) dialogProductDetail.findViewById(R.id.webview_product_detail_description);
		TextView pName = (TextView) dialogProductDetail.findViewById(R.id.webview_product_detail_name);
		TextView pOldPrice = (TextView) dialogProductDetail.findViewById(R.id.webview_product_detail_rupee_symbol_old);
		TextView pPrice = (TextView) dialogProductDetail.findViewById(R.id.webview_product_detail_price);
		
		RelativeLayout oldPriceRelativeLayout = (RelativeLayout) dialogProductDetail.findViewById(R.id.webview_product_detail_linear_old_price);
		RelativeLayout dicsountLayout = (RelativeLayout) dialogProductDetail.findViewById(R.id.webview_product_detail_discount_layout);
		TextView discountPerc = (TextView) dialogProductDetail.findViewById(R.id.webview_product_detail_discount_lbl);
		
		TextView pQty = (TextView) dialogProductDetail.findViewById(R.id.webview_product_detail_quantity);
		Button addToC = (Button) dialogProductDetail.findViewById(R.id.webview_product_btn_addtocart);
		final EditText edtPqty = (EditText) dialogProductDetail.findViewById(R.id.webview_product_edt_qty);
		
		try {
			
			// An old price turns on the struck-through old price and the discount badge; with no
			// old price both are hidden.
			if(StaticItems.productHomeListMap.get("ProductOldPrice").toString().length()!=0){
				pOldPrice.setText("` "+StaticItems.productHomeListMap.get("ProductOldPrice").toString());
				pOldPrice.setPaintFlags(pOldPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
				oldPriceRelativeLayout.setVisibility(View.VISIBLE);
				
				int percentage = 0;
				
				try {
					float newPrice = Float.parseFloat(StaticItems.productHomeListMap.get("ProductPrice").toString().replace(",", "").toString());
					float oldPrice = Float.parseFloat(StaticItems.productHomeListMap.get("ProductOldPrice").toString().replace(",", "").toString());
					// The new price as a rounded percentage of the old, with commas removed first:
					// new 80 and old 100 give 80, so the badge reads 20%. If either value fails to
					// parse, percentage stays 0 and the badge reads 100%.
					percentage = Math.round(100 * newPrice / oldPrice);
				} catch (Exception e) {
				}
				
				dicsountLayout.setVisibility(View.VISIBLE);
				discountPerc.setText((100-percentage)+"%");
			}else{
				oldPriceRelativeLayout.setVisibility(View.GONE);
				dicsountLayout.setVisibility(View.GONE);
			}
			
			pName.setText(StaticItems.productHomeListMap.get("ProductName").toString());
			// bimage may be null, which leaves the ImageView empty.
			imgv.setImageBitmap(bimage);
			pDescription.setText(StaticItems.productHomeListMap.get("description").toString());
			// Lets a long description scroll inside its TextView.
			pDescription.setMovementMethod(new ScrollingMovementMethod());
			pQty.setText(StaticItems.productHomeListMap.get("MinUnit")+" "+StaticItems.productHomeListMap.get("MinUnitTitle"));
			pPrice.setText(StaticItems.productHomeListMap.get("ProductPrice").toString());
			
			boolean inCart = false;
			
			// Matches on AgentProductId. If the product is already in the cart, its quantity
			// prefills the box; if several lines match, the last one wins.
			if (StaticItems.productCartItems.size() > 0) {

				for (int pI = 0; pI < StaticItems.productCartItems.size(); pI++) {
					if (StaticItems.productCartItems.get(pI).get("AgentProductId").toString().equalsIgnoreCase(StaticItems.productHomeListMap.get("AgentProductId").toString())) {
						inCart = true;
						edtPqty.setText(StaticItems.productCartItems.get(pI).get("ProductQty").toString());
					}
				}
			}
			
			// A product not yet in the cart starts at quantity 1.
			if(!inCart){
				edtPqty.setText("1");
			}
			
			// A new listener is set on every callback, capturing this popup's quantity box. The
			// product fields are read from productHomeListMap when the button is tapped.
			addToC.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					try {
					String strEng = "";
					String strGuj = "";

					String Qtytxt = edtPqty.getText().toString();
					
					int finalPosition = -1;
					// Finds the product's index in the shared list by ProductId, so the entry can
					// be replaced or, if finalPosition stays -1, appended.
					for(int xi=0;xi<StaticItems.productListMapArr.size();xi++){
						HashMap<String, String> tmp = StaticItems.productListMapArr.get(xi);
						
						if(tmp.get("ProductId").toString().equalsIgnoreCase(StaticItems.productHomeListMap.get("ProductId"))){
							finalPosition = xi;
							break;
						}
					}
					
					
					String pName = StaticItems.productHomeListMap.get("ProductName").toString();
					String pId = StaticItems.productHomeListMap.get("ProductId").toString();
					String pPrice = StaticItems.productHomeListMap.get("ProductPrice").toString();
					String pImage = StaticItems.productHomeListMap.get("ProductImage").toString();
					String minQty = StaticItems.productHomeListMap.get("MinUnit");
					String maxQty = StaticItems.productHomeListMap.get("MaxUnit");
					String minQtyTitle = StaticItems.productHomeListMap.get("MinUnitTitle").toString();
					String minQtyId = StaticItems.productHomeListMap.get("MinUnitId").toString();
					
					
					try {
						// An empty MaxUnit means no limit. With MaxUnit 5 and a typed 7, a limit
						// toast is shown and the tap returns before anything changes. A
						// non-numeric entry throws, and the e2 catch below ends the tap.
						if(maxQty.toString().length()!=0){
							if(Integer.parseInt(maxQty) < Integer.parseInt(Qtytxt)){
								String eng = getResources().getString(R.string.limit_left_on_1).toString() + " " + pName + " " + getResources().getString(R.string.limit_left_on_2).toString() + " " + maxQty;
								String guj = getResources().getString(R.string.limit_left_on_guj_1).toString() + " " + pName + " " + getResources().getString(R.string.limit_left_on_guj_2).toString() + " " + maxQty;
								MyExtras.showToastMessage(HomeActivity.this, eng, guj);
								return;
							}
						}
					
						// The typed quantity is stored on the shared map before it is added to
						// productListMapArr, so the list entry carries it.
						StaticItems.productHomeListMap.put("EditTextQtyValue", Qtytxt);
						
						// Stores a reference to the shared productHomeListMap itself, so later
						// lookups that write into that map also change this list entry.
						if(finalPosition >= 0){
							StaticItems.productListMapArr.set(finalPosition, StaticItems.productHomeListMap);
						}else{
							StaticItems.productListMapArr.add(StaticItems.productHomeListMap);
						}
						
						float totalPrice = 0;
						
						// Three cases follow: a cart that already holds this product is updated or
						// has it removed, a non-empty cart without it gets a new line, and an
						// empty cart gets its first line.
						if (StaticItems.productCartItems.size() > 0) {
							HashMap<String, String> map = new HashMap<String, String>();
							Boolean isAdded = false;
							
							for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
								map = StaticItems.productCartItems.get(i);
								
								// Cart lines are matched on AgentProductId, the same key used for
								// the prefill above.
								if(map.get("AgentProductId").toString().equalsIgnoreCase(StaticItems.productHomeListMap.get("AgentProductId"))){
									isAdded = true;
									try {
								    	  // Line total is price times quantity: "12.50" and "3"
								    	  // give 37.5. If either fails to parse, totalPrice stays
								    	  // 0, which the next check treats as a removal.
								    	  float price = Float.parseFloat(pPrice);   			
								          int qty = Integer.parseInt(Qtytxt); 			           
								          totalPrice = price * qty; 
									} catch (NumberFormatException nfe) {
										System.out.println("Could not parse " + nfe);
									}
									
									// A quantity of 0, or one that cannot be parsed, removes the
									// line and sets a removed-from-cart message.
									if (totalPrice == 0) {
										strEng = getResources().getString(
												R.string.product).toString()
												+ " "
												+ map.get("ProductName").toString()
												+ " "
												+ getResources().getString(
														R.string.remove_from_cart)
														.toString();
										strGuj = getResources().getString(
												R.string.product_guj).toString()
												+ " "
												+ map.get("ProductName").toString()
												+ " "
												+ getResources().getString(
														R.string.remove_from_cart_guj)
														.toString();
										// After this removal the loop goes on at the next index,
										// so the line that moves into slot i is not checked.
										StaticItems.productCartItems.remove(i);
									} else {
										Boolean updated = false;

										// A message is set only when the quantity really changed;
										// re-adding the same quantity updates silently with no
										// toast.
										if (!map.get("ProductQty").toString()
												.equalsIgnoreCase(Qtytxt)) {
											updated = true;
										}
										if (updated) {
											strEng = getResources().getString(
													R.string.product).toString()
													+ " "
													+ map.get("ProductName")
															.toString()
													+ " "
													+ getResources().getString(
															R.string.updated_in_cart)
															.toString();
											strGuj = getResources().getString(
													R.string.product_guj).toString()
													+ " "
													+ map.get("ProductName")
															.toString()
													+ " "
													+ getResources().getString(
															R.string.updated_in_cart_guj)
															.toString();
										}

										map.put("ProductQty", Qtytxt);

										
										// Locale.US makes the decimal separator a dot, which
										// Float.parseFloat needs when totals are summed later:
										// 37.5 becomes "37.50" whatever the device locale.
										String tPrice = String.format(Locale.US, "%.2f",totalPrice);

										map.put("ProductTotalPrice", tPrice);
										StaticItems.productCartItems.set(i, map);
									}// End else
								}// End if
							}// End for
							// No line matched, so a new one is built. An empty price or quantity
							// sets a message but leaves totalPrice at 0, so no line is added.
							if (!isAdded) {
								map = new HashMap<String, String>();

								try {
									// The checks run in order: missing price first, then missing
									// quantity, then parsing. A parse error sets the error-adding
									// message instead.
									if (pPrice.toString().length() == 0) {
										strEng = getResources().getString(
												R.string.enter_some_values_in_box)
												.toString();
										strGuj = getResources().getString(
												R.string.enter_some_values_in_box_guj)
												.toString();
									} else if (Qtytxt.toString().length() == 0) {
										strEng = getResources().getString(
												R.string.quantity_required)
												.toString();
										strGuj = getResources().getString(
												R.string.quantity_required_guj)
												.toString();
									} else {
										float price = Float.parseFloat(pPrice);
										int qty = Integer.parseInt(Qtytxt);
										totalPrice = price * qty;
									}
								} catch (NumberFormatException nfe) {
									System.out.println("Could not parse " + nfe);
									strEng = getResources().getString(
											R.string.error_adding_item_in_cart)
											.toString();
									strGuj = getResources().getString(
											R.string.error_adding_item_in_cart_guj)
											.toString();
								}// End try,catch
								// Adds only when the line total is non-zero. The new line copies
								// the fields that the review adapter and checkout read, including
								// ProductMinQty and the unit id and title.
								if (totalPrice != 0) {
									map.put("ProductId", pId);
									map.put("AgentProductId", StaticItems.productHomeListMap.get("AgentProductId"));
									map.put("ProductName", pName);
									map.put("ProductPrice", pPrice);
									map.put("ProductQty", Qtytxt);
									
									String tPrice = String.format(Locale.US, "%.2f",totalPrice);

									map.put("ProductTotalPrice", tPrice);
									map.put("ProductMinQty", minQty);
									map.put("MinUnitId", minQtyId);
									map.put("MinUnitTitle", minQtyTitle);
									map.put("ProductImage", pImage);
									strEng = getResources().getString(
											R.string.product).toString()
											+ " "
											+ map.get("ProductName").toString()
											+ " "
											+ getResources().getString(
													R.string.added_in_cart)
													.toString();
									strGuj = getResources().getString(
											R.string.product_guj).toString()
											+ " "
											+ map.get("ProductName").toString()
											+ " "
											+ getResources().getString(
													R.string.added_in_cart_guj)
													.toString();
									StaticItems.productCartItems.add(map);
								}

							}//end if isAddeed
						}// End if cart Item
						else {
							// With an empty cart a failed parse leaves no message, so nothing is
							// added and no toast appears; a good parse adds the first line with
							// the added-to-cart message.
							HashMap<String, String> map = new HashMap<String, String>();
							try {

								float price = Float.parseFloat(pPrice);
								int qty = Integer.parseInt(Qtytxt);
								totalPrice = price * qty;
							} catch (NumberFormatException nfe) {
								System.out.println("Could not parse " + nfe);
							}

							if (totalPrice != 0) {
								map.put("ProductId", pId);
								map.put("AgentProductId", StaticItems.productHomeListMap.get("AgentProductId"));
								map.put("ProductName", pName);
								map.put("ProductPrice", pPrice);
								map.put("ProductQty", Qtytxt);
		
								
								String tPrice = String.format(Locale.US, "%.2f",totalPrice);

								map.put("ProductTotalPrice", tPrice);
								map.put("ProductMinQty", minQty);
								map.put("MinUnitId", minQtyId);
								map.put("MinUnitTitle", minQtyTitle);
								map.put("ProductImage", pImage);
								strEng = getResources().getString(
										R.string.product).toString()
										+ " "
										+ map.get("ProductName").toString()
										+ " "
										+ getResources().getString(
												R.string.added_in_cart)
												.toString();
								strGuj = getResources().getString(
										R.string.product_guj).toString()
										+ " "
										+ map.get("ProductName").toString()
										+ " "
										+ getResources().getString(
												R.string.added_in_cart_guj)
												.toString();
								StaticItems.productCartItems.add(map);

							}

						}// End Else

						// The badge counts cart lines after the add, update or remove.
						String size = String.valueOf(StaticItems.productCartItems.size());
						noOfItems.setText(size);

						// A toast appears only when both language strings were set; a silent
						// update leaves them empty.
						if (!(strEng.toString().length() == 0)
								&& !(strGuj.toString().length() == 0)) {
							MyExtras.showToastMessage(HomeActivity.this, strEng,
									strGuj);
						}

					} catch (Exception e2) {
						// A failure before this point, such as a non-numeric quantity in the limit
						// check, ends the tap here, so the totals below are not recomputed.
						Log.e("Error Adding Item to cart", e2.toString());
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				try {
					// The same subtotal and shipping rules as the cart review dialog, repeated
					// here so StaticItems totals match the cart after every add.
					float total = 0;
					for (int i = 0; i < StaticItems.productCartItems.size(); i++) {
						HashMap<String, String> hm = StaticItems.productCartItems.get(i);
						try {
							total += Float.parseFloat(hm.get("ProductTotalPrice"));
						} catch (Exception e) {
							Log.d("Error Parsing - ", e.toString());
						}

					}					
					
					// Unlike the review dialog, orderFinalTotal is not set to the subtotal first;
					// it is assigned only after shipping is worked out.
					StaticItems.orderSubTotal = total;
					try {
						if (StaticItems.shopsOtherDetails.get("isShippingCost")
								.equalsIgnoreCase("1") && total > 0) {
							if (StaticItems.shopsOtherDetails
									.get("isFreeShippingOver")
									.equalsIgnoreCase("1")) {
								float shoppingOver = Float
										.parseFloat(StaticItems.shopsOtherDetails
												.get("freeShippingOver")
												.toString());
								if (total > shoppingOver) {
									StaticItems.orderShippingCost = 0;
								} else {
									StaticItems.orderShippingCost = Float
											.parseFloat(StaticItems.shopsOtherDetails
													.get("shippingCost")
													.toString());
								}
							} else {
								if (StaticItems.shopsOtherDetails.get("shippingCost")
										.toString().length() > 0)
									StaticItems.orderShippingCost = Float
											.parseFloat(StaticItems.shopsOtherDetails
													.get("shippingCost")
													.toString());
							}
						} else {
							StaticItems.orderShippingCost = 0;
						}

					} catch (Exception e) {
						Log.d("error in shipping cost", e.toString());
					}
					// An empty cart gives a final total of 0; otherwise, as in the review dialog,
					// subtotal plus shipping.
					if (StaticItems.orderSubTotal > 0)
						StaticItems.orderFinalTotal = StaticItems.orderSubTotal
								+ StaticItems.orderShippingCost;
					else
						StaticItems.orderFinalTotal = 0;
				} catch (Exception e) {
					Log.d("add to cart", e.toString());
				}
				
				try {
					// Called last, after the cart and totals are settled; any exception from a
					// missing focus view is caught and logged.
					hideSoftKeyboard(HomeActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				}
			});
			
			Log.i("de - ", StaticItems.productHomeListMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * The object registered with the WebView as HTMLOUT. The page calls it to hand its text back
	 * to the activity.
	 */
	class MyJavaScriptInterface
	{

	    private Context ctx;

	    MyJavaScriptInterface(Context ctx)
	    {
	        this.ctx = ctx;
	    }

	    /**
	     * The annotation makes this method callable from page JavaScript on Android 4.2 and later.
	     * The WebView calls it on its own background thread, not the UI thread.
	     */
	    @JavascriptInterface
	    public void showHTML(String html)
	    {
	    	// onTouch reads this value later on the UI thread to decide what product to look up.
	    	currentString = html;
	        Log.i("String Content", String.valueOf(html));
	    }
	}
	
	
	/**
	 * Runs one named SOAP operation off the main thread. passValues[0] picks the operation, and
	 * any further slots are its arguments. The loading dialog covers the call, and onPostExecute
	 * routes on the same name.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Stays false unless the chosen operation returns true. It is false when there is no
		 * network, the name matches nothing, or an exception is thrown.
		 */
		boolean ResponseResult = false;
		ArrayList<String> passValues = new ArrayList<String>();

		public MyTask(ArrayList<String> method) {
			passValues = method;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the one shared dialog, which blocks input because it is not cancelable.
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Checked again here, since some callers, such as MyOrder and Referrals, start the
				// task without checking the network first.
				if(!MyExtras.isNetworkConnected(HomeActivity.this)){

					ResponseResult = false;
				}
				else{

					// Names are compared without case and dispatched to the method with the
					// matching SOAP call. An unknown name leaves ResponseResult false.
					if(passValues.get(0).equalsIgnoreCase("getCategoryByDetail")){
						ResponseResult = getCategoryByDetails(passValues);
					}else if (passValues.get(0).equalsIgnoreCase("getMyOrders")) {
						ResponseResult = getMyOrdersList();
					}else if (passValues.get(0).equalsIgnoreCase("getHomeProduct")) {
						ResponseResult = GetHomeProduct(passValues);
					}else if (passValues.get(0).equalsIgnoreCase("getPromoOnShare")) {
						ResponseResult = GetPromoOnShare(passValues);
					}else if (passValues.get(0).equalsIgnoreCase("getPromoOnShare")) {
						ResponseResult = GetPromoOnShare(passValues);
					}else if (passValues.get(0).equalsIgnoreCase("getReferralImages")) {
						ResponseResult = GetReferralImages(passValues);
					}
				}

			}catch(Exception ex){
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
			// Runs on the UI thread. The dialog is dismissed first in every case.
			progress.dismiss();

			// Any false result, whatever its cause, shows the internet-not-available alert.
			if(!ResponseResult){
				MyExtras.showAlertDialog(HomeActivity.this, getResources().getString(R.string.internet_is_not_available).toString(), getResources().getString(R.string.internet_is_not_available_guj).toString());				
			}
			else{
				if(passValues.get(0).equalsIgnoreCase("getCategoryByDetail")){
					if(StaticItems.productCategory.size() > 0){
						Intent intent = new Intent(getApplicationContext(), MainCategories.class);
						startActivity(intent);
					}
					else{
						MyExtras.showToastMessage(
								HomeActivity.this,
								getResources().getString(
										R.string.no_products_found)
										.toString(),
										getResources().getString(
												R.string.no_products_found_guj)
												.toString());
					}
					
				}else if (passValues.get(0).equalsIgnoreCase("getMyOrders")) {
					if(StaticItems.myOrderListArr.size() > 0){
						Intent intent = new Intent(getApplicationContext(), MyOrders.class);
						startActivity(intent);
					}
					else{
						MyExtras.showToastMessage(HomeActivity.this, getResources().getString(R.string.no_order_found).toString(), getResources().getString(R.string.no_order_found_guj).toString());
					}
					
				}else if (passValues.get(0).equalsIgnoreCase("getHomeProduct")) {
					// Fills the product popup that onTouch already showed.
					getHomeProd_callback();
				}else if (passValues.get(0).equalsIgnoreCase("getPromoOnShare")) {
					// Records that the share promo was received before opening DisplayPromoHTML
					// with the HTML stored by GetPromoOnShare.
					StaticItems.fb_shared_already = true;
					
					Intent intent = new Intent(HomeActivity.this,DisplayPromoHTML.class);
					intent.putExtra("html", StaticItems.fb_html_to_show.toString());
					startActivity(intent);
					
				}else if (passValues.get(0).equalsIgnoreCase("getReferralImages")) {

					Intent intent = new Intent(HomeActivity.this,FullScreenViewActivity.class);
					startActivity(intent);
					
				}

			}

			super.onPostExecute(result);
		}

	}
	
}

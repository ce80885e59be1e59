/*
 * Shows a centred, borderless pop-up with an image loaded from StaticItems.fb_share_on_start_url,
 * and lets the user share a Facebook feed post to receive a promo. Network work runs in MyTask,
 * and the first list entry names the job: the image load at creation, or the promo lookup after a
 * post is published. The share path runs from the share button, through LoginActivity when no user
 * id is set, to a Facebook login, then publishFeed, the GetPromoOnShare web call and finally
 * DisplayPromoHTML. State is shared through StaticItems fields, and mSimpleFacebook is assigned
 * only in onResume.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.fb.SimpleFacebook;
import org.talbevo.freshclub.fb.SimpleFacebook.OnLogoutListener;
import org.talbevo.freshclub.fb.SimpleFacebook.OnPublishListener;
import org.talbevo.freshclub.fb.entities.Feed;

public class DisplayAds extends Activity {
	
	/**
	 * Written by loadImage on MyTask's background thread and read only in onPostExecute on the UI
	 * thread, after the load has finished.
	 */
	Bitmap bmp;
	ImageView imgView;
	ImageView imgClose;
	TextView tvTitle, tvMessage;
	LinearLayout fb_share_ly;
	Button btnOk;
	/**
	 * Blocking dialog shown for the whole run of each MyTask. It is separate from mProgress, which
	 * covers only the Facebook publish step.
	 */
	ProgressDialog progress;
	protected static final String TAG = DisplayAds.class.getName();
	private ProgressDialog mProgress;
	private SimpleFacebook mSimpleFacebook;
	TextView mTextStatus;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.gravity = Gravity.CENTER;
		win.setAttributes(wlp);
		setContentView(R.layout.dispaly_ads);
		// Sizing the window to its content and giving it a transparent background makes the
		// activity float as a dialog over the caller.
		win.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		// Not cancelable, so the user cannot dismiss it while a task is still running.
		progress.setCancelable(false);
		
		imgView = (ImageView)findViewById(R.id.disp_ads_image_layout);
		imgClose = (ImageView)findViewById(R.id.disp_ads_share_fb_cross);
		
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Starts the image download. MyTask.onPostExecute puts the bitmap in imgView, or shows the
		// no-internet alert if the load failed.
		try {
			
			ArrayList<String> passValues = new ArrayList<String>();
			passValues.add("getImageFromUrl");
			MyTask myTask = new MyTask(passValues);
			myTask.execute();			
		} catch(Exception e) {
			e.printStackTrace();			
		}
		
		// The screen size is only logged and plays no part in the layout.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		Log.i("Height X Width ", height + " X " + width);

				
		mTextStatus = (TextView)findViewById(R.id.disp_ads_text_status);
		fb_share_ly = (LinearLayout)findViewById(R.id.disp_ads_fb_btn_share);
		fb_share_ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With UserId equal to the empty literal, LoginActivity is opened with request
				// code 321, and its result is handled in onActivityResult. Otherwise the Facebook
				// login starts, and mOnLoginListener publishes the feed.
				if(StaticItems.UserId == "")
				{
					Intent i = new Intent(DisplayAds.this, LoginActivity.class);
					i.putExtra("toast", "Please Login First To Share On Facebook");
					i.putExtra("share", "share");
					startActivityForResult(i, 321);
				}
				else
				{
					mSimpleFacebook.login(mOnLoginListener);
				}
			}
		});
		
		// Resolves the default home-screen activity only to log its package. If nothing resolves,
		// res is null and the dereference ends in the catch.
		try{
			Log.i("package name - ", this.getApplicationContext().getPackageName().toString());
			final Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			final ResolveInfo res = this.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			Log.i("Pg name ", res.activityInfo.packageName.toString());
		}catch(Exception e){
			e.printStackTrace();
		}
						
		
		Log.i("Img Url", StaticItems.fb_share_on_start_url.toString());
	}
	
	
	/**
	 * Runs on MyTask's background thread. Any failure, such as a bad URL or a connection error,
	 * returns false and leaves bmp unchanged. A stream that does not decode as an image yields a
	 * null bitmap while still returning true.
	 */
	private boolean loadImage() {
		
		try{
			Log.i("Img Url", StaticItems.fb_share_on_start_url.toString());
			
			URL aURL = new URL(StaticItems.fb_share_on_start_url.toString());
			URLConnection conn = aURL.openConnection();
			InputStream is = conn.getInputStream();
			bmp = BitmapFactory.decodeStream(is);
			is.close();
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * SimpleFacebook reports login progress here. Only a successful login goes further, by
	 * publishing the feed. Failures are only logged, and refused permissions show a toast.
	 */
	private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener()
	{

		@Override
		public void onFail(String reason)
		{
			Log.w(TAG, "Failed to login");
		}

		@Override
		public void onException(Throwable throwable)
		{
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onThinking()
		{
		}

		@Override
		public void onLogin()
		{
			// call feed publishing example
			publishFeed();
		}

		@Override
		public void onNotAcceptingPermissions()
		{
			toast("You didn't accept read permissions");
		}
	};


	/**
	 * Builds the post and publishes it. The listener shows mProgress while publishing and hides it
	 * on every outcome. On completion it passes the Facebook response string to a getPromoOnShare
	 * task as entry 1.
	 */
	private void publishFeed()
	{	
		OnPublishListener onPublishListener = new SimpleFacebook.OnPublishListener() {

			@Override
			public void onFail(String reason)
			{
				hideDialog();

				Log.w(TAG, "Failed to publish");
			}

			@Override
			public void onException(Throwable throwable)
			{
				hideDialog();

				Log.e(TAG, "Bad thing happened", throwable);
			}

			@Override
			public void onThinking()
			{
				// show progress bar or something to the user while publishing
				
				showDialog();
			}

			@Override
			public void onComplete(String response)
			{
				
				hideDialog();
				
				ArrayList<String> passValues = new ArrayList<String>();
				passValues.add("getPromoOnShare");
				passValues.add(response);
				MyTask myTask = new MyTask(passValues);
				myTask.execute();
			}
		};

		// build feed
		Feed feed;
		
		// If any of the six StaticItems feed fields is empty, the built-in name, caption,
		// description, picture and link replace all five, while the message still comes from
		// fb_message. For example, an empty fb_link alone swaps in all five defaults.
		if(StaticItems.fb_message.toString().equals("") || StaticItems.fb_name.toString().equals("") || StaticItems.fb_caption.toString().equals("")
				|| StaticItems.fb_description.toString().equals("") || StaticItems.fb_picture.toString().equals("") || StaticItems.fb_link.toString().equals("")) {
			
			feed = new Feed.Builder()
			.setMessage(StaticItems.fb_message.toString())
			.setName("GreenBasket")
			.setCaption("GreenBasket, Online Grocery Store")
			.setDescription("Gujarat's initial premium Online Grocery Store where one could realize all the things related to Vegetables, Fruits, Grocery & Staples, Drinks, Beverages, Dry Fruits and Lots more.")
			.setPicture("http://www.greenbasket.example/viewlogo.jpg")
			.setLink("http://www.greenbasket.example/")
			.build();
		} else {
		
			feed = new Feed.Builder()
			.setMessage(StaticItems.fb_message.toString())
			.setName(StaticItems.fb_name.toString())
			.setCaption(StaticItems.fb_caption.toString())
			.setDescription(StaticItems.fb_description.toString())
			.setPicture(StaticItems.fb_picture.toString())
			.setLink(StaticItems.fb_link.toString())
			.build();
		}
		// publish in user's feed
		mSimpleFacebook.publish(feed, onPublishListener);
	}

	
	/**
	 * Request 321 returns from the LoginActivity opened by the share button, and only RESULT_OK is
	 * acted on. All other request codes, including request 1, are forwarded to mSimpleFacebook.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		
		if(requestCode == 321)			
		{
			if(resultCode == RESULT_OK)
			{
				Log.i("IN Result Activity", "yes");
				
				if(StaticItems.UserId == "")
				{
					Intent i = new Intent(DisplayAds.this, LoginActivity.class);
					i.putExtra("toast", "Please Login First To Share On Facebook");
					i.putExtra("share", "share");
					// Uses request code 1, so this second login's result reaches the
					// mSimpleFacebook branch below rather than this one.
					startActivityForResult(i, 1);
				}
				else
				{
					// A user already marked as shared sees the fb_can_not_share_again HTML instead
					// of a new login.
					if(!StaticItems.fb_shared_already) {
						mSimpleFacebook.login(mOnLoginListener);
					}
					else {
						Intent getHTMLAgain = new Intent(DisplayAds.this,DisplayPromoHTML.class);
						getHTMLAgain.putExtra("html", StaticItems.fb_can_not_share_again.toString());
						startActivity(getHTMLAgain);
					}
				}
			}
		}
		else
		{
			mSimpleFacebook.onActivityResult(DisplayAds.this, requestCode, resultCode, data);
		}
		// data can be null, in which case toString throws. The exception is swallowed after the
		// two codes have been logged.
		try{
			Log.i("code - ", ""+requestCode);
			Log.i("code - ", ""+resultCode + "'");
			Log.i("code - ", ""+data.toString());
		}catch(Exception e){
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * passValues.get(0) picks the job, either getImageFromUrl or getPromoOnShare, compared
	 * ignoring case. For getPromoOnShare, get(1) holds the Facebook response. ResponseResult stays
	 * false when the network is down, when the name matches neither job, or when the job throws.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void>{
		boolean ResponseResult = false;
		ArrayList<String> passValues = new ArrayList<String>();
		
		public MyTask(ArrayList<String> method){
			this.passValues = method;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				
				if(MyExtras.isNetworkConnected(DisplayAds.this) == false)
				{
					ResponseResult = false;
				}
				else
				{
					if(this.passValues.get(0).equalsIgnoreCase("getPromoOnShare"))
					{
						ResponseResult = GetPromoOnShare(this.passValues);
					}					
					else if(this.passValues.get(0).equalsIgnoreCase("getImageFromUrl"))
					{
						ResponseResult = loadImage();
					}
				}										
				
			}catch(Exception e){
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
			// Every false result, whatever its cause, shows the same alert built from the two
			// internet_is_not_available strings.
			if(ResponseResult == false)
			{
				MyExtras.showAlertDialog(DisplayAds.this, getResources().getString(R.string.internet_is_not_available).toString(),
										getResources().getString(R.string.internet_is_not_available_guj).toString());
			}
			else
			{				
				if(this.passValues.get(0).equalsIgnoreCase("getPromoOnShare"))
				{
					// Marks the share as used, so a later share attempt in onActivityResult opens
					// the cannot-share-again page instead. The activity is finished before the
					// logout, and the logout listener calls finish again.
					StaticItems.fb_shared_already = true;
					
					Intent getHTML = new Intent(DisplayAds.this,DisplayPromoHTML.class);
					getHTML.putExtra("html", StaticItems.fb_html_to_show.toString());
					startActivity(getHTML);				
					finish();
					
					mSimpleFacebook.logout(mOnLogoutListener);
				}
				else if(this.passValues.get(0).equalsIgnoreCase("getImageFromUrl"))
				{
					imgView.setImageBitmap(bmp);
					imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
			super.onPostExecute(result);			
		}
	}
	

	/*
	 * Asks the share web service for the promo of a published Facebook post
	 */
	private Boolean GetPromoOnShare(ArrayList<String> passValues)
	{
		// Sends UserId and the Facebook response, as FBResId, to the GetPromoOnShare SOAP
		// operation at StaticItems.URL. HtmlToDisp and PromoCode are stored in StaticItems before
		// the reply is judged, so an invalid reply still writes them. If a property is missing,
		// the call throws and the method returns false.
		boolean result = false;
		final String NAMESPACE = "http://tempuri.org/";
		final String SOAP_ACTION = "http://tempuri.org/#GetPromoOnShare";
		final String METHOD_NAME = "GetPromoOnShare";
		
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = false;
		request.addProperty("UserId", StaticItems.UserId + "");
		request.addProperty("FBResId", passValues.get(1).toString());

		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		try
		{
			// Turns off HTTP keep-alive for the whole process before the call, so each request
			// opens a new connection.
			System.setProperty("http.keepAlive", "false");
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapObject response = (SoapObject) envelope.getResponse();
			StaticItems.fb_html_to_show = response.getProperty("HtmlToDisp").toString();
			StaticItems.fb_promo_code = response.getProperty("PromoCode").toString();
			// Any reply whose string form is not invalid, ignoring case, counts as success.
			if (response.toString().equalsIgnoreCase("invalid"))
			{
				result = false;
			}
			else
			{
				result = true;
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

	private void toast(String message)
	{
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
    protected void onResume() {
        // Fetched again on every resume, and all other Facebook calls use whatever was last
        // assigned here.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        mTextStatus.setText(StaticItems.ShareCount);
        super.onResume();
    };
    
    private void showDialog()
	{
		// Indeterminate dialog for the publish step. hideDialog dismisses whichever dialog this
		// last created.
		mProgress = ProgressDialog.show(this, "Thinking", "Waiting for Facebook", true);
	}

	private void hideDialog()
	{
		mProgress.dismiss();
	}
	
	/**
	 * Used for the logout that follows a received promo. Only onLogout acts, by finishing the
	 * activity.
	 */
	private OnLogoutListener mOnLogoutListener = new OnLogoutListener()
	{
		@Override
		public void onFail(String reason)
		{
			Log.w(TAG, "Failed to login");
		}

		@Override
		public void onException(Throwable throwable)
		{
			Log.e(TAG, "Bad thing happened", throwable);
		}

		@Override
		public void onThinking()
		{
		}

		@Override
		public void onLogout()
		{
			finish();
		}
	};
}

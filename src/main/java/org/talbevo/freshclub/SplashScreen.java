/*
 * Runs the app's launch screen. It prepares the local SQLite tables, derives a device identifier
 * and the service URL, then drives a chain of background tasks before opening HomeActivity.
 * onCreate sets up the database and identifier and calls initControls, which resets shared
 * StaticItems values, starts a MyTask that checks the server with a HEAD request, and then either
 * reuses a stored language or asks for one. Choosing a language calls loadCity, whose MyTask
 * fetches cities, delivery slots, zones and, when a user id is stored, the login profile over
 * SOAP. When that task succeeds it queues a final task for shop details, after which HomeActivity
 * starts. All tasks share the softwareExist field, so the server check must finish before the
 * later tasks read it.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.database.AnalysisDatabase;

public class SplashScreen extends Activity {
	
	private long ms=0;
	private long splashTime=2000;
	private boolean splashActive=true;
	private boolean paused=false;
	
	ProgressBar progress;
	
	/**
	 * Preference file holding the stored city and zone and an optional URL override, all read in
	 * initControls.
	 */
	String PREFS_NAME = "FreshClubLoginPrefs";
	/**
	 * Preference file holding the chosen language index under the key Language; when that key is
	 * absent, initControls shows the chooser dialog.
	 */
	String PREFS_NAME_LNG = "FreshClubAppLang";
	
	/**
	 * Overwritten by extractResponseAgainStart with the tail of the string it is given.
	 */
	String password ="1";
	
	/**
	 * Cancelled in onDestroy when it holds a task.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	
	/**
	 * Set by the SoftwareExist task and read by later MyTask runs; the loadCity and
	 * getOtherDetails branches do nothing while it is false.
	 */
	boolean softwareExist = false;
	
	TextView lblMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splash_screen);
		
		try{
			
			// The database is prepared first so loadData can fill StaticItems.UserId before a
			// loadCity task tests it.
			loaddbData();
			TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			
			try {
				final String tmDevice, tmSerial, androidId;
			    // Concatenating with an empty string turns a null result into the text null, so
			    // hashCode below is never called on null.
			    tmDevice = "" + tm.getDeviceId();
			    tmSerial = "" + tm.getSimSerialNumber();
			    androidId = "" + Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
	
			    // The UUID's high 64 bits come from the Android id hash. The low bits come from
			    // the device id hash shifted into the top half, OR'ed with the SIM serial hash.
			    // Equal inputs give the same id on each launch, and getOtherDetails and getLogin
			    // send it as UniqueId.
			    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			    StaticItems.unique_device_id = deviceUuid.toString();
				} catch (Exception e) {
					// A failure here leaves StaticItems.unique_device_id as it was.
					e.printStackTrace();
					
				}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		progress = (ProgressBar) findViewById( R.id.progressBar1 );
		initControls();
		
	}
	
	/**
	 * Builds the default service URL by passing a fixed string with a 15-character password tail
	 * through extractResponseAgainStart. It then resets shared selection state, starts the server
	 * check task, and either continues with a saved language or blocks on the chooser dialog.
	 */
	private void initControls(){
		//Get URL from encryption
				String url = extractResponseAgainStart("2C5865053E732C124E55694F65187034614C01616A447C50353A65751976324572102B1F76500A0A2A4C653062326B50016F25597B100C0071794E2A7102611D74271922623T12715",15);
				
				// Mode 0 is MODE_PRIVATE. City and zone ids default to 1 and 9 and are replaced
				// only when all four stored keys (City, Zone, CityId and ZoneId) are non-empty, so
				// a half-saved selection falls back to the defaults.
				SharedPreferences login_settings = getSharedPreferences(PREFS_NAME, 0);
				StaticItems.CityId = "1";
				StaticItems.ZoneId = "9";
				
				if(login_settings.getString("City", "").toString().length()!=0 &&
						login_settings.getString("Zone", "").toString().length()!=0 &&
						login_settings.getString("CityId", "").toString().length()!=0 &&
						login_settings.getString("ZoneId", "").toString().length()!=0){
					
					StaticItems.CityId = login_settings.getString("CityId", "").toString();
					StaticItems.ZoneId = login_settings.getString("ZoneId", "").toString();
				}				
				
				// A URL saved under the key URL overrides the decrypted default. With none stored,
				// the decrypted value is used, which is null if decryption threw.
				StaticItems.URL = login_settings.getString("URL", url);
				// Clears the delivery slot selection so a previous session's choice is not carried
				// into this launch.
				StaticItems.DateTime = "";
				StaticItems.DispDateTime = "";
				StaticItems.DateTimeMapArr.clear();
				StaticItems.TimeId = "";
				StaticItems.TimeRange = "";
								
				// Uses the same four-slot layout as loadCity: method name, zone flag, city id and
				// language. Only slot 0 is read for the SoftwareExist step.
				ArrayList<String> params = new ArrayList<String>();
				params.add("SoftwareExist");
				params.add("no");
				params.add("0");
				params.add(String.valueOf(Language_Setting.CURRENT_LANGUAGE));
				// Queued before any loadCity task. With AsyncTask's serial default executor it
				// finishes first, so softwareExist is already set when the next task reads it.
				new MyTask(params).execute();
						
				/* Languages */		
				SharedPreferences lngSetting = getSharedPreferences(PREFS_NAME_LNG, MODE_PRIVATE);
				// -1 marks that no language was ever saved; 0 is English and 1 is Gujarati,
				// matching the two buttons below.
				if (lngSetting.getInt("Language", -1) != -1)
				{					
					Language_Setting.CURRENT_LANGUAGE = lngSetting.getInt("Language",0);				
					loadCity();			
				}

				else
				{					

					Typeface englishFont = Typeface.createFromAsset(getAssets(), "OpenSans.ttf");
					Typeface gujaratiFont = Typeface.createFromAsset(getAssets(), "Saumil_guj2.ttf");
					
					// The SoftwareExist params captured the language before this assignment, but
					// that branch never reads it.
					Language_Setting.CURRENT_LANGUAGE = 0;
					//Show dialog
					final Dialog dialog = new Dialog(SplashScreen.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Window win = dialog.getWindow();
					WindowManager.LayoutParams wlp = win.getAttributes();
					wlp.gravity = Gravity.CENTER;
					win.setAttributes(wlp);
					dialog.setContentView(R.layout.choose_language);
					// The dialog is not cancelable and only the two buttons dismiss it, so the
					// splash flow waits here; loadCity runs only from a button press.
					dialog.setCancelable(false);
					win.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
					win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

					
					TextView tvHdrLang = (TextView) dialog.findViewById(R.id.choose_dialog_txt_header);
					tvHdrLang.setTypeface(englishFont);
					TextView tvSelLang = (TextView) dialog.findViewById(R.id.choose_dialog_txt_sel_lang);
					tvSelLang.setTypeface(englishFont);
					
					Button engButton = (Button)dialog.findViewById(R.id.choose_lng_eng);
					engButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {

							try {
								SharedPreferences prefs =
									    SplashScreen.this.getSharedPreferences(PREFS_NAME_LNG, MODE_PRIVATE);
							     SharedPreferences.Editor editor = prefs.edit();
							     // commit writes synchronously, so the next launch skips the
							     // dialog even if the app stops right after.
							     editor.putInt("Language", 0);
							     editor.commit();
							     Language_Setting.CURRENT_LANGUAGE = 0;
									// Called after CURRENT_LANGUAGE is set, so both the list built
									// by loadCity and getAllCity use the new value.
									loadCity();							     
							} catch (Exception e) {
								Log.e("Language Error", e.toString());
							}
						
						     // Dismissed even if saving failed, in which case no loadCity task is
						     // running.
						     dialog.dismiss();
						}
					});
					engButton.setTypeface(englishFont);
					
					Button gujButton = (Button)dialog.findViewById(R.id.choose_lng_guj);
					gujButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							try {
								SharedPreferences prefs =
									    SplashScreen.this.getSharedPreferences(PREFS_NAME_LNG, MODE_PRIVATE);
							     SharedPreferences.Editor editor = prefs.edit();
							     // Same steps as the English handler, but stores 1.
							     editor.putInt("Language", 1);
							     Language_Setting.CURRENT_LANGUAGE = 1;
							     editor.commit();					
									loadCity();		     

							} catch (Exception e) {
								Log.e("Language Error", e.toString());
							}
						
						     dialog.dismiss();
						}
					});
					gujButton.setTypeface(gujaratiFont);
					
					dialog.show();

				}
	}
	
	/**
	 * Builds the four-slot list read by MyTask: loadCity, then loadCityZone or no, then the city
	 * id or 0, then the language. getZoneByCity reads slot 2 and getDateTime reads slot 3. For
	 * example, with CityId 1 and English the list is loadCity, loadCityZone, 1, 0.
	 */
	private void loadCity(){
		ArrayList<String> params = new ArrayList<String>();
		params.add("loadCity");
				
		if(StaticItems.CityId.toString().trim().length()!=0){
			params.add("loadCityZone");
			params.add(StaticItems.CityId.toString());
		}else{
			params.add("no");
			params.add("0");
		}
		params.add(String.valueOf(Language_Setting.CURRENT_LANGUAGE));
		new MyTask(params).execute();

	}
	
	
	/**
	 * Creates or upgrades the tables, then loads the stored user. Any failure is swallowed, so the
	 * splash continues without a user id.
	 */
	private void loaddbData() {

		try {
			CreateTables();

			loadData();
		} catch (Exception ex){
			ex.getLocalizedMessage();
		}
	}
	
	/**
	 * Receives the push broadcast registered in registerGCM. It reads the message extra, then
	 * acquires and at once releases a wake lock through WakeLocker.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("message");
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.release();
		}
	};
	
	/**
	 * Runs on the MyTask worker thread. It checks device and manifest support, registers the
	 * broadcast receiver, then sets MyExtras.gcmId. With no stored id it requests registration and
	 * reads the id back. With a stored id it keeps it and, when the server has not recorded it,
	 * sends it through ServerUtilities.register. An exception thrown here ends the loadCity
	 * branch, skipping the data loads after it.
	 */
	private void registerGCM(){
		GCMRegistrar.checkDevice(getBaseContext());
		GCMRegistrar.checkManifest(getBaseContext());
		
		// onDestroy unregisters this receiver; its try/catch covers the case where this line never
		// ran.
		registerReceiver(mHandleMessageReceiver, new IntentFilter("com.androidhive.pushnotifications.DISPLAY_MESSAGE"));
		final String regId = GCMRegistrar.getRegistrationId(SplashScreen.this);
		
		// An empty string means no registration id is stored yet.
		if (regId.equals("")) {
			
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			//gcmId
			MyExtras.gcmId = GCMRegistrar.getRegistrationId(SplashScreen.this);
			Log.i("Reg Id blank ", MyExtras.gcmId.toString());
			
		} else {
			 if (GCMRegistrar.isRegisteredOnServer(SplashScreen.this)) {
				 //gcmId
					MyExtras.gcmId = String.valueOf(regId);
					Log.i("Reg Id found register on server", MyExtras.gcmId.toString());
			 } else {
			//gcmId
				MyExtras.gcmId = String.valueOf(regId);
				ServerUtilities.register(this, regId);
				Log.i("Reg Id found not register", MyExtras.gcmId.toString());
			}
		}
	
		
	}
	
	/**
	 * Creates both tables with their current columns if they are absent, then upgradeTable
	 * migrates older copies that lack a newer column. Freshly created tables pass straight through
	 * the upgrade checks.
	 */
	private void CreateTables(){
		AnalysisDatabase db = new AnalysisDatabase(SplashScreen.this);
		String sql = "CREATE TABLE IF NOT EXISTS Notification_List("
				+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "Message TEXT, Recieved_Time TEXT )";
		db.createTable(sql);

		sql = "CREATE TABLE IF NOT EXISTS UserTable("
				+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "UserId TEXT, UserName TEXT,  UserEmail TEXT )";
		db.createTable(sql);
		
		upgradeTable();
		
	}
	
	private void upgradeTable(){
		AnalysisDatabase db = new AnalysisDatabase(SplashScreen.this);
		String sql = "";
		
		//Notification List
		ArrayList<ContentValues> tblValuesRows = db.SelectData("PRAGMA table_info(Notification_List)");
		Boolean receivedTimeExist = false;
		
		// Case-insensitive match on the exact spelling Recieved_Time used in the CREATE
		// statements.
		for (int i = 0; i < tblValuesRows.size(); i++) {
			if(tblValuesRows.get(i).getAsString("name").toString().equalsIgnoreCase("Recieved_Time")){
				receivedTimeExist = true;
			}
		}
		
		
		try {
			//If columns not found
			if(!receivedTimeExist){
				// Renaming first frees the original name, so the CREATE IF NOT EXISTS below builds
				// the new schema under it.
				sql = "ALTER TABLE Notification_List RENAME TO tmp_NotificationList";
				db.createTable(sql);

				sql = "CREATE TABLE IF NOT EXISTS Notification_List("
						+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "Message TEXT, Recieved_Time TEXT )";
				db.createTable(sql);
				
				// Only Id and Message exist in the old table, so Recieved_Time stays null for
				// migrated rows.
				sql = "INSERT INTO Notification_List(Id, Message) "
						+ "SELECT Id, Message FROM tmp_NotificationList";				
				db.createTable(sql);
				
				sql = "DROP TABLE IF EXISTS 'tmp_NotificationList'";
				db.createTable(sql);	
			}
			else
			{
				Log.i("Recieved Time - " , "exist");
			}	
			
		} catch (Exception e) {
		    e.printStackTrace();
			
		}
		
		//UserTable
		ArrayList<ContentValues> tblValUser = db.SelectData("PRAGMA table_info(UserTable)");
		Boolean userFieldExist = false;
		
		for (int i = 0; i < tblValUser.size(); i++) {
			// The presence of UserEmail decides whether UserTable needs migrating.
			if(tblValUser.get(i).getAsString("name").toString().equalsIgnoreCase("UserEmail")){
				userFieldExist = true;
			}
		}
		
		try {
			//If columns not found
			if(!userFieldExist){
				sql = "ALTER TABLE UserTable RENAME TO tmp_UserTable";
				db.createTable(sql);

				sql = "CREATE TABLE IF NOT EXISTS UserTable("
						+ "Id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "UserId TEXT, UserName TEXT,  UserEmail TEXT )";
				db.createTable(sql);
				
				// Copied rows keep Id, UserId and UserName, and their UserEmail is null. loadData
				// then treats such a row as not logged in, through the exception that null raises.
				sql = "INSERT INTO UserTable(Id, UserId, UserName) "
						+ "SELECT Id, UserId, UserName FROM tmp_UserTable";				
				db.createTable(sql);
				
				sql = "DROP TABLE IF EXISTS 'tmp_UserTable'";
				db.createTable(sql);	
			}
			else
			{
				Log.i("Email - " , "exist");
			}	
			
		} catch (Exception e) {
		    e.printStackTrace();
			
		}
		
	}
	
	
	/**
	 * Reads the newest UserTable row (highest Id). It sets StaticItems.UserId only when UserId is
	 * non-null and UserEmail is non-empty. A null UserEmail throws inside the loop and is logged,
	 * which also leaves UserId unset. MyTask later calls getLogin only when UserId is non-empty.
	 */
	private void loadData(){

		 try {
			 AnalysisDatabase db = new AnalysisDatabase(getApplicationContext());
		     ArrayList<ContentValues> tblValues=db.SelectData("Select * from UserTable WHERE Id Order By Id DESC LIMIT 1");
		     
		     try {
		     for(int i=0;i<tblValues.size();i++){
		    	 
		    	 if(tblValues.get(i).getAsString("UserId") == null ||
		    			 tblValues.get(i).getAsString("UserEmail").toString().length() == 0){
		    		 Log.e("Error","uesr Not logged in");
		    	 }
		    	 else
		    	 {
		    		StaticItems.UserId = tblValues.get(i).getAsString("UserId").toString();		    	 
		    	 }
		    	 
		     }
		     
		     } catch (Exception e) {
		    	 Log.e("Error", e.toString());
			}
		
		 }
		 catch (Exception ex){
			 ex.printStackTrace();
		 }
	
						
	}
	
	
	/**
	 * One background step, selected by slot 0 of passValues: SoftwareExist, loadCity or
	 * getOtherDetails. doInBackground runs the network calls off the UI thread and sets
	 * ResponseResult; onPostExecute then shows a dialog or queues the next step.
	 */
	class MyTask extends AsyncTask<Void, Integer, Void> {
		
		/**
		 * Ends false only when the network check fails or an exception escapes doInBackground.
		 */
		boolean ResponseResult = false;
		ArrayList<String> passValues = new ArrayList<String>();
		public MyTask(ArrayList<String> method){
			
			passValues = method;
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {

			try {
				
				// Without a connection no request is made, and onPostExecute shows the no-internet
				// dialog.
				if(!MyExtras.isNetworkConnected(SplashScreen.this)){
					ResponseResult = false;
				}else{
					Log.i("pass value", passValues.get(0).toString());					
				
					if(passValues.get(0).equalsIgnoreCase("SoftwareExist")){
						
						// exists sends a HEAD request; only an HTTP 200 answer sets softwareExist
						// to true.
						softwareExist = exists(StaticItems.URL);
						
					}else if(passValues.get(0).equalsIgnoreCase("loadCity") && softwareExist == true){
						// Order matters: registerGCM may throw out of this branch before any data
						// loads. getAllCity and getDateTime fill StaticItems lists, and zones are
						// fetched only when slot 1 is loadCityZone. The boolean results of these
						// calls are not checked here.
						Log.e("Called : ", "Regi");
						//Register gcm
						registerGCM();
						
						Log.e("Called : ", "All CIty");
						getAllCity();
						Log.e("Called : ", "All DtTime");
						getDateTime(passValues);
						
						if(passValues.get(1).equalsIgnoreCase("loadCityZone")){
							getZoneByCity(passValues);
						}
						
						// getLogin runs only when loadData found a stored user or an earlier step
						// set UserId.
						if(StaticItems.UserId.toString().length() !=0){
							//If Already have user login then get Data info
							getLogin();
						}
					
					}else if(passValues.get(0).equalsIgnoreCase("getOtherDetails") && softwareExist == true){
						ResponseResult = getOtherDetails();
					}
					// Set to true after every branch, including when softwareExist is false or
					// getOtherDetails returned false. So only a missing network or an exception
					// leads to the no-internet dialog.
					ResponseResult = true;
				}
			
			} catch (Exception e) {
				// An exception thrown before the assignment above leaves ResponseResult false.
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

			// Shown for no connection or for any exception. OK still opens HomeActivity and
			// finishes the splash, so the app continues without the loaded data.
			if (ResponseResult == false) {
				
				AlertDialog.Builder alert = new AlertDialog.Builder(
						SplashScreen.this);
				alert.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										getApplicationContext(),
										HomeActivity.class);
								startActivity(intent);
								
								overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
								
								finish();
								
								
							}
						});
				alert.setMessage("Internet is not Available");
				alert.setCancelable(false);
				alert.create().show();
				
			} else {
				// A completed loadCity step queues the getOtherDetails step; HomeActivity opens
				// only after that step finishes.
				if(passValues.get(0).equalsIgnoreCase("loadCity") && softwareExist == true)
				{
					ArrayList<String> strGetDisc = new ArrayList<String>();
					strGetDisc.add("getOtherDetails");
					new MyTask(strGetDisc).execute();
					
				}else if(passValues.get(0).equalsIgnoreCase("SoftwareExist")){
					
					// A server that does not answer HEAD with 200 is treated as an expired build,
					// and OK closes the splash without opening HomeActivity. When softwareExist is
					// true nothing happens here, because the loadCity task drives the flow.
					if(softwareExist == false){
						
						AlertDialog.Builder alert = new AlertDialog.Builder(
								SplashScreen.this);
						alert.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
										
										
									}
								});
						alert.setMessage("Please Update to Our Latest Application to get better Performance and Latest Features of FreshClub facilities. This Software has been expired.");
						alert.setCancelable(false);
						alert.create().show();
						
						
					}
					
				}else if(passValues.get(0).equalsIgnoreCase("getOtherDetails") && softwareExist == true){
					
					// Last step of the chain: opens HomeActivity with a fade and finishes the
					// splash, so back does not return to it.
					Intent intent = new Intent(
							getApplicationContext(),
							HomeActivity.class);
					startActivity(intent);
					
					overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
					
					finish();
					
				}
				
				
			}
			
			
			super.onPostExecute(result);
			
		}

	}
	
	
	/**
	 * Calls GetCityList with the current language and rebuilds StaticItems.cityList from the
	 * City_Id and City_Name of each returned object. The list is cleared before the call, so a
	 * failed call leaves it empty. Returns true when the call and parsing succeed; any exception
	 * gives false.
	 */
	private Boolean getAllCity(){
		boolean result = false;		
		
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + "#GetCityList";
		String METHOD_NAME = "GetCityList";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);		
		request.addProperty("language", String.valueOf(Language_Setting.CURRENT_LANGUAGE));
		envelope.dotNet = false;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		
		try {

			StaticItems.cityList.clear();
			
			// make request
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// The reply is cast to a Vector of SoapObject. A reply of another shape throws
			// ClassCastException here, which the catch below turns into false.
			Vector<SoapObject> response= (Vector<SoapObject>) envelope.getResponse();
			
			for(SoapObject soapObject : response){
				
				final HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("City_Id",soapObject.getProperty("City_Id").toString());
				map.put("City_Name",soapObject.getProperty("City_Name").toString());
				
				StaticItems.cityList.add(map);
			}
			
			
			
			// A Vector's text is bracketed and never equals invalid, so reaching this point yields
			// true.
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
	 * Same pattern as getAllCity, for GetZoneByCityList. It sends slot 2 of the MyTask list as
	 * CityId along with the current language, and rebuilds StaticItems.zoneList from Zone_Id and
	 * Zone_Name.
	 */
	private Boolean getZoneByCity(ArrayList<String> values){
		boolean result = false;		
		
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + "#GetZoneByCityList";
		String METHOD_NAME = "GetZoneByCityList";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;

		request.addProperty("CityId", values.get(2));
		request.addProperty("language", String.valueOf(Language_Setting.CURRENT_LANGUAGE));
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		
		try {

			StaticItems.zoneList.clear();
			
			// make request
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Vector<SoapObject> response= (Vector<SoapObject>) envelope.getResponse();
						
			for(SoapObject soapObject : response){
				
				final HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("Zone_Id",soapObject.getProperty("Zone_Id").toString());
				map.put("Zone_Name",soapObject.getProperty("Zone_Name").toString());
				
				StaticItems.zoneList.add(map);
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
	 * Same pattern, for GetDeliveryDateTimeList, sending slot 3 of the list as the language. Each
	 * returned slot becomes a map of Date, Time, DateTime, DateTimeId, DateTimeHeader and IsActive
	 * in StaticItems.DateTimeMapArr, which initControls also clears at startup.
	 */
	private Boolean getDateTime(ArrayList<String> values){
		boolean result = false;		
		
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + "#GetDeliveryDateTimeList";
		String METHOD_NAME = "GetDeliveryDateTimeList";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		Log.e("Called : ", "GetDeliveryDateTimeList");
		request.addProperty("language", values.get(3));
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		
		try {

			StaticItems.DateTimeMapArr.clear();
			
			// make request
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Vector<SoapObject> response= (Vector<SoapObject>) envelope.getResponse();
						
			for(SoapObject soapObject : response){
				
				final HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("Date",soapObject.getProperty("Date").toString());
				map.put("Time",soapObject.getProperty("Time").toString());
				map.put("DateTime",soapObject.getProperty("DateTime").toString());
				map.put("DateTimeId",soapObject.getProperty("DateTimeId").toString());
				map.put("DateTimeHeader",soapObject.getProperty("DateTimeHeader").toString());
				map.put("IsActive",soapObject.getProperty("IsActive").toString());
				
				StaticItems.DateTimeMapArr.add(map);
			}
						
			Log.i("vectore response", StaticItems.DateTimeMapArr.toString()  + ", ---- \n " );
			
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
	 * Splits the input into hex text followed by a password of passwordLen characters, stores that
	 * tail in the password field, and decrypts the text with three fixed keys. For a 20-character
	 * input and passwordLen 5, characters 15 to 19 are the password and 0 to 14 the hex text.
	 * Input shorter than passwordLen makes substring throw, and the method returns null.
	 */
	public String extractResponseAgainStart(String response, int passwordLen) {
		
		String decrypted= null;
		try {
			// the last passwordLen characters hold the password
			password = response.substring(response.length()-passwordLen, response.length());
	        String encrypted = response.substring(0, response.length()-passwordLen);
	        
	        String key1 = "QW345r@#$6";
	        String key2 = "R%9^&85r@y";
	        String key3 = "ui*&%$@@)~";
	        
	        decrypted = decryptMe(encrypted, password, key1, key2, key3);
			Log.d("O/p",decrypted);
		} catch (Exception e) {
			Log.e("Exception ency", e.toString());
			decrypted = null;
		}      
		return decrypted;
	}
	
	/**
	 * Reads the text as hex byte pairs and XORs each byte with the current character of key1,
	 * key2, key3 and Password, appending the result as one char. Each of the four indexes advances
	 * once per byte and wraps to 0 past its last character, so keys of different lengths cycle
	 * independently.
	 */
	public String DecryptINI(String text, String Password, String key1,String key2, String key3) {
		
		String output = "";			
		String test = "";			
		try
		{			
			output = "";
			
			int key1Index,key2Index,key3Index,pwIndex;
			
			key1Index = 0;
			key2Index = 0;
			key3Index = 0;
			pwIndex = 0;
			
			for (int i = 0; i < text.length(); i+=2) //get 2 characters at a time (hex bytes)
			{
				// test records each start offset so the outer catch message can show how far
				// decoding got.
				test += i;
	            
				try
				{
					// With an odd-length text this substring throws on the last character, and the
					// inner catch drops it. A non-hex pair is skipped the same way, without
					// advancing the key indexes.
					String b =  text.substring(i, i+2);
					// For example, the pair 4A parses to 74 before the XOR steps.
					int byte1 = Integer.parseInt(b,16); //Hex to Decimal
					int n1 = key1.charAt(key1Index);
					int b1 = (int) byte1 ^ n1;
					
				    int n2 = key2.charAt(key2Index);
				    
					int b2 = b1 ^ n2;
					
					int n3 = key3.charAt(key3Index);
					
					int b3 = b2 ^ n3;
					
					 int ps = Password.charAt(pwIndex);
					// XOR is order-independent and self-inverse, so running the same four XORs
					// over a plain byte gives back the byte that was read.
					b3 = (int)(((int)b3 ^ (int)ps));
		            
		            output += (char)b3;
		            
		            pwIndex = pwIndex + 1;
		            // With a Password of length 3 the index goes 0, 1, 2; the next step gives 3,
		            // which exceeds 2 and resets it to 0.
		            if (pwIndex > Password.length() - 1) 
		            {                    
		                    pwIndex = 0;
		            }

		            key1Index = key1Index + 1;
		            if (key1Index > key1.length() - 1)
		            {                    
		                    key1Index = 0;
		            }

		            key2Index = key2Index + 1;
		            if (key2Index > key2.length() - 1)
		            {                    
		                    key2Index = 0;
		            }

		            key3Index = key3Index + 1;
		            if (key3Index > key3.length() - 1)
		            {
		            	key3Index = 0;
		            }
							
				}
				
				catch ( Exception e)
				{				
					e.printStackTrace();
				}
							
			}
		}
				
		catch ( Exception ex)
		{			
			ex.printStackTrace();
			// On an outer failure the returned text is the exception message plus the offsets
			// reached, not decrypted text.
			output = ex.getMessage() + " --- " + test;
		}				
		return output;
	}
	
	/**
	 * Wraps DecryptINI. The substring over the full length keeps the text unchanged, and on an
	 * exception the exception message is returned instead.
	 */
	public String decryptMe(String strg, String password, String k1, String k2, String k3) {
		 String decrypted;
		 try {
			 String temp = DecryptINI(strg, password, k1, k2, k3);
			 decrypted = temp.substring(0, temp.length());
		} catch (Exception e) {
			e.printStackTrace();
			decrypted = e.getMessage();
		} 

		 return decrypted;
	}
	
	
	public void makeDeviceRegister(){
	}
	
	/**
	 * Sends the device id to GetUsersOtherDetails and copies the reply into StaticItems: shipping
	 * settings, share texts and flags, and the reference list. It reads envelope.bodyIn, so each
	 * field is looked up as a property of the whole reply body.
	 */
	private Boolean getOtherDetails(){
		boolean result = false;		
		
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + "#GetUsersOtherDetails";
		String METHOD_NAME = "GetUsersOtherDetails";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;        
        request.addProperty("UniqueId", StaticItems.unique_device_id.toString());
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		
		try {

			
			// make request
			androidHttpTransport.call(SOAP_ACTION, envelope);
			
			SoapObject response = (SoapObject) envelope.bodyIn;
					
			StaticItems.shopsOtherDetails.put("isShippingCost", response.getProperty("isShippingCost").toString());
			StaticItems.shopsOtherDetails.put("shippingCost", response.getProperty("shippingCost").toString());
			StaticItems.shopsOtherDetails.put("isFreeShippingOver", response.getProperty("isFreeShippingOver").toString());
			StaticItems.shopsOtherDetails.put("freeShippingOver", response.getProperty("freeShippingOver").toString());
			
			
			//Facebook Shares
			StaticItems.ShareCount = response.getProperty("fbCount").toString();
			StaticItems.fb_message = response.getProperty("FBSMessage").toString();
			StaticItems.fb_name = response.getProperty("FBSName").toString();
			StaticItems.fb_caption = response.getProperty("FBSCaption").toString();
			StaticItems.fb_description = response.getProperty("FBSDescription").toString();
			StaticItems.fb_picture = response.getProperty("FBSPicture").toString();
			StaticItems.fb_link = response.getProperty("FBSLink").toString();
			StaticItems.fb_can_not_share_again = response.getProperty("FBCanNotShareAgain").toString();
			
			// Only the text yes, in any case, turns the start-up share on and sets the dialog
			// flag; otherwise fb_share_dialog_show keeps its earlier value.
			if(response.getProperty("ShowFBShareOnStartUp").toString().equalsIgnoreCase("yes")){
				StaticItems.fb_share_on_start = true;
				StaticItems.fb_share_dialog_show = true;
			}else{
				StaticItems.fb_share_on_start = false;
			}
			
			StaticItems.fb_share_on_start_url = response.getProperty("ShowFBShareOnStartUpUrl").toString();
			///Facebook Shares end
			
			Log.i("Refer-", response.getProperty("ReferenceArr").toString());
			
			// Each ReferenceArr entry becomes a map of Id and ReferenceBy. The list is cleared
			// just before the loop, so repeated calls do not duplicate entries.
			Vector<SoapObject> soapobj = (Vector<SoapObject>) response.getProperty("ReferenceArr");
			StaticItems.referrenceArray.clear();
			for(SoapObject soapObjectRef : soapobj){
				
				final HashMap<String, String> mapRef = new HashMap<String, String>();
				
				mapRef.put("Id",soapObjectRef.getProperty("Id").toString());
				mapRef.put("ReferenceBy",soapObjectRef.getProperty("ReferenceBy").toString());	
				
				StaticItems.referrenceArray.add(mapRef);
				
			}		
			
			Log.i("Zone Resp - ", response.toString());
			Log.i("Ref Resp - ", StaticItems.referrenceArray.toString());
			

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
	 * Cancels mRegisterTask when it is set, then unregisters the push receiver and lets
	 * GCMRegistrar release its state. unregisterReceiver throws if the receiver was never
	 * registered, for example when registerGCM did not run, and the catch absorbs that.
	 */
	@Override
	protected void onDestroy() {
		
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        try {
  
        	unregisterReceiver(mHandleMessageReceiver);
        	GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
        	Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }
	
	/**
	 * Left empty so the back key cannot leave the splash while the task chain runs; the splash
	 * exits only through the dialogs or HomeActivity.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * Logs in automatically with the stored user id and the device id through GetLoginAutoFunc.
	 * The first returned object's CustomerId is stored first. When it is not invalid, the profile
	 * fields are copied into StaticItems.userHashMap, billing and delivery entries are built from
	 * the same customer fields, and UserId becomes the CustomerId.
	 */
	private boolean getLogin(){
		boolean result = false;		
		
		String NAMESPACE = "http://tempuri.org/";
		String SOAP_ACTION = NAMESPACE + "#GetLoginAutoFunc";
		String METHOD_NAME = "GetLoginAutoFunc";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false;
		
		request.addProperty("Username", StaticItems.UserId);
		request.addProperty("UniqueId", StaticItems.unique_device_id.toString());
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(StaticItems.URL);
		
		try {

			
			// make request
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Vector<SoapObject> response= (Vector<SoapObject>) envelope.getResponse();
			StaticItems.userHashMap.put("CustomerId", response.get(0).getProperty("CustomerId").toString());
			
			if(!response.get(0).getProperty("CustomerId").toString().equalsIgnoreCase("invalid")){
				StaticItems.userHashMap.put("CustomerFirstName", response.get(0).getProperty("CustomerFirstName").toString());
				StaticItems.userHashMap.put("CustomerLastName", response.get(0).getProperty("CustomerLastName").toString());
				StaticItems.userHashMap.put("CustomerStreetAddress", response.get(0).getProperty("CustomerStreetAddress").toString());
				StaticItems.userHashMap.put("CustomerPostcode", response.get(0).getProperty("CustomerPostcode").toString());
				StaticItems.userHashMap.put("CustomerCity", response.get(0).getProperty("CustomerCity").toString());				
				StaticItems.userHashMap.put("EmailId", response.get(0).getProperty("EmailId").toString());
				StaticItems.userHashMap.put("TelephoneNumber", response.get(0).getProperty("TelephoneNumber").toString());
				StaticItems.userHashMap.put("AddressBookId", response.get(0).getProperty("AddressBookId").toString());
				StaticItems.userHashMap.put("CustomerState", response.get(0).getProperty("CustomerState").toString());
				StaticItems.userHashMap.put("CustomerCountry", response.get(0).getProperty("CustomerCountry").toString());
				
				//Compiled Bill Address					
				StaticItems.userHashMap.put("BillingName", response.get(0).getProperty("CustomerFirstName").toString() + " " + response.get(0).getProperty("CustomerLastName").toString());
				StaticItems.userHashMap.put("BillingStreetAddress", response.get(0).getProperty("CustomerStreetAddress").toString());
				StaticItems.userHashMap.put("BillingPostcode", response.get(0).getProperty("CustomerPostcode").toString());
				StaticItems.userHashMap.put("BillingCity", response.get(0).getProperty("CustomerCity").toString());
				StaticItems.userHashMap.put("BillingState", response.get(0).getProperty("CustomerState").toString());
				
				//Compiled Delivery Address	
				StaticItems.userHashMap.put("DeliveryName", response.get(0).getProperty("CustomerFirstName").toString() + " " + response.get(0).getProperty("CustomerLastName").toString() );
				StaticItems.userHashMap.put("DeliveryStreetAddress", response.get(0).getProperty("CustomerStreetAddress").toString());
				StaticItems.userHashMap.put("DeliveryPostcode", response.get(0).getProperty("CustomerPostcode").toString());
				StaticItems.userHashMap.put("DeliveryCity", response.get(0).getProperty("CustomerCity").toString());
				StaticItems.userHashMap.put("DeliveryState", response.get(0).getProperty("CustomerState").toString());			
				
				StaticItems.UserId = response.get(0).getProperty("CustomerId").toString();	
				
				//Facebook Sharing
				if(response.get(0).getProperty("FBIsSharedToday").toString().equalsIgnoreCase("yes")){
					StaticItems.fb_shared_already = true;
				}else{
					StaticItems.fb_shared_already = false;
				}
				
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
	 * Sends a HEAD request to the URL and returns true only for status 200. Redirects are not
	 * followed, so a 301 or 302 answer counts as unreachable, and any exception, such as a
	 * malformed or null URL, gives false.
	 */
	public static boolean exists(String URLName){
	    boolean reachable = false;
	    try {
	        // setFollowRedirects is static, so this turns off redirect following for every
	        // HttpURLConnection created afterwards in the process.
	        HttpURLConnection.setFollowRedirects(false);
	        HttpURLConnection con =
	                (HttpURLConnection) new URL(URLName).openConnection();
	        con.setRequestMethod("HEAD");
	        reachable = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    return reachable;
	}

}

/*
 * Checks how the app starts under Robolectric: the splash screen's language dialog, its expiry and
 * offline notices, the start-up task chain that fills StaticItems, and Home's welcome and exit
 * dialog. Tests that need start-up data get a splash screen from TestSupport.expiryNotice, set
 * softwareExist true, run MyTask with a list of steps, and wait for the Home intent it starts.
 * Preferences and AnalysisDatabase rows are written before the splash screen is built, so the
 * start sees them.
 */
package org.talbevo.freshclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.database.AnalysisDatabase;

/** The start, the start-up loading behind the expiry check, and Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.phone();
	}

	private void chooseEnglish() {
		// Stores language 0 under the key the splash screen reads; without a stored language the
		// first start shows the language dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("FreshClubAppLang", Context.MODE_PRIVATE).edit().putInt("Language", 0).commit();
	}

	@Test
	public void startEndsAtTheExpiryNoticeWhichClosesTheApp() {
		chooseEnglish();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The expiry alert appears only after the start-up checks, so the test waits for it.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().contains("This Software has been expired"));
		// The neutral button closes the app: the splash finishes without starting any screen, and
		// softwareExist stays false.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(TestSupport.waitFor(splash::isFinishing));
		assertFalse(splash.softwareExist);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void offlineStartShowsTheNoticeWhoseOkOpensHome() {
		chooseEnglish();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network Robolectric reports is marked disconnected, so the start finds no
		// connection.
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet is not Available", shadowOf(alert).getMessage().toString());
		// Unlike the expiry notice, the button here goes on to Home.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(TestSupport.waitFor(splash::isFinishing));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartAsksTheLanguageAndStoresTheChoice() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// With no stored language, the first dialog shown is the language chooser.
		Dialog dialog = ShadowDialog.getShownDialogs().get(0);
		((Button) dialog.findViewById(R.id.choose_lng_guj)).performClick();
		assertEquals(1, splash.getSharedPreferences("FreshClubAppLang", Context.MODE_PRIVATE).getInt("Language", -1));
		assertEquals(1, Language_Setting.CURRENT_LANGUAGE);
		assertFalse(dialog.isShowing());
	}

	/** Runs the start-up chain as it goes once the check has passed. */
	private Intent loadBehindTheCheck() {
		chooseEnglish();
		SplashScreen splash = TestSupport.expiryNotice();
		splash.softwareExist = true;
		// The list holds loadCity, loadCityZone and the values "1" and "0" that the task reads.
		// The chain ends by starting Home.
		splash.new MyTask(new ArrayList<String>(Arrays.asList("loadCity", "loadCityZone", "1", "0"))).execute();
		assertTrue(TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void loadingBehindTheCheckFillsCitiesZonesSlotsAndShopDetailsThenOpensHome() {
		Intent home = loadBehindTheCheck();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertFalse(StaticItems.cityList.isEmpty());
		assertEquals("9", StaticItems.zoneList.get(0).get(StaticItems.KEY_ZONE_ID));
		assertEquals(15, StaticItems.DateTimeMapArr.size());
		assertFalse(StaticItems.shopsOtherDetails.get("shippingCost").isEmpty());
		// With no stored user, the chain leaves userHashMap empty.
		assertTrue(StaticItems.userHashMap.isEmpty());
	}

	@Test
	public void storedUserIsLoggedInAndWelcomedOnHomeWithTheCartCount() {
		// A user row is written before the start so the chain logs that user in. CREATE TABLE IF
		// NOT EXISTS leaves an existing table unchanged.
		ContentValues user = new ContentValues();
		user.put("UserId", AUTO_USER);
		user.put("UserName", "Asha");
		user.put("UserEmail", "asha@example.com");
		AnalysisDatabase db = new AnalysisDatabase(RuntimeEnvironment.getApplication());
		db.createTable("CREATE TABLE IF NOT EXISTS UserTable(Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, UserName TEXT,  UserEmail TEXT )");
		db.insert(user, "UserTable");
		Intent home = loadBehindTheCheck();
		// During the chain the stored user is logged in, and the first name lands in userHashMap.
		assertEquals(AUTO_USER_FIRST_NAME, StaticItems.userHashMap.get("CustomerFirstName"));
		// One cart entry makes Home's cart count read 1.
		StaticItems.productCartItems.add(new java.util.HashMap<String, String>());
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertEquals("Welcome, " + AUTO_USER_FIRST_NAME, ((TextView) activity.findViewById(R.id.freshclub_home_login_name)).getText().toString());
		assertEquals("1", ((TextView) activity.findViewById(R.id.home_cart_items)).getText().toString());
		// For a logged-in user, the login button reads logout.
		assertEquals(activity.getString(R.string.logout), ((Button) activity.findViewById(R.id.home_login_btnImage)).getText().toString());
	}

	@Test
	public void exitDialogYesClosesAndNoKeepsTheApp() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Back on Home asks whether to exit: No closes the dialog and keeps Home, and Yes finishes
		// it.
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.do_you_wnt_to_exit), ((TextView) dialog.findViewById(R.id.custom_alert_message)).getText().toString());
		dialog.findViewById(R.id.custom_alert_no).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// exitDialog is called directly to show the question a second time.
		activity.exitDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_yes).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Used by storedUserIsLoggedInAndWelcomedOnHomeWithTheCartCount: the stored row carries this
	 * id, and the welcome text must show this first name.
	 */
	static final String AUTO_USER = "1";
	static final String AUTO_USER_FIRST_NAME = "Asha";

	@Test
	public void startKeepsTheSavedCityAndZoneAndTheRowsOfOlderTables() {
		// The start copies the saved CityId and ZoneId into StaticItems.
		RuntimeEnvironment.getApplication().getSharedPreferences("FreshClubLoginPrefs", Context.MODE_PRIVATE).edit().putString("City", "Vadodara")
				.putString("Zone", "Alkapuri").putString("CityId", "2").putString("ZoneId", "21").commit();
		AnalysisDatabase db = new AnalysisDatabase(RuntimeEnvironment.getApplication());
		// These tables have fewer columns than the ones the app creates, for example UserTable has
		// no UserEmail. createTable runs any SQL, so it also performs the inserts.
		db.createTable("CREATE TABLE UserTable(Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, UserName TEXT)");
		db.createTable("INSERT INTO UserTable(UserId, UserName) VALUES ('1', 'Asha')");
		db.createTable("CREATE TABLE Notification_List(Id INTEGER PRIMARY KEY AUTOINCREMENT, Message TEXT)");
		db.createTable("INSERT INTO Notification_List(Message) VALUES ('Mangoes are in')");
		chooseEnglish();
		// Only the splash screen's start is needed; the checks below read what it left behind.
		TestSupport.expiryNotice();
		assertEquals("2", StaticItems.CityId);
		assertEquals("21", StaticItems.ZoneId);
		assertEquals("Asha", db.SelectData("SELECT * FROM UserTable").get(0).getAsString("UserName"));
		assertEquals("Mangoes are in", db.SelectData("SELECT * FROM Notification_List").get(0).getAsString("Message"));
	}
}

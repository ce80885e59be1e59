/*
 * Drives the account screens under Robolectric the way a user would: it types into fields, clicks
 * buttons, then checks toasts, started intents, the static session in StaticItems, shared
 * preferences and the service's mail outbox. Work that finishes off the UI thread is awaited with
 * TestSupport.waitFor on a visible result, such as a new toast or a finishing activity. Because
 * toasts, StaticItems and the outbox carry over between steps, checks compare counts taken before
 * an action rather than absolute values. New customers get unique addresses so the tests do not
 * collide with each other or with seeded accounts.
 */
package org.talbevo.freshclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;
import org.talbevo.freshclub.customizedItems.AppSharer;
import org.talbevo.freshclub.customizedItems.EditTextPlus;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.RadioButtonPlus;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.database.AnalysisDatabase;

/** Login, registration, password reset and change, logout, My Account, Settings, language. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The remembered user name is removed so each test starts with an empty login field; only
	 * logins made within a test refill it.
	 */
	@Before
	public void setUp() {
		TestSupport.phone();
		RuntimeEnvironment.getApplication().getSharedPreferences("FreshClubLoginPrefs", Context.MODE_PRIVATE).edit().remove("Username").commit();
	}


	/**
	 * Expected messages are read from the app's own string resources, so the assertions follow
	 * those resources instead of literal text.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * EditText is a TextView, so this also reads what was typed into input fields.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * setText sends no key events, so nothing is validated until a button is clicked.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and returns the text of the app's own toast that follows. */
	private static String toastAfter(Activity a, int button) {
		return toastAfter(a.findViewById(button));
	}

	/**
	 * The count is taken before the click, so an older toast cannot satisfy the wait, and the wait
	 * also covers toasts shown after background work.
	 */
	private static String toastAfter(View button) {
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown));
		return lastToast();
	}

	/**
	 * This reads the custom layout's custom_toast_txt; toasts shown as plain text, such as a
	 * caller's share message, are read with getTextOfLatestToast instead.
	 */
	private static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_txt)).getText().toString();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and listeners
	 * exist before any typing.
	 */
	private static LoginActivity loginScreen(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Logs in on the login screen; returns it once closed. */
	private static LoginActivity logIn(Intent intent, String user, String password) {
		// Login runs in the background and ends by finishing the screen, so isFinishing marks
		// success; a refused login fails the wait.
		LoginActivity login = loginScreen(intent);
		type(login, R.id.login_username, user);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_submitBtn).performClick();
		assertTrue(TestSupport.waitFor(login::isFinishing));
		return login;
	}

	private static String newEmail() {
		// nanoTime gives each call a different address, so registering never hits the
		// already-registered check, even against accounts from earlier runs.
		return "user" + System.nanoTime() + "@example.com";
	}

	/** Fills the registration form and sends it; returns the screen. */
	private static RegisterActivity register(String email, String password, String confirm) {
		// The form is filled but not submitted, so callers can break one field and test
		// validation.
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// ids and values are parallel arrays, so index i of one matches index i of the other;
		// password and confirmation sit at positions 3 and 4.
		int[] ids = { R.id.register_first_name, R.id.register_last_name, R.id.register_email, R.id.register_password, R.id.register_confirm_password,
				R.id.register_telephone, R.id.register_address, R.id.register_city, R.id.register_postcode, R.id.register_state };
		String[] values = { "Ravi", "Desai", email, password, confirm, "9825000099", "7 Riverside, Ashram Road", "Ahmedabad", "380013", "Gujarat" };
		for (int i = 0; i < ids.length; i++) {
			type(reg, ids[i], values[i]);
		}
		return reg;
	}

	/** Registers a customer of the test's own; returns the login screen's intent. */
	private static Intent registered(String email, String password) {
		RegisterActivity reg = register(email, password, password);
		reg.findViewById(R.id.register_submit).performClick();
		// peekNextStartedActivity leaves the intent in place while waiting, so
		// getNextStartedActivity below can still take and return it.
		assertTrue(TestSupport.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null));
		assertTrue(reg.isFinishing());
		return shadowOf(reg).getNextStartedActivity();
	}

	/** Asks for a reset mail (address prefilled from the last user name); returns its link. */
	private static String resetLink(String email) {
		ForgetPasswordActivity forgot = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		// The address field is prefilled with the last user name, so the caller must have just
		// registered or logged in with this email.
		assertEquals(email, text(forgot, R.id.forget_pass_email));
		// The outbox size is taken first, so the new mail is the one at that index and earlier
		// mails are ignored.
		int mails = TestSupport.service().outbox().size();
		assertEquals(str(R.string.password_reset_link_sent), toastAfter(forgot, R.id.forget_pass_reset));
		assertTrue(forgot.isFinishing());
		assertEquals(mails + 1, TestSupport.service().outbox().size());
		String[] mail = TestSupport.service().outbox().get(mails);
		assertEquals(email, mail[0]);
		// The link must carry a numeric account and a word-character key; mail[0] is checked as
		// the recipient and the link is searched for in mail[2].
		Matcher m = Pattern.compile("http://www\\.resetlink\\.example/\\?account=\\d+&key=\\w+").matcher(mail[2]);
		assertTrue(mail[2], m.find());
		return m.group();
	}

	private static ResetPassword openLink(String link) {
		return Robolectric.buildActivity(ResetPassword.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
	}


	@Test
	public void loginFromHomeWelcomesTheCustomerAndTheUserNameIsRememberedNextTime() {
		// A controller is kept instead of the activity so that pause and resume can later refresh
		// the header after login.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.home_login_btnImage).performClick();
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Home", intent.getStringExtra("from"));
		logIn(intent, "asha@example.com", "asha123");
		assertEquals("1", StaticItems.UserId);
		assertEquals("Asha Patel", StaticItems.userHashMap.get("DeliveryName"));
		// The header is only rebuilt on resume, which is why pause().resume() comes before the
		// welcome text is checked.
		home.pause().resume();
		assertEquals("Welcome, Asha", text(home.get(), R.id.freshclub_home_login_name));
		assertEquals(str(R.string.logout), text(home.get(), R.id.home_login_btnImage));
		// A fresh login screen gets the remembered user name and puts focus on the password field.
		LoginActivity again = loginScreen(new Intent());
		assertEquals("asha@example.com", text(again, R.id.login_username));
		assertTrue(again.findViewById(R.id.login_password).isFocused());
	}

	@Test
	public void loginRefusesBlankFieldsAndAWrongPasswordAndRoutesCheckoutAndShareCallers() {
		LoginActivity login = loginScreen(new Intent());
		// The checks come in order: the empty user name is reported first, then the empty
		// password, then the wrong password.
		assertEquals(str(R.string.username_is_req), toastAfter(login, R.id.login_submitBtn));
		type(login, R.id.login_username, "neha@example.com");
		assertEquals(str(R.string.password_is_req), toastAfter(login, R.id.login_submitBtn));
		type(login, R.id.login_password, "asha123");
		assertEquals(str(R.string.invalid_username_password), toastAfter(login, R.id.login_submitBtn));
		assertFalse(login.isFinishing());
		// A refused login leaves the session empty: UserId stays "" and the user map stays empty.
		assertEquals("", StaticItems.UserId);
		assertTrue(StaticItems.userHashMap.isEmpty());

		// From checkout, a login goes on to the delivery details.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// One empty cart entry is added so the cart is not empty when checkOutProcess runs.
		StaticItems.productCartItems.add(new java.util.HashMap<String, String>());
		home.checkOutProcess();
		Intent checkout = shadowOf(home).getNextStartedActivity();
		assertEquals("Checkout", checkout.getStringExtra("from"));
		LoginActivity fromCheckout = logIn(checkout, "neha@example.com", "neha123");
		assertEquals("2", StaticItems.UserId);
		assertEquals(DeliveryInfo.class.getName(), shadowOf(fromCheckout).getNextStartedActivity().getComponent().getClassName());

		// For a share (DisplayAds): the caller's message, then RESULT_OK.
		Intent share = new Intent().putExtra("toast", "Please Login First To Share On Facebook").putExtra("share", "share");
		LoginActivity forShare = loginScreen(share);
		assertEquals("Please Login First To Share On Facebook", ShadowToast.getTextOfLatestToast());
		// Only the password is typed, because the earlier login remembered the user name and the
		// screen prefills it.
		type(forShare, R.id.login_password, "neha123");
		forShare.findViewById(R.id.login_submitBtn).performClick();
		assertTrue(TestSupport.waitFor(forShare::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(forShare).getResultCode());
	}


	/**
	 * Covers the whole new-customer path: the login screen opens registration, the registration
	 * success comes back to login with the address filled in, and the new password logs in.
	 */
	@Test
	public void registerFromTheLoginScreenThenLogInWithTheNewAccount() {
		LoginActivity login = loginScreen(new Intent());
		login.findViewById(R.id.login_register).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		String email = newEmail();
		Intent back = registered(email, "ravi123");
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		LoginActivity again = loginScreen(back);
		// The success message comes from the intent that registration started, shown when the
		// login screen opens.
		assertEquals(str(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertEquals(email, text(again, R.id.login_username));
		type(again, R.id.login_password, "ravi123");
		again.findViewById(R.id.login_submitBtn).performClick();
		assertTrue(TestSupport.waitFor(again::isFinishing));
		// The user map is filled from the stored profile, so the registration values show up as
		// CustomerFirstName, DeliveryPostcode and EmailId.
		assertEquals("Ravi", StaticItems.userHashMap.get("CustomerFirstName"));
		assertEquals("380013", StaticItems.userHashMap.get("DeliveryPostcode"));
		assertEquals(email, StaticItems.userHashMap.get("EmailId"));
		assertFalse(StaticItems.UserId.isEmpty());
	}

	@Test
	public void registrationChecksItsFormAndRefusesAnEmailAlreadyRegistered() {
		RegisterActivity reg = register(newEmail(), "ravi123", "ravi123");
		// A single space counts as empty, so input is trimmed before the all-fields-required
		// check.
		type(reg, R.id.register_city, " ");
		assertEquals(str(R.string.all_text_field_req), toastAfter(reg, R.id.register_submit));
		type(reg, R.id.register_city, "Ahmedabad");
		type(reg, R.id.register_email, "ravi.example.com");
		assertEquals(str(R.string.error_invalid_email_id), toastAfter(reg, R.id.register_submit));
		type(reg, R.id.register_email, newEmail());
		type(reg, R.id.register_confirm_password, "ravi124");
		assertEquals(str(R.string.register_password_do_not_match), toastAfter(reg, R.id.register_submit));
		type(reg, R.id.register_confirm_password, "ravi123");
		// An upper-case variant of a seeded address is still refused, so the duplicate check
		// ignores letter case.
		type(reg, R.id.register_email, "ASHA@example.com");
		assertEquals(str(R.string.register_email_already_registered), toastAfter(reg, R.id.register_submit));
		assertFalse(reg.isFinishing());
		// None of the refused submissions started another screen.
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
	}


	@Test
	public void forgotPasswordMailsAResetLinkToTheRememberedAddress() {
		String email = newEmail();
		registered(email, "ravi123");
		LoginActivity login = loginScreen(new Intent());
		login.findViewById(R.id.login_forget_pass).performClick();
		assertEquals(ForgetPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		resetLink(email);
		// The count is taken after the good request, so the unknown and blank addresses below must
		// add no mail at all.
		int mails = TestSupport.service().outbox().size();
		ForgetPasswordActivity unknown = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(unknown, R.id.forget_pass_email, "nobody@example.com");
		assertEquals(str(R.string.error_invalid_email_id), toastAfter(unknown, R.id.forget_pass_reset));
		ForgetPasswordActivity blank = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		type(blank, R.id.forget_pass_email, "");
		assertEquals(str(R.string.username_is_req), toastAfter(blank, R.id.forget_pass_reset));
		assertFalse(blank.isFinishing());
		assertEquals(mails, TestSupport.service().outbox().size());
	}

	@Test
	public void theMailedLinkOpensTheResetScreenSetsANewPasswordOnceAndTheNewPasswordLogsIn() {
		String email = newEmail();
		registered(email, "ravi123");
		String link = resetLink(email);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		assertEquals(ResetPassword.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ResetPassword reset = openLink(link);
		// The key is checked in the background; the test waits until userId is filled and the
		// progress dialog has closed before typing.
		assertTrue(TestSupport.waitFor(() -> !reset.userId.isEmpty() && !reset.progress.isShowing()));
		type(reset, R.id.reset_password_new, "fresh456");
		type(reset, R.id.reset_password_confirm, "fresh465");
		assertEquals(str(R.string.new_and_confirm_password_do_not_match), toastAfter(reset, R.id.reset_password_submit));
		type(reset, R.id.reset_password_confirm, "fresh456");
		assertEquals(str(R.string.password_updated_successfully), toastAfter(reset, R.id.reset_password_submit));
		assertTrue(reset.isFinishing());
		assertEquals(SplashScreen.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

		LoginActivity old = loginScreen(new Intent());
		type(old, R.id.login_username, email);
		type(old, R.id.login_password, "ravi123");
		// After a reset the old password is refused.
		assertEquals(str(R.string.invalid_username_password), toastAfter(old, R.id.login_submitBtn));
		logIn(new Intent(), email, "fresh456");
		assertFalse(StaticItems.UserId.isEmpty());

		// The key works once; a link to another host is refused at once.
		int shown = ShadowToast.shownToastCount();
		// A second opening of the same link reports an invalid account, and a submit then reports
		// invalid reset details, so the key cannot be reused.
		ResetPassword used = openLink(link);
		assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown));
		assertEquals(str(R.string.invalid_account_detail_to_reset_password), lastToast());
		type(used, R.id.reset_password_new, "again789");
		type(used, R.id.reset_password_confirm, "again789");
		assertEquals(str(R.string.invalid_reset_detail), toastAfter(used, R.id.reset_password_submit));
		ResetPassword other = openLink(link.replace("www.resetlink.example", "www.example.com"));
		// A foreign host is refused during create, with no wait, and the screen finishes.
		assertEquals("Invalid Link", ShadowToast.getTextOfLatestToast());
		assertTrue(other.isFinishing());
	}


	@Test
	public void changePasswordFromSettingsNeedsTheRightOldPassword() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Before login, change password only shows a toast and opens nothing.
		assertEquals(str(R.string.please_login_first), toastAfter(settings, R.id.settings_change_password));
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
		String email = newEmail();
		logIn(registered(email, "ravi123"), email, "ravi123");
		settings.findViewById(R.id.settings_change_password).performClick();
		assertEquals(ChangePassword.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		type(change, R.id.change_password_old, "wrong00");
		type(change, R.id.change_password_new, "newpass1");
		type(change, R.id.change_password_confirm, "newpass1");
		assertEquals(str(R.string.provided_old_password_is_wrong), toastAfter(change, R.id.change_password_submit));
		// A wrong old password keeps the screen open so the user can retry.
		assertFalse(change.isFinishing());
		type(change, R.id.change_password_old, "ravi123");
		assertEquals(str(R.string.password_updated_successfully), toastAfter(change, R.id.change_password_submit));
		assertTrue(change.isFinishing());
		logIn(new Intent(), email, "newpass1");
		assertEquals(email, StaticItems.userHashMap.get("EmailId"));
	}


	@Test
	public void logoutFromTheHomeDialogAndSignInOutFromTheSettingsMenu() {
		logIn(new Intent(), "asha@example.com", "asha123");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_login_btnImage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.are_you_sure_you_want_to_logout), ((TextView) dialog.findViewById(R.id.custom_alert_message)).getText().toString());
		int shown = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.custom_alert_yes).performClick();
		// No wait is needed here, because the logout toast is shown synchronously by the Yes
		// click.
		assertTrue(ShadowToast.shownToastCount() > shown);
		assertEquals("", StaticItems.UserId);
		assertEquals(str(R.string.login), text(home, R.id.home_login_btnImage));
		// Logout also empties UserTable.
		assertTrue(new AnalysisDatabase(home).SelectData("SELECT * FROM UserTable").isEmpty());

		logIn(new Intent(), "asha@example.com", "asha123");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(settings);
		settings.onCreateOptionsMenu(menu);
		settings.onPrepareOptionsMenu(menu);
		assertEquals("Sign Out", menu.findItem(R.id.sign_in_menu_signin_signout).getTitle().toString());
		settings.onOptionsItemSelected(menu.findItem(R.id.sign_in_menu_signin_signout));
		assertEquals(str(R.string.logout_success), lastToast());
		assertEquals("", StaticItems.UserId);
		assertTrue(new AnalysisDatabase(settings).SelectData("SELECT * FROM UserTable").isEmpty());
		// The menu title only changes when onPrepareOptionsMenu runs again, so it is called before
		// the title is checked.
		settings.onPrepareOptionsMenu(menu);
		assertEquals("Sign In", menu.findItem(R.id.sign_in_menu_signin_signout).getTitle().toString());
		settings.onOptionsItemSelected(menu.findItem(R.id.sign_in_menu_signin_signout));
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Sign In from Settings marks the login as coming from Home.
		assertEquals("Home", login.getStringExtra("from"));
	}


	@Test
	public void myAccountShowsTheSignedInCustomer() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// My Account is refused with a toast before any login.
		assertEquals(str(R.string.please_login_first), toastAfter(home, R.id.home_my_account_btn));
		logIn(new Intent(), "asha@example.com", "asha123");
		home.findViewById(R.id.home_my_account_btn).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MyAccount.class.getName(), intent.getComponent().getClassName());
		MyAccount account = Robolectric.buildActivity(MyAccount.class, intent).setup().get();
		assertEquals("Asha Patel", text(account, R.id.my_account_name));
		assertEquals("asha@example.com", text(account, R.id.my_account_email));
		assertEquals("9825000001", text(account, R.id.my_account_telephone));
		// The address joins street, city with postcode, and state with country on three lines
		// separated by newlines.
		assertEquals("12 Lakeview Society, CG Road\nAhmedabad, 380009\nGujarat, India", text(account, R.id.my_account_address));
	}


	@Test
	public void settingsOpensAboutUsContactUsAndTheShareAndRatePrompts() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_about_us).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class, about).setup().get();
		WebView wv = (WebView) aboutUs.findViewById(R.id.about_us_webview);
		assertTrue(TestSupport.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null));
		// The expected About Us HTML is the aboutUs field read from shop-data.json, compared in
		// full with what the WebView loaded.
		String page = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/shopservice/shop-data.json")), StandardCharsets.UTF_8))
				.getJSONObject("shop").getString("aboutUs");
		assertEquals(page, shadowOf(wv).getLastLoadDataWithBaseURL().data);

		settings.findViewById(R.id.settings_contact_us).performClick();
		ContactUs contact = Robolectric.buildActivity(ContactUs.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals(str(R.string.contact_us_phone), text(contact, R.id.contact_us_phone));
		assertEquals(str(R.string.contact_us_email), text(contact, R.id.contact_us_email));

		settings.findViewById(R.id.settings_share_app).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.share_me_dialog_share).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(str(R.string.share_content)));
		// Choosing share both starts the chooser and dismisses the dialog.
		assertFalse(share.isShowing());

		settings.findViewById(R.id.settings_rate_app).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.rate_me_dialog_rate).performClick();
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Rating opens a market: URI built from the app's package id.
		assertEquals("market://details?id=org.talbevo.freshclub", store.getDataString());
		assertFalse(rate.isShowing());
	}


	private static Dialog languageDialog(SettingsActivity settings) {
		settings.findViewById(R.id.settings_change_language).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static int storedLanguage() {
		// A result of -1 means no language was stored; the tests use 0 after choosing English and
		// 1 after choosing Gujarati.
		return RuntimeEnvironment.getApplication().getSharedPreferences("FreshClubAppLang", Context.MODE_PRIVATE).getInt("Language", -1);
	}

	/** Starts the app again; it ends at the expiry notice, as every start here does. */
	private static void restart() {
		TestSupport.expiryNotice();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("expired"));
	}

	/** Every text on the screen but the logo (empty fields included) has the language's size and font. */
	private static void assertFonts(View v, float size, String font) {
		// The logo is recognised either by its text, ignoring case, or by its class name, and
		// keeps its own font.
		boolean logo = v instanceof TextView && (((TextView) v).getText().toString().equalsIgnoreCase("Freshclub")
				|| v.getClass().getSimpleName().equals("TextViewPlus_logo"));
		// EditTexts that already hold typed text are skipped; empty fields and hints are still
		// checked.
		if (v instanceof TextView && !logo && !(v instanceof EditText && ((EditText) v).length() > 0)) {
			String where = v + " " + ((TextView) v).getText();
			assertEquals(where, size, ((TextView) v).getTextSize(), 0.01f);
			assertEquals(where, font, fontOf(((TextView) v).getTypeface()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				assertFonts(((ViewGroup) v).getChildAt(i), size, font);
			}
		}
	}

	private static String fontOf(Typeface t) {
		// A null typeface yields null, so the assertion fails with a message instead of a
		// NullPointerException.
		return t == null ? null : ((ShadowLegacyTypeface) Shadow.extract(t)).getFontDescription().getFamilyName();
	}

	private static float sp(float sp) {
		// The expected pixel size follows the display metrics; for example, with a scaled density
		// of 1, sp(14) is 14 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
	}

	@Test
	public void languageChosenInSettingsAppliesOnTheNextStartToFontsAndSizesOfEveryScreen() {
		RuntimeEnvironment.getApplication().getSharedPreferences("FreshClubAppLang", Context.MODE_PRIVATE).edit().putInt("Language", 0).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// English is already stored, so choosing it again only reports that nothing changed.
		assertEquals(str(R.string.no_change_in_language), toastAfter(languageDialog(settings).findViewById(R.id.choose_lng_eng)));
		languageDialog(settings).findViewById(R.id.choose_lng_guj).performClick();
		assertEquals(1, storedLanguage());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("available when you reopen"));
		// The new choice is stored at once, but CURRENT_LANGUAGE keeps its old value until the
		// next start, so the screens still use English sizes here.
		assertEquals(0, Language_Setting.CURRENT_LANGUAGE);
		assertScreens(sp(14), "OpenSans.ttf");

		restart();
		assertEquals(1, Language_Setting.CURRENT_LANGUAGE);
		// After the restart, Gujarati screens use 21sp text in the Gujarati font instead of 14sp
		// OpenSans.
		assertScreens(sp(21), "Saumil_guj2.ttf");
		LoginActivity login = loginScreen(new Intent());
		type(login, R.id.login_username, "asha@example.com");
		assertFonts(login.findViewById(R.id.login_username), sp(14), "OpenSans.ttf");

		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		languageDialog(settings).findViewById(R.id.choose_lng_eng).performClick();
		assertEquals(0, storedLanguage());
		restart();
		assertEquals(0, Language_Setting.CURRENT_LANGUAGE);
		assertScreens(sp(14), "OpenSans.ttf");
	}

	/** The account and settings screens and Home, as they open in the current language. */
	private static void assertScreens(float size, String font) {
		// The screens are built with no extras; ResetPassword needs link data, so it is opened
		// separately below.
		Class<?>[] screens = { LoginActivity.class, ForgetPasswordActivity.class, RegisterActivity.class, ChangePassword.class,
				SettingsActivity.class, MyAccount.class, ContactUs.class, HomeActivity.class };
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
			assertFonts(a.findViewById(android.R.id.content), size, font);
		}
		// The key in this link is only used to open the screen; the wait lets the background check
		// finish so the layout is final before fonts are read.
		ResetPassword reset = openLink("http://www.resetlink.example/?account=1&key=none");
		assertTrue(TestSupport.waitFor(() -> !reset.progress.isShowing()));
		assertFonts(reset.findViewById(android.R.id.content), size, font);
	}


	@Test
	public void chooseLanguageStoresEachChoiceAndIgnoresBack() {
		ChooseLanguage guj = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
		// Back is ignored, so a language must be chosen.
		guj.onBackPressed();
		assertFalse(guj.isFinishing());
		guj.findViewById(R.id.choose_lng_guj).performClick();
		assertEquals(1, storedLanguage());
		assertTrue(guj.isFinishing());
		ChooseLanguage eng = Robolectric.buildActivity(ChooseLanguage.class).setup().get();
		eng.findViewById(R.id.choose_lng_eng).performClick();
		assertEquals(0, storedLanguage());
		assertTrue(eng.isFinishing());
	}

	@Test
	public void rateWithNoStoreAppOnThePhoneStopsThePromptWithoutACrash() {
		// checkActivities(true) makes startActivity fail when no app handles the intent, which is
		// how a phone with no store app is simulated.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_rate_app).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.rate_me_dialog_rate).performClick();
		assertFalse(rate.isShowing());
		// Even on failure the prompt is marked not to show again, and the dialog closes.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("LogicAppRate", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));
	}

	@Test
	public void plusFieldsDeclaredWithoutTheHintFlagShowTheirText() {
		// The attribute set has only text_english and no hint flag, so the text must be applied as
		// the view's text.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text_english, "Your name").build();
		assertEquals("Your name", new EditTextPlus(RuntimeEnvironment.getApplication(), attrs).getText().toString());
		assertEquals("Your name", new RadioButtonPlus(RuntimeEnvironment.getApplication(), attrs).getText().toString());
	}

	@Test
	public void theLaunchCountedSharePromptShowsOnTheFourthLaunchAndShares() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Four calls count as four launches, and the share prompt is expected after the fourth
		// one.
		for (int i = 0; i < 4; i++) {
			AppSharer.app_launched(settings);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.share_me_dialog_share).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void loginForAShareWithoutAToastReturnsOk() {
		// Without a toast extra, a share login still ends with RESULT_OK.
		LoginActivity login = logIn(new Intent().putExtra("share", "share"), "asha@example.com", "asha123");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void aboutUsReportsAFailingServiceInsteadOfLoadingAPage() {
		// Pointing StaticItems.URL at a different endpoint makes the About Us service call fail.
		StaticItems.URL = TestSupport.service().url().replace("Service.asmx", "Gone.asmx");
		int shown = ShadowToast.shownToastCount();
		AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> !aboutUs.progress.isShowing()));
		assertTrue(ShadowToast.shownToastCount() > shown);
		assertEquals(str(R.string.something_goes_wrong_try_after_sometime), lastToast());
		// After the failure no page was loaded into the WebView.
		assertEquals(null, shadowOf((WebView) aboutUs.findViewById(R.id.about_us_webview)).getLastLoadDataWithBaseURL());
	}
}

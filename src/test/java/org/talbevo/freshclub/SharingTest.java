/*
 * Drives the sharing features end to end under Robolectric: each test builds real activities,
 * clicks their views, follows the intent each screen starts through open, and checks toasts,
 * dialogs, StaticItems fields and the mails the test service records. setUp resets the static
 * share fields and installs the fake contacts provider before every test, because StaticItems is
 * shared by all tests in the process. Tests that need shop data or a logged-in customer call
 * shopDetails, newCustomer and login in that order. Pushes go through push, which waits for each
 * notification before the checks run.
 */
package org.talbevo.freshclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.database.AnalysisDatabase;
import org.talbevo.freshclub.fb.SimpleFacebook;

/** Share for a promo code, referral screens, invitations by e-mail and SMS, push messages and their list. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	private static final String LINK = "http://www.referlink.example/?ref=REF";

	@Before
	public void setUp() {
		TestSupport.phone();
		// These statics outlive a test within the same JVM. Without this reset, a share flag, a
		// referral image list or a promo code applied in one test would carry into the next.
		StaticItems.fb_shared_already = false;
		StaticItems.referralScreenImages.clear();
		StaticItems.referrer_link = "";
		StaticItems.referrer_share_content = "";
		StaticItems.orderConfirmPromoCode = "";
		StaticItems.orderConfirmPromoDiscount = 0;
		// Registers Contacts under the contacts authority, so the phone book pickers query the
		// fixed rows below and not a real address book.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	/** The phone book the pickers read: two friends, one with a home number besides the mobile. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row holds name, kind, value and type. The type is compared as a string with the
		 * argument of a type selection, so asking for type "2" returns the two mobiles but not
		 * 0265222333, whose type is "1".
		 */
		private static final String[][] ROWS = { { "Meena", "email", "meena@example.com", "1" }, { "Meena", "phone", "9876500002", "2" },
				{ "Meena", "phone", "0265222333", "1" }, { "Ravi", "email", "ravi@example.com", "1" }, { "Ravi", "phone", "9876500001", "2" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Columns follow the caller's projection, but each row supplies only name and value.
			// MatrixCursor.addRow throws unless the projection has exactly two columns, listed
			// name first.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Any URI other than the e-mail content URI is answered with phone rows.
			String kind = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? "email" : "phone";
			for (String[] row : ROWS) {
				// With no selection, every row of the kind passes. A phone type selection passes
				// only rows whose type equals args[0], and any other selection string matches
				// nothing.
				boolean typeOk = selection == null || (selection.equals(ContactsContract.CommonDataKinds.Phone.TYPE + "=?") && row[3].equals(args[0]));
				if (row[1].equals(kind) && typeOk) {
					cursor.addRow(new Object[] { row[0], row[2] });
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded, so Robolectric can serve queries from
			// it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The provider is read-only: insert returns no URI, and delete and update report zero
		 * rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Fills the shop details (share texts, ad image, shipping) as the start-up chain leaves them, behind the expiry check. */
	private static void shopDetails() {
		// A language is stored before the splash screen starts; without one, the first start shows
		// the language dialog, as StartTest checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("FreshClubAppLang", Context.MODE_PRIVATE).edit().putInt("Language", 0).commit();
		SplashScreen splash = TestSupport.expiryNotice();
		// softwareExist is set by hand so the task behaves as it would after a passed check.
		// MyTask then runs only the getOtherDetails step.
		splash.softwareExist = true;
		splash.new MyTask(new ArrayList<String>(Arrays.asList("getOtherDetails"))).execute();
		// The chain ends by starting HomeActivity, so waiting for that start is how the helper
		// knows the shop data is filled.
		assertTrue(TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/** A customer who has not shared yet, registered straight with the service. */
	private static String newCustomer() throws Exception {
		// nanoTime makes each call register a new address, not one the service already holds.
		String email = "friend" + System.nanoTime() + "@example.com";
		SoapObject request = new SoapObject("http://tempuri.org/", "RegisterNewCustomer");
		String[] fields = { "FirstName", "Kiran", "LastName", "Shah", "Email", email, "Password", "kiran123", "Telephone", "9800000000",
				"Address", "4 Lake Road", "City", "Vadodara", "PostCode", "390001", "State", "Gujarat" };
		// fields alternates property name and value, so the loop steps by 2 and fields[i + 1] is
		// the value for fields[i].
		for (int i = 0; i < fields.length; i += 2) {
			request.addProperty(fields[i], fields[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// The SOAP action is the namespace plus the method name. The call goes to whatever
		// StaticItems.URL holds at that moment, so this must run before a test points URL
		// elsewhere.
		new HttpTransportSE(StaticItems.URL).call("http://tempuri.org/#RegisterNewCustomer", envelope);
		// A response of "1" counts as a successful registration; anything else fails the test
		// before the address is used.
		assertEquals("1", ((SoapObject) envelope.bodyIn).getProperty("response").toString());
		return email;
	}

	/** Logs in on the app's login screen (started by the given intent) and returns the finished screen. */
	private static LoginActivity login(Intent intent, String email, String password) {
		// setup() takes the activity through create, start and resume. The intent passed in is the
		// one the caller received, which matters when login is reached from a share.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// The login runs asynchronously, and the screen finishing is the success signal. A login
		// that never finishes the screen fails the assertion.
		login.findViewById(R.id.login_submitBtn).performClick();
		assertTrue(TestSupport.waitFor(login::isFinishing));
		return login;
	}

	/**
	 * Waits until from has started an activity, checks its class, and builds that class from the
	 * same intent, so any extras the source screen added reach the new screen.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		assertTrue(TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The text of the HTML page DisplayPromoHTML shows. */
	private static String promoPage(Activity from) throws Exception {
		DisplayPromoHTML page = open(from, DisplayPromoHTML.class);
		WebView web = (WebView) page.findViewById(R.id.disp_promo_html_webview);
		// URLDecoder turns %XX escapes and plus signs back into characters before the page text is
		// compared.
		return URLDecoder.decode(shadowOf(web).getLastLoadData().data, "UTF-8");
	}

	private static String customToast() {
		// Reads the text from custom_toast_txt inside the latest toast's view, for toasts that
		// show the app's own layout. It throws if no toast has been shown yet.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_txt)).getText().toString();
	}

	private static DisplayAds openAds() {
		// A new Home is built each time, so openAds always begins from the share button.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_screen_btn_share).performClick();
		DisplayAds ads = open(home, DisplayAds.class);
		ImageView ad = (ImageView) ads.findViewById(R.id.disp_ads_image_layout);
		// The ad image loads in the background, so the wait is for an actual bitmap, not just a
		// drawable, before its width of 120 is checked.
		assertTrue(TestSupport.waitFor(() -> ad.getDrawable() != null && ((BitmapDrawable) ad.getDrawable()).getBitmap() != null));
		assertEquals(120, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
		// The status line must match StaticItems.ShareCount exactly.
		assertEquals(StaticItems.ShareCount, ((TextView) ads.findViewById(R.id.disp_ads_text_status)).getText().toString());
		return ads;
	}

	/** Shares as a guest: the login screen comes first, then the share goes on and its result page opens. */
	private static String shareAsGuest(String email) throws Exception {
		// An empty UserId makes the customer a guest, which sends the share button to the login
		// screen first.
		StaticItems.UserId = "";
		DisplayAds ads = openAds();
		ads.findViewById(R.id.disp_ads_fb_btn_share).performClick();
		Intent toLogin = shadowOf(ads).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = login(toLogin, email, "kiran123");
		// The guest notice must still be the latest toast once the login has finished.
		assertEquals("Please Login First To Share On Facebook", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// Robolectric does not deliver activity results by itself, so the login's result is handed
		// to the ads screen by hand. This lets the screen continue the share and open the promo
		// page.
		shadowOf(ads).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		return promoPage(ads);
	}

	@Test
	public void guestLogsInToShareAndGetsAPromoCodeThenOnlyTheAlreadySharedNotice() throws Exception {
		// The order matters: shop data first so the ads screen has its texts, then a newly
		// registered customer with no share on record.
		shopDetails();
		String email = newCustomer();
		String page = shareAsGuest(email);
		// A code from a share begins with SHARE, and the result page shows it in bold.
		assertTrue(StaticItems.fb_promo_code.startsWith("SHARE"));
		assertTrue(page, page.contains("Your promo code is <b>" + StaticItems.fb_promo_code + "</b>"));
		assertTrue(StaticItems.fb_shared_already);

		// Logged out and back for another share the same day: the login says the share is done, so only the notice shows.
		StaticItems.fb_shared_already = false;
		// The flag was cleared just before, so finding it true again proves this second login set
		// it.
		page = shareAsGuest(email);
		assertTrue(StaticItems.fb_shared_already);
		// The page equals the stored refusal text exactly, so no new code is offered.
		assertEquals(StaticItems.fb_can_not_share_again, page);
		assertTrue(page.contains("You have already shared FreshClub today"));
	}

	@Test
	public void promoCodeFromAShareIsAcceptedAtCheckoutOnce() throws Exception {
		shopDetails();
		// A plain intent is enough here because this login is not reached from a share.
		login(new Intent(), newCustomer(), "kiran123");
		DisplayAds ads = openAds();
		ads.findViewById(R.id.disp_ads_fb_btn_share).performClick();
		String page = promoPage(ads);
		String code = StaticItems.fb_promo_code;
		assertTrue(page.contains(code));
		// The ads screen closes itself once the result page has been started.
		assertTrue(ads.isFinishing());

		// A subtotal of 300 is set before the promo screen opens. The float discount of 25 is then
		// compared within 0.001.
		StaticItems.orderSubTotal = 300;
		PromoCodeActivity first = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
		((EditText) first.findViewById(R.id.promo_code_edt_text)).setText(code);
		first.findViewById(R.id.promo_code_btn_apply).performClick();
		assertTrue(TestSupport.waitFor(first::isFinishing));
		// A valid code finishes the screen and leaves the code and its discount in StaticItems for
		// the order.
		assertEquals(code, StaticItems.orderConfirmPromoCode);
		assertEquals(25f, StaticItems.orderConfirmPromoDiscount, 0.001f);

		PromoCodeActivity again = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
		((EditText) again.findViewById(R.id.promo_code_edt_text)).setText(code);
		again.findViewById(R.id.promo_code_btn_apply).performClick();
		// The null check keeps customToast from failing before any toast exists; the wait ends
		// when promo_error_4 appears.
		assertTrue(TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && again.getString(R.string.promo_error_4).equals(customToast())));
		assertFalse(again.isFinishing());
		// The refused second use clears the applied code, even though the first use had set it.
		assertEquals("", StaticItems.orderConfirmPromoCode);
	}

	@Test
	public void referralImagesPagerLeadsToTheReferralLinkAndShareText() {
		// UserId "1" marks a logged-in customer, and the referral link must end with this id.
		StaticItems.UserId = "1";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_referral_program).performClick();
		FullScreenViewActivity pager = open(home, FullScreenViewActivity.class);
		// Opening the pager fills referralScreenImages with three non-null entries, and the
		// adapter gives one page per entry.
		assertEquals(3, StaticItems.referralScreenImages.size());
		assertFalse(StaticItems.referralScreenImages.contains(null));
		assertEquals(3, ((ViewPager) pager.findViewById(R.id.full_screen_view_pager)).getAdapter().getCount());

		pager.findViewById(R.id.full_screen_view_refer).performClick();
		ReferralActivity referral = open(pager, ReferralActivity.class);
		TextView url = (TextView) referral.findViewById(R.id.referral_url);
		// The link text is filled asynchronously, so the test waits until it reads LINK followed
		// by 1.
		assertTrue(TestSupport.waitFor(() -> url.getText().toString().equals(LINK + "1")));
		referral.findViewById(R.id.referral_share).performClick();
		// Sharing starts a chooser; the actual send intent travels inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(referral).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Get your groceries delivered fresh with FreshClub. Register with my link: " + LINK + "1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void guestGetsNoReferralImagesAndNoSharingLink() {
		// UserId is not set here, and Home is expected to treat the user as a guest.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_referral_program).performClick();
		assertEquals(home.getString(R.string.please_login_first), customToast());
		// A guest gets only the login toast, and no screen is started.
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// The referral screen is built directly to check what it shows when no login has happened.
		ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
		TextView url = (TextView) referral.findViewById(R.id.referral_url);
		assertTrue(TestSupport.waitFor(() -> url.getText().toString().equals("Your sharing link not found.")));
		referral.findViewById(R.id.referral_share).performClick();
		// With no link there is nothing to share, so a toast appears in place of the chooser.
		assertEquals("No Content Found To Share", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(referral).getNextStartedActivity());
	}

	@Test
	public void inviteByEmailWithAddressesPickedFromContacts() {
		// UserId "2" goes into the invitation mails, whose body must contain LINK followed by 2.
		StaticItems.UserId = "2";
		ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
		referral.findViewById(R.id.referral_email).performClick();
		ReferInviteUsingEmail invite = open(referral, ReferInviteUsingEmail.class);
		invite.findViewById(R.id.refer_user_email_btn).performClick();
		Intent toPicker = shadowOf(invite).getNextStartedActivity();
		// The fetch extra "email" makes the picker list addresses, not phone numbers.
		assertEquals("email", toPicker.getStringExtra("fetch"));
		PhoneBookListActivity picker = Robolectric.buildActivity(PhoneBookListActivity.class, toPicker).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.phone_book_list_view);
		// Without the contacts permission the list starts empty and the picker requests the
		// permission.
		assertEquals(0, list.getAdapter().getCount());
		// The phone asks for the contacts permission; the user allows it.
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
		// Granting in the shadow application and then calling onRequestPermissionsResult by hand
		// reproduces the user allowing the request, which makes the picker load the provider's
		// rows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		picker.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_CONTACTS }, new int[] { PackageManager.PERMISSION_GRANTED });
		// The provider returns two e-mail rows, one per friend.
		assertEquals(2, list.getAdapter().getCount());
		// Clicking positions 0 and 1 checks both rows; the second row then shows Ravi's address
		// with its box ticked.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("ravi@example.com", ((TextView) row.findViewById(R.id.phone_book_row_number)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.phone_book_row_check)).isChecked());
		picker.findViewById(R.id.phone_book_list_done).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// The picker's result is delivered by hand, and the invite screen joins the picked
		// addresses with semicolons in list order.
		shadowOf(invite).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		EditText address = (EditText) invite.findViewById(R.id.refer_user_email_address);
		assertEquals("meena@example.com;ravi@example.com", address.getText().toString());
		((EditText) invite.findViewById(R.id.refer_user_email_message)).setText("Try FreshClub, it is fresh.");
		// The outbox size is noted first, because the service keeps earlier mails and only this
		// send's mails are checked.
		int before = TestSupport.service().outbox().size();
		invite.findViewById(R.id.refer_user_email_sendBtn).performClick();
		assertTrue(TestSupport.waitFor(invite::isFinishing));
		assertEquals("Email has been sent", ShadowToast.getTextOfLatestToast());
		List<String[]> mails = TestSupport.service().outbox().subList(before, TestSupport.service().outbox().size());
		// One mail goes to each address in the order entered. Index 0 of an entry is the recipient
		// and index 2 is the body.
		assertEquals(2, mails.size());
		assertEquals("meena@example.com", mails.get(0)[0]);
		assertEquals("ravi@example.com", mails.get(1)[0]);
		assertTrue(mails.get(1)[2].contains("Try FreshClub, it is fresh.") && mails.get(1)[2].contains(LINK + "2"));
	}

	@Test
	public void inviteByEmailChecksTheAddressesAndReportsAFailedSend() {
		// No UserId is set in this test.
		ReferInviteUsingEmail invite = Robolectric.buildActivity(ReferInviteUsingEmail.class).setup().get();
		EditText address = (EditText) invite.findViewById(R.id.refer_user_email_address);
		int before = TestSupport.service().outbox().size();
		invite.findViewById(R.id.refer_user_email_sendBtn).performClick();
		// An empty address field is refused with a toast.
		assertEquals("Email Ids Required to Send Emails", ShadowToast.getTextOfLatestToast());

		// Addresses are split at semicolons, and each invalid one is listed on its own line with a
		// trailing newline. No dialog opens while any address is invalid.
		address.setText("ok@example.com;not-an-address;x@y");
		invite.findViewById(R.id.refer_user_email_sendBtn).performClick();
		assertEquals("not-an-address\nx@y\n", ((TextView) invite.findViewById(R.id.refer_user_invalid_emails)).getText().toString());
		assertEquals(View.VISIBLE, invite.findViewById(R.id.refer_user_invalid_emails_title).getVisibility());
		assertEquals(null, ShadowDialog.getLatestDialog());

		// Valid now, but nobody is logged in: the service sends nothing and the screen stays for another try.
		address.setText("ok@example.com");
		invite.findViewById(R.id.refer_user_email_sendBtn).performClick();
		// The invalid-address title is hidden again once every address passes.
		assertEquals(View.INVISIBLE, invite.findViewById(R.id.refer_user_invalid_emails_title).getVisibility());
		assertTrue(TestSupport.waitFor(() -> "Something Goes wrong, you might not be logged in properly.".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(invite.isFinishing());
		// The outbox size is unchanged, so the failed send added no mail.
		assertEquals(before, TestSupport.service().outbox().size());
	}

	@Test
	public void inviteBySmsOpensTheSmsAppToTheCheckedMobilesWithTheReferralText() {
		// The permission is granted before the picker opens, so the picker lists contacts at once.
		StaticItems.UserId = "1";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ReferralActivity referral = Robolectric.buildActivity(ReferralActivity.class).setup().get();
		TextView url = (TextView) referral.findViewById(R.id.referral_url);
		assertTrue(TestSupport.waitFor(() -> url.getText().toString().equals(LINK + "1")));
		referral.findViewById(R.id.referral_sms).performClick();
		PhoneBookListActivity picker = open(referral, PhoneBookListActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.phone_book_list_view);
		// Two entries from three phone rows show that only mobiles are listed, one per friend,
		// leaving out Meena's home number.
		assertEquals(2, list.getAdapter().getCount());
		// Done with nothing checked shows the select-contact toast and keeps the picker open.
		picker.findViewById(R.id.phone_book_list_done).performClick();
		assertEquals(picker.getString(R.string.phone_book_select_contact), customToast());
		assertFalse(picker.isFinishing());

		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		picker.findViewById(R.id.phone_book_list_done).performClick();
		// With both rows checked, Done starts an smsto intent. Its recipients are the numbers
		// joined by semicolons in list order, and its sms_body is referrer_share_content ending
		// with the referral link.
		Intent sms = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals("9876500002;9876500001", sms.getData().getSchemeSpecificPart());
		assertEquals(StaticItems.referrer_share_content, sms.getStringExtra("sms_body"));
		assertTrue(sms.getStringExtra("sms_body").endsWith(LINK + "1"));
		assertTrue(picker.isFinishing());
	}

	/** Hands a message to GCMIntentService as the push service does. */
	private static void push(String message) {
		// The intent carries the RECEIVE action and the text in the message extra, which is the
		// form the service reads.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification count is taken first, so the wait ends on this push's notification and
		// not an earlier one.
		int before = shadowOf(nm).getAllNotifications().size();
		// Each start gets a new id from the pushes counter.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, ++pushes);
		assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() > before));
	}

	/**
	 * Counter for service start ids. It is static, so it keeps counting across tests.
	 */
	private static int pushes;

	@Test
	public void pushMessageIsStoredNotifiedAndOpensInDisplayNotification() {
		// One push must yield one notification, one stored row and one broadcast.
		push("Mangoes are in: 10% off today");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Mangoes are in: 10% off today", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		// The tap intent opens DisplayNotification with the stored row's Id in show_noti, which
		// ties the notification to its database row.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(DisplayNotification.class.getName(), tap.getComponent().getClassName());
		List<ContentValues> rows = new AnalysisDatabase(RuntimeEnvironment.getApplication()).SelectData("Select * from Notification_List");
		assertEquals(1, rows.size());
		assertEquals("Mangoes are in: 10% off today", rows.get(0).getAsString("Message"));
		// The received time is stored as text in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(rows.get(0).getAsString("Recieved_Time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(rows.get(0).getAsString("Id"), tap.getStringExtra("show_noti"));
		DisplayNotification shown = Robolectric.buildActivity(DisplayNotification.class, tap).setup().get();
		assertEquals("Mangoes are in: 10% off today", ((TextView) shown.findViewById(R.id.disp_notif_message)).getText().toString());
		shown.findViewById(R.id.disp_notif_ok).performClick();
		assertTrue(shown.isFinishing());

		// Other broadcasts may be present, so the loop accepts any one with the display action and
		// this same message.
		boolean broadcast = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= CommonUtilities.DISPLAY_MESSAGE_ACTION.equals(i.getAction()) && "Mangoes are in: 10% off today".equals(i.getStringExtra("message"));
		}
		assertTrue(broadcast);
	}

	@Test
	public void notificationListShowsNewestFirstAndATapOpensTheMessage() {
		// Before any push, the list shows its empty view.
		NotificationListActivity empty = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.notification_list_empty).getVisibility());

		push("Your order is on its way");
		push("Weekend sale: it's 20% off");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_screen_btn_notify).performClick();
		NotificationListActivity notes = open(home, NotificationListActivity.class);
		ListView list = (ListView) notes.findViewById(R.id.notification_list_view);
		// Newest comes first: the second push sits at position 0, and a tap on position 1 opens
		// the first push.
		assertEquals(2, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("Weekend sale: it's 20% off", ((TextView) newest.findViewById(R.id.notification_list_row_message)).getText().toString());
		assertFalse(((TextView) newest.findViewById(R.id.notification_list_row_time)).getText().toString().isEmpty());

		list.performItemClick(null, 1, 1);
		DisplayNotification shown = open(notes, DisplayNotification.class);
		assertEquals("Your order is on its way", ((TextView) shown.findViewById(R.id.disp_notif_message)).getText().toString());
	}

	@Test
	public void anEmptyShareTextPublishesTheDefaultsAndAFailedPromoCallIsNoShare() throws Exception {
		shopDetails();
		login(new Intent(), newCustomer(), "kiran123");
		DisplayAds ads = openAds();
		// new String yields an empty string that is a distinct object from the "" literal.
		StaticItems.fb_name = new String(""); // an empty field, as the reply's parser gives it
		StaticItems.URL = TestSupport.service().url().replace("Service.asmx", "Gone.asmx"); // every call now fails
		ads.findViewById(R.id.disp_ads_fb_btn_share).performClick();
		// The name and link of the last published post are read by reflection, and neither may be
		// empty, so defaults take the place of the empty share name.
		assertFalse("".equals(ReflectionHelpers.getField(SimpleFacebook.lastPublished, "mName")));
		assertFalse("".equals(ReflectionHelpers.getField(SimpleFacebook.lastPublished, "mLink")));
		// The failed promo call ends in the custom alert. No share is recorded, no result page
		// opens and the ads screen stays open.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message) != null));
		assertFalse(StaticItems.fb_shared_already);
		assertEquals(null, shadowOf(ads).getNextStartedActivity());
		assertFalse(ads.isFinishing());
	}

	@Test
	public void referralImagesThatFailToLoadShowTheErrorInsteadOfAnEmptyPager() {
		StaticItems.UserId = "1";
		// Pointing URL at a missing endpoint makes the referral image load fail.
		StaticItems.URL = TestSupport.service().url().replace("Service.asmx", "Gone.asmx");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_referral_program).performClick();
		// The wait ends when Home's progress dialog closes. The latest dialog must then show the
		// no-internet message, and no pager is started.
		assertTrue(TestSupport.waitFor(() -> !home.progress.isShowing()));
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message);
		assertEquals(home.getString(R.string.internet_is_not_available), message.getText().toString());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}

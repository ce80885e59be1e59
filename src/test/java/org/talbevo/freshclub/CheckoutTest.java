/*
 * Robolectric tests that drive the checkout flow end to end and then check the order that the
 * service records through `TestSupport.service().orders()`. `start` runs the splash start-up task,
 * which fills the delivery slots, the shop details and the user id. `cart` then adds products on
 * the Search screen. The checkout tests continue through login, `DeliveryInfo`, `DateTimeSlot` and
 * `ConfirmtPayment`, with `next` handing each screen the intent that its predecessor started.
 * Screens and tests share static `StaticItems` fields, so `start` must run before `cart` or any
 * directly built screen, and `setUp` clears the order amounts and promo fields.
 */
package org.talbevo.freshclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.database.AnalysisDatabase;

/** Delivery info, delivery slot, confirmation with promo code, placing the order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/** Banana (1 dozen, Rs. 40) x 2 and Paneer (200 g, Rs. 80) x 1: subtotal 160, shipping 20 (free only over 500). */
	private static final String[] CART = { "banana", "1021", "2", "paneer", "1091", "1" };

	@Before
	public void setUp() {
		TestSupport.phone();
		// Totals and promo fields are static and survive between tests, so a discount applied in
		// one test would otherwise lower another test's total.
		StaticItems.orderSubTotal = 0;
		StaticItems.orderShippingCost = 0;
		StaticItems.orderFinalTotal = 0;
		StaticItems.orderConfirmPromoCode = "";
		StaticItems.orderConfirmPromoCodeId = "";
		StaticItems.orderConfirmPromoDiscount = 0;
	}

	/** The start-up chain behind the expiry check (slots, shop details), with a stored user logged in again when given. */
	private void start(String storedUser) {
		// `commit()` writes synchronously, so the language value is stored before the start-up
		// task runs.
		RuntimeEnvironment.getApplication().getSharedPreferences("FreshClubAppLang", Context.MODE_PRIVATE).edit().putInt("Language", 0).commit();
		// With `null`, no user row is written, and the check at the end expects an empty `UserId`,
		// which leads checkout to the login screen.
		if (storedUser != null) {
			AnalysisDatabase db = new AnalysisDatabase(RuntimeEnvironment.getApplication());
			// `IF NOT EXISTS` lets this run even when the table already exists.
			db.createTable("CREATE TABLE IF NOT EXISTS UserTable(Id INTEGER PRIMARY KEY AUTOINCREMENT, UserId TEXT, UserName TEXT,  UserEmail TEXT )");
			ContentValues user = new ContentValues();
			user.put("UserId", storedUser);
			user.put("UserName", "Customer " + storedUser);
			user.put("UserEmail", "customer" + storedUser + "@example.com");
			db.insert(user, "UserTable");
		}
		// The task runs on the splash activity with the `loadCity` and `loadCityZone` arguments;
		// `softwareExist` is set before it starts.
		SplashScreen splash = TestSupport.expiryNotice();
		splash.softwareExist = true;
		splash.new MyTask(new ArrayList<String>(Arrays.asList("loadCity", "loadCityZone", "1", "0"))).execute();
		// `peekNextStartedActivity` waits without consuming the intent, and the next line consumes
		// it to check that start-up ends on `HomeActivity`.
		assertTrue(TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Fifteen slots come back; later tests index them, with 0 as today's closed slot and 3 and
		// 4 as the second day's header and second slot.
		assertEquals(15, StaticItems.DateTimeMapArr.size());
		// For example, `start("2")` expects `UserId` to be `"2"`.
		assertEquals(storedUser == null ? "" : storedUser, StaticItems.UserId);
	}

	/** Searches the shop for each product by its name and adds it (AgentProductId, quantity) with its result row's Add button. */
	private Search cart(String... nameApidQty) {
		// `setup()` takes the activity through create, start and resume so its views can be
		// clicked.
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		ListView list = search.findViewById(R.id.searchList);
		// The arguments are read as triples, so `CART` gives `i=0` (banana, 1021, 2) and `i=3`
		// (paneer, 1091, 1).
		for (int i = 0; i < nameApidQty.length; i += 3) {
			String apid = nameApidQty[i + 1];
			((EditText) search.findViewById(R.id.search_list_search_txt)).setText(nameApidQty[i]);
			search.findViewById(R.id.search_list_search_ok).performClick();
			// Results appear only after the search click, so this waits until a row for the
			// AgentProductId is in the list before using it.
			assertTrue(TestSupport.waitFor(() -> TestSupport.variantPage(list, apid) != null));
			ViewGroup row = TestSupport.variantPage(list, apid);
			((EditText) row.findViewById(R.id.product_edt_qty)).setText(nameApidQty[i + 2]);
			row.findViewById(R.id.product_btn_addtocart).performClick();
		}
		// One cart entry per triple; adding the same product twice would make this count fail.
		assertEquals(nameApidQty.length / 3, StaticItems.productCartItems.size());
		return search;
	}

	/**
	 * Waits until `from` has started an activity, then consumes that intent so a later call on the
	 * same activity sees the following one. It checks the target class and builds the activity
	 * from the intent so the intent's extras reach it.
	 */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		assertTrue(TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** From the Search screen's Checkout (logged in) through DeliveryInfo and DateTimeSlot (day 2, second slot) to the confirmation. */
	private ActivityController<ConfirmtPayment> toConfirmation(Search search) {
		// With a stored user, Checkout goes straight to `DeliveryInfo`; without one it goes to the
		// login screen, as in the first test.
		search.findViewById(R.id.search_btn_checkout).performClick();
		DeliveryInfo info = next(search, DeliveryInfo.class).get();
		info.findViewById(R.id.delivery_info_continue).performClick();
		DateTimeSlot slots = next(info, DateTimeSlot.class).get();
		// Day 2's second slot is `DateTimeMapArr` entry 4, which the first test checks against the
		// stored delivery date and time.
		slots.findViewById(R.id.choose_dt_time_day2_2).performClick();
		slots.findViewById(R.id.choolse_dttime_go).performClick();
		return next(slots, ConfirmtPayment.class);
	}

	/** Opens the promo screen from the confirmation, applies the code, and returns once it is accepted. */
	private static void applyPromo(ActivityController<ConfirmtPayment> confirm, String code) {
		confirm.get().findViewById(R.id.order_confirmation_promo_btn).performClick();
		// Pausing here and resuming after the promo screen finishes takes the confirmation through
		// its resume step, after which the tests expect the discount to be shown.
		confirm.pause();
		PromoCodeActivity promo = next(confirm.get(), PromoCodeActivity.class).get();
		((EditText) promo.findViewById(R.id.promo_code_edt_text)).setText(code);
		promo.findViewById(R.id.promo_code_btn_apply).performClick();
		// Apply finishes the promo screen only when the code is accepted; a rejected code leaves
		// it open and this wait fails.
		assertTrue(TestSupport.waitFor(promo::isFinishing));
		confirm.resume();
	}

	/**
	 * Reads the text of the custom toast layout; returns `null` when no toast was shown or the
	 * toast has no custom view, for example a plain text toast.
	 */
	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null || toast.getView() == null ? null : ((TextView) toast.getView().findViewById(R.id.custom_toast_txt)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fill(Dialog d, String... values) {
		// The values are read in the same order as these ids: first name, last name, street, city,
		// PIN, state; six values are required.
		int[] ids = { R.id.delivery_info_alert_firstname, R.id.delivery_info_alert_lastname, R.id.delivery_info_alert_address,
				R.id.delivery_info_alert_city, R.id.delivery_info_alert_pin, R.id.delivery_info_alert_state };
		for (int i = 0; i < ids.length; i++) {
			((EditText) d.findViewById(ids[i])).setText(values[i]);
		}
	}

	/**
	 * Keeps the last matching order, so the newest order for that street wins; returns `null` when
	 * none matches.
	 */
	private static Map<String, String> storedOrder(String street) {
		Map<String, String> found = null;
		for (Map<String, String> o : TestSupport.service().orders()) {
			if (o.get("deliveryAddress").contains(street)) {
				found = o;
			}
		}
		return found;
	}

	private static String placeOrder(ActivityController<ConfirmtPayment> confirm) {
		confirm.get().findViewById(R.id.order_confirmation_confirm_btn).performClick();
		ActivityController<HomeActivity> home = next(confirm.get(), HomeActivity.class);
		// The order is placed once `HomeActivity` starts and the custom toast confirms it; the
		// cart is then empty.
		assertEquals(confirm.get().getString(R.string.your_order_is_placed), toast());
		assertTrue(StaticItems.productCartItems.isEmpty());
		// Returns the home screen's cart count, which is `"0"` after a successful order.
		return text(home.get(), R.id.home_cart_items);
	}

	@Test
	public void customerChecksOutWithEditedAddressAndChosenSlotAndTheServiceStoresTheOrder() {
		// No stored user, so Checkout asks for login first.
		start(null);
		Search search = cart(CART);
		search.findViewById(R.id.search_btn_checkout).performClick();
		LoginActivity login = next(search, LoginActivity.class).get();
		((EditText) login.findViewById(R.id.login_username)).setText("asha@example.com");
		((EditText) login.findViewById(R.id.login_password)).setText("asha123");
		login.findViewById(R.id.login_submitBtn).performClick();

		// Delivery info: the customer's address as shipping and billing address; the shipping address edited.
		DeliveryInfo info = next(login, DeliveryInfo.class).get();
		// The logged-in customer's address fills both shipping and billing in this multi-line
		// form.
		String home = "Asha Patel,\n12 Lakeview Society, CG Road,\nAhmedabad, 380009, \nGujarat, India";
		assertEquals(home, text(info, R.id.delivery_info_shipping_address));
		assertEquals(home, text(info, R.id.delivery_info_billing_address));
		assertEquals("Mobile No: 9825000001", text(info, R.id.delivery_info_shipping_contact_no));
		assertEquals("2", text(info, R.id.delivery_cart_items));
		// `nanoTime % 100000` gives a street that differs between runs, so `storedOrder` finds
		// this order and not one recorded earlier with a fixed street.
		String street = "Flat " + System.nanoTime() % 100000 + ", Ashram Road";
		info.findViewById(R.id.delivery_info_shipping_address_edt_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		fill(dialog, "Ravi", "Patel", street, "Ahmedabad", "380013", "Gujarat");
		dialog.findViewById(R.id.delivery_info_alert_ok).performClick();
		assertFalse(dialog.isShowing());
		// After editing, the shipping address is rebuilt in a different layout from the original:
		// name, street, city with PIN, then state.
		assertEquals("Ravi Patel\n" + street + "\n Ahmedabad, 380013\n Gujarat, India", text(info, R.id.delivery_info_shipping_address));
		info.findViewById(R.id.delivery_info_continue).performClick();

		// Delivery slot: 15 slots from the service, today's closed slot disabled.
		DateTimeSlot slots = next(info, DateTimeSlot.class).get();
		assertEquals(StaticItems.DateTimeMapArr.get(3).get("DateTimeHeader"), text(slots, R.id.choose_dt_time_day2));
		assertEquals(StaticItems.DateTimeMapArr.get(4).get("DateTime"), text(slots, R.id.choose_dt_time_day2_2));
		// Day 1's first slot is entry 0, whose `IsActive` is `"0"`, so its button is disabled
		// while the second stays enabled.
		assertFalse(slots.findViewById(R.id.choose_dt_time_day1_1).isEnabled());
		assertTrue(slots.findViewById(R.id.choose_dt_time_day1_2).isEnabled());
		slots.findViewById(R.id.choose_dt_time_day2_2).performClick();
		assertTrue(((RadioButton) slots.findViewById(R.id.choose_dt_time_day2_2)).isChecked());
		slots.findViewById(R.id.choolse_dttime_go).performClick();

		// Confirmation: lines and totals, then the order.
		ActivityController<ConfirmtPayment> confirm = next(slots, ConfirmtPayment.class);
		ConfirmtPayment screen = confirm.get();
		// Banana 2 × 40 = 80 plus Paneer 1 × 80 = 160; 160 is not over 500, so shipping is 20 and
		// the total is 180.
		assertEquals("160.00", text(screen, R.id.order_confirmation_sub_total));
		assertEquals("20.00", text(screen, R.id.order_confirmation_shipping_cost));
		assertEquals("180.00", text(screen, R.id.order_confirmation_total));
		// With no promo applied, the discount row is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.order_confirmation_relative_layout_promo).getVisibility());
		assertEquals("2", text(screen, R.id.confirm_cart_items));
		ListView lines = screen.findViewById(R.id.order_confirmation_product_list);
		assertEquals(2, lines.getAdapter().getCount());
		View line = lines.getAdapter().getView(0, null, lines);
		assertEquals("Banana", ((TextView) line.findViewById(R.id.product_confirm_name)).getText().toString());
		assertEquals("1 dozen", ((TextView) line.findViewById(R.id.product_confirm_quantity)).getText().toString());
		assertEquals("2", ((TextView) line.findViewById(R.id.product_confirm_qty)).getText().toString());
		// The line price is the quantity times the unit price: 2 × 40 = 80.00.
		assertEquals("80.00", ((TextView) line.findViewById(R.id.product_confirm_price)).getText().toString());
		assertEquals("0", placeOrder(confirm));

		Map<String, String> order = storedOrder(street);
		Map<String, String> slot = StaticItems.DateTimeMapArr.get(4);
		// The customer is stored as the user id `"1"`, not the email used to log in.
		assertEquals("1", order.get("customer"));
		assertEquals("Pending", order.get("status"));
		assertEquals(slot.get("Date"), order.get("deliveryDate"));
		assertEquals(slot.get("Time"), order.get("deliveryTime"));
		assertEquals("Banana (1021) x 2 = 80.00; Paneer (1091) x 1 = 80.00; ", order.get("lines"));
		assertEquals("160.00", order.get("subtotal"));
		assertEquals("20.00", order.get("shipping"));
		assertEquals("180.00", order.get("total"));
		assertEquals("", order.get("promo"));
		// The stored delivery address uses a comma-separated form with `"city - PIN"`, unlike the
		// on-screen layout.
		assertEquals("Ravi Patel, " + street + ", Ahmedabad - 380013, Gujarat, India", order.get("deliveryAddress"));
		assertEquals("Asha Patel, 12 Lakeview Society, CG Road, Ahmedabad - 380009, Gujarat, India", order.get("billingAddress"));

		// The next order in this session goes to the address its delivery screen shows again.
		placeOrder(toConfirmation(cart(CART)));
		List<Map<String, String>> orders = TestSupport.service().orders();
		// The second checkout goes through `DeliveryInfo` without editing, and its stored delivery
		// address equals the first order's billing address, not the edited street.
		assertEquals(order.get("billingAddress"), orders.get(orders.size() - 1).get("deliveryAddress"));
	}

	@Test
	public void acceptedPromoCodeLowersTheTotalKeepsThroughTheCartReviewAndIsStoredWithTheOrder() {
		start("2");
		ActivityController<ConfirmtPayment> confirm = toConfirmation(cart(CART));
		// The code is entered in lower case and still accepted.
		applyPromo(confirm, "neha20");
		ConfirmtPayment screen = confirm.get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.order_confirmation_relative_layout_promo).getVisibility());
		// The discount is 20% of the 160 subtotal, 32.00; the total becomes 180 − 32 = 148.00.
		assertEquals("32.00", text(screen, R.id.order_confirmation_promo_code_discount));
		assertEquals("148.00", text(screen, R.id.order_confirmation_total));

		// Reviewing the unchanged cart keeps the discount.
		screen.findViewById(R.id.confirm_screen_cart_container).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		// The review dialog shows the undiscounted total of 160 + 20.
		assertEquals("180.00", ((TextView) review.findViewById(R.id.product_conf_review_total_price)).getText().toString());
		review.findViewById(R.id.product_conf_review_btn_continue).performClick();
		// Continuing from the review with the cart unchanged keeps the discount and the promo row.
		assertEquals("148.00", text(screen, R.id.order_confirmation_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.order_confirmation_relative_layout_promo).getVisibility());

		placeOrder(confirm);
		List<Map<String, String>> orders = TestSupport.service().orders();
		Map<String, String> order = orders.get(orders.size() - 1);
		assertEquals("2", order.get("customer"));
		// Compared in upper case, so the case in which the code is stored does not matter.
		assertEquals("NEHA20", order.get("promo").toUpperCase());
		assertEquals("6", order.get("promoId"));
		assertEquals("32.00", order.get("discount"));
		assertEquals("148.00", order.get("total"));
	}

	@Test
	public void rejectedPromoCodesShowTheRuleTheyBreakAndLeaveTheTotal() {
		start("1");
		ActivityController<ConfirmtPayment> confirm = toConfirmation(cart(CART));
		confirm.get().findViewById(R.id.order_confirmation_promo_btn).performClick();
		confirm.pause();
		PromoCodeActivity promo = next(confirm.get(), PromoCodeActivity.class).get();
		EditText code = promo.findViewById(R.id.promo_code_edt_text);
		// Each code is paired with the message expected for it; "NEHA20" is refused here for user
		// 1, though the previous test accepts it for user 2. The blank code asks for a code to be
		// entered.
		Object[][] cases = { { "SUMMER15", R.string.promo_error_1 }, { "DIWALI99", R.string.promo_error_2 }, { "BIG50", R.string.promo_error_3 },
				{ "WELCOME10", R.string.promo_error_4 }, { "FIRST100", R.string.promo_error_5 }, { "NEHA20", R.string.promo_error_6 },
				{ "NOSUCHCODE", R.string.invalid_promo_code }, { "   ", R.string.promo_code_req } };
		for (Object[] c : cases) {
			// The count is taken before each click so the wait ends only on this case's toast and
			// not on the previous one.
			int shown = ShadowToast.shownToastCount();
			code.setText((String) c[0]);
			promo.findViewById(R.id.promo_code_btn_apply).performClick();
			assertTrue(TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown));
			// The code is the assertion message, so a failure names the case.
			assertEquals((String) c[0], promo.getString((Integer) c[1]), toast());
			assertFalse(promo.isFinishing());
		}
		// Cancel closes the promo screen without applying anything, so the total stays 180.00 and
		// the promo row stays hidden.
		promo.findViewById(R.id.promo_code_btn_cancel).performClick();
		assertTrue(promo.isFinishing());
		confirm.resume();
		assertEquals(View.GONE, confirm.get().findViewById(R.id.order_confirmation_relative_layout_promo).getVisibility());
		assertEquals("180.00", text(confirm.get(), R.id.order_confirmation_total));
	}

	@Test
	public void addressDialogsRefuseAnEmptyFieldAndKeepTheAddress() {
		start("1");
		// Built without an intent; it reads the logged-in user's details that `start` loaded.
		DeliveryInfo info = Robolectric.buildActivity(DeliveryInfo.class).setup().get();
		String billing = text(info, R.id.delivery_info_billing_address);
		info.findViewById(R.id.delivery_info_billing_address_edt_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The last name is empty, so OK is refused.
		fill(dialog, "Asha", "", "1 New Street", "Ahmedabad", "380001", "Gujarat");
		dialog.findViewById(R.id.delivery_info_alert_ok).performClick();
		assertEquals(info.getString(R.string.all_text_field_req), toast());
		// A refused OK leaves the dialog open and changes neither the shown address nor
		// `userHashMap`.
		assertTrue(dialog.isShowing());
		assertEquals(billing, text(info, R.id.delivery_info_billing_address));
		assertEquals("Asha Patel", StaticItems.userHashMap.get("BillingName"));
		// With every field filled, OK closes the dialog and updates both the screen and
		// `userHashMap`'s billing entries.
		fill(dialog, "Asha", "Shah", "1 New Street", "Ahmedabad", "380001", "Gujarat");
		dialog.findViewById(R.id.delivery_info_alert_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Asha Shah\n1 New Street\n Ahmedabad, 380001\n Gujarat, India", text(info, R.id.delivery_info_billing_address));
		assertEquals("Asha Shah", StaticItems.userHashMap.get("BillingName"));
		assertEquals("1 New Street", StaticItems.userHashMap.get("BillingStreetAddress"));

		String shipping = text(info, R.id.delivery_info_shipping_address);
		info.findViewById(R.id.delivery_info_shipping_address_edt_btn).performClick();
		dialog = ShadowDialog.getLatestDialog();
		int shown = ShadowToast.shownToastCount();
		// A state of spaces only counts as empty.
		fill(dialog, "Ravi", "Patel", "2 Other Street", "Ahmedabad", "380001", "   ");
		dialog.findViewById(R.id.delivery_info_alert_ok).performClick();
		// Exactly one toast, so a single click does not report the error twice.
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(info.getString(R.string.all_text_field_req), toast());
		// Cancel discards the edit: the shipping text and `DeliveryStreetAddress` keep their
		// earlier values.
		dialog.findViewById(R.id.delivery_info_alert_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(shipping, text(info, R.id.delivery_info_shipping_address));
		assertEquals("12 Lakeview Society, CG Road", StaticItems.userHashMap.get("DeliveryStreetAddress"));
	}

	@Test
	public void noSlotChosenStaysOnTheSlotsAndAnInactiveSlotIsRefusedByTheService() {
		start("1");
		cart(CART);
		DateTimeSlot slots = Robolectric.buildActivity(DateTimeSlot.class).setup().get();
		slots.findViewById(R.id.choolse_dttime_go).performClick();
		// This message is a plain text toast, so it is read with `getTextOfLatestToast` rather
		// than the custom-view helper.
		assertEquals("Please Select Order Date Time", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(slots).getNextStartedActivity());

		// The order for today's closed slot (the one the screen disables) is refused and the cart kept.
		assertEquals("0", StaticItems.DateTimeMapArr.get(0).get("IsActive"));
		// Setting the chosen date and time directly bypasses the slot screen, which would not let
		// this disabled slot be picked.
		StaticItems.DateTime = StaticItems.DateTimeMapArr.get(0).get("Date");
		StaticItems.TimeRange = StaticItems.DateTimeMapArr.get(0).get("Time");
		int orders = TestSupport.service().orders().size();
		ConfirmtPayment confirm = Robolectric.buildActivity(ConfirmtPayment.class).setup().get();
		confirm.findViewById(R.id.order_confirmation_confirm_btn).performClick();
		// The refusal arrives only after the service is called, so the test waits for the toast.
		assertTrue(TestSupport.waitFor(() -> confirm.getString(R.string.invalid_order_date).equals(toast())));
		assertNull(shadowOf(confirm).getNextStartedActivity());
		// A refused order keeps both cart entries and adds no order to the service.
		assertEquals(2, StaticItems.productCartItems.size());
		assertEquals(orders, TestSupport.service().orders().size());
	}

	@Test
	public void emptyCartCanNotContinueToTheSlotsNorBePlaced() {
		start("1");
		DeliveryInfo info = Robolectric.buildActivity(DeliveryInfo.class).setup().get();
		// No products were added in this test, so the cart count is zero.
		assertEquals("0", text(info, R.id.delivery_cart_items));
		info.findViewById(R.id.delivery_info_continue).performClick();
		assertEquals(info.getString(R.string.no_items_to_cont), toast());
		assertNull(shadowOf(info).getNextStartedActivity());

		// A valid slot is set so that only the empty cart can stop the order.
		StaticItems.DateTime = StaticItems.DateTimeMapArr.get(4).get("Date");
		StaticItems.TimeRange = StaticItems.DateTimeMapArr.get(4).get("Time");
		List<Map<String, String>> before = TestSupport.service().orders();
		ConfirmtPayment confirm = Robolectric.buildActivity(ConfirmtPayment.class).setup().get();
		// With no lines, the total is 0.00.
		assertEquals("0.00", text(confirm, R.id.order_confirmation_total));
		confirm.findViewById(R.id.order_confirmation_confirm_btn).performClick();
		assertEquals(confirm.getString(R.string.no_items_to_place_order), toast());
		assertNull(shadowOf(confirm).getNextStartedActivity());
		// Nothing is sent to the service for an empty cart.
		assertEquals(before.size(), TestSupport.service().orders().size());
	}

	@Test
	public void reviewTakesADecimalShippingCostAndACommaLocaleAndTheOrderKeepsTheirAmounts() {
		start("2");
		cart(CART);
		// Copies the shop details and the default locale so the `finally` block can restore them
		// for later tests.
		Map<String, String> shop = new java.util.HashMap<String, String>(StaticItems.shopsOtherDetails);
		Locale locale = Locale.getDefault();
		// Shipping of 12.50 with the free-shipping limit at 500.00.
		StaticItems.shopsOtherDetails.put("shippingCost", "12.50");
		StaticItems.shopsOtherDetails.put("freeShippingOver", "500.00");
		try {
			DeliveryInfo info = Robolectric.buildActivity(DeliveryInfo.class).setup().get();
			info.findViewById(R.id.delivery_screen_cart_container).performClick();
			Dialog review = ShadowDialog.getLatestDialog();
			assertEquals("12.50", ((TextView) review.findViewById(R.id.product_conf_review_shipping_cost)).getText().toString());
			// 160 + 12.50 = 172.50, because 160 is not over 500.
			assertEquals("172.50", ((TextView) review.findViewById(R.id.product_conf_review_total_price)).getText().toString());
			// Banana to 3 on a device that writes 120,00
			Locale.setDefault(Locale.GERMANY);
			ListView lines = review.findViewById(R.id.product_conf_review_List_list);
			View banana = lines.getAdapter().getView(0, null, lines);
			// The row's add button is clicked once before the quantity is set to 3 and again
			// after.
			banana.findViewById(R.id.product_review_btn_addtocart).performClick();
			((EditText) banana.findViewById(R.id.product_review_edt_qty)).setText("3");
			banana.findViewById(R.id.product_review_btn_addtocart).performClick();
			// New subtotal: Banana 3 × 40 = 120 plus Paneer 80 = 200.
			assertEquals(200f, StaticItems.orderSubTotal, 0.001);
			StaticItems.DateTime = StaticItems.DateTimeMapArr.get(4).get("Date");
			StaticItems.TimeRange = StaticItems.DateTimeMapArr.get(4).get("Time");
			ActivityController<ConfirmtPayment> confirm = Robolectric.buildActivity(ConfirmtPayment.class).setup();
			// 20% of 200 gives a 40 discount.
			applyPromo(confirm, "neha20");
			placeOrder(confirm);
		} finally {
			Locale.setDefault(locale);
			// Puts the copied entries back, overwriting the two changed values.
			StaticItems.shopsOtherDetails.putAll(shop);
		}
		List<Map<String, String>> orders = TestSupport.service().orders();
		Map<String, String> order = orders.get(orders.size() - 1);
		assertEquals("Banana (1021) x 3 = 120.00; Paneer (1091) x 1 = 80.00; ", order.get("lines"));
		// 200 + 12.50 − 40 = 172.50; the stored amounts use a decimal point even though the German
		// locale was active while they were computed.
		assertEquals("200.00 12.50 40.00 172.50", order.get("subtotal") + " " + order.get("shipping") + " " + order.get("discount") + " " + order.get("total"));
	}
}

/*
 * Robolectric tests that drive a customer through sign-in, ordering, My Orders, an order's detail
 * tabs, cancelling and the wallet, against the service returned by TestSupport.service(). Each
 * screen is reached the way the app reaches it: a click starts an activity, the shadow application
 * records the intent, and the test builds the next activity from that intent. The helpers chain in
 * a fixed order: signIn gives a HomeActivity, placeOrder needs a signed-in customer, openMyOrders
 * needs that Home, and longPress needs the MyOrders it returned. State is shared through static
 * fields of StaticItems, which setUp clears, and through the service's order records, which
 * persist across tests.
 */
package org.talbevo.freshclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.talbevo.freshclub.customizedItems.StaticItems;

/** My Orders, an order's detail tabs, cancelling an order, the wallet summary. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() {
		TestSupport.phone();
		// Stores language 0 before every test, so each test starts from the same language setting
		// whatever an earlier test chose.
		RuntimeEnvironment.getApplication().getSharedPreferences("FreshClubAppLang", Context.MODE_PRIVATE).edit().putInt("Language", 0).commit();
		// These static lists outlive any one activity; clearing them lets positionOf and the
		// adapter counts see only what this test's fetches put there.
		StaticItems.myOrderListArr.clear();
		StaticItems.MyOrdersIdMapArr.clear();
		StaticItems.MyOrdersIdMapProductArr.clear();
		StaticItems.MyOrdersHistoryArr.clear();
		// Clears recorded toasts, so toast() can only return a toast raised by this test.
		ShadowToast.reset();
	}

	// ---- the paths a customer takes ----

	private static String toast() {
		// Returns null when no toast has been shown, otherwise the text of the custom toast
		// layout; tests compare with expected.equals(toast()), so a null result simply fails to
		// match.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_txt)).getText().toString();
	}

	private static Intent nextStarted() {
		// getNextStartedActivity consumes the recorded intent, so a second call returns the
		// following one or null; signIn relies on this to discard Home's intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent waitForStart(Class<?> screen) {
		// Polls with peek, which does not consume the intent, so waiting cannot lose it; only then
		// is it taken and its target class checked.
		assertTrue(TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		Intent intent = nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Signs in on the login screen, opened from Home as the Home login button opens it. */
	private static HomeActivity signIn(String email, String password) {
		// The "from" extra tells LoginActivity it was opened from Home, as Home's own login button
		// would open it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "Home");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submitBtn).performClick();
		// Sign-in completes asynchronously; the screen finishing is the sign that it succeeded.
		// The intent it then started is dropped, and a fresh HomeActivity is built in its place.
		assertTrue(TestSupport.waitFor(login::isFinishing));
		nextStarted();
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Places an order of 2 kg of apples through the confirmation screen's place-order task. */
	private static void placeOrder() {
		// One cart line, keyed as the cart stores it: 2 × 120 gives 240.00, and with shipping 20
		// the order total becomes 260.00, the figure My Orders later shows.
		HashMap<String, String> line = new HashMap<String, String>();
		line.put("ProductId", "101");
		line.put("ProductName", "Apple");
		line.put("AgentProductId", "1011");
		line.put("ProductPrice", "120");
		line.put("ProductQty", "2");
		line.put("ProductTotalPrice", "240.00");
		line.put("ProductMinQty", "1");
		line.put("MinUnitId", "1");
		line.put("MinUnitTitle", "kg");
		StaticItems.productCartItems.add(line);
		StaticItems.orderSubTotal = 240;
		StaticItems.orderShippingCost = 20;
		// Delivery tomorrow as an ISO date; the My Orders row shows this value joined to TimeRange
		// by a space.
		StaticItems.DateTime = LocalDate.now().plusDays(1).toString();
		StaticItems.TimeRange = "07:00 AM - 10:00 AM";
		ConfirmtPayment confirm = Robolectric.buildActivity(ConfirmtPayment.class).setup().get();
		// The confirm button runs the place-order task. Home starting and the cart emptying show
		// that the task completed.
		confirm.findViewById(R.id.order_confirmation_confirm_btn).performClick();
		waitForStart(HomeActivity.class);
		assertTrue(StaticItems.productCartItems.isEmpty());
	}

	/** Home's My Orders button: runs GetMyOrders and opens the list. */
	private static MyOrders openMyOrders(HomeActivity home) {
		home.findViewById(R.id.home_my_order_btn).performClick();
		// MyOrders is built from the intent Home's button started, so any extras the button set
		// reach the list screen.
		return Robolectric.buildActivity(MyOrders.class, waitForStart(MyOrders.class)).setup().get();
	}

	/** The row the list shows for the position, scrolled into view. */
	private static View row(ListView list, int position) {
		// A ListView only has child views for visible rows. The child index is the position minus
		// the first visible position; for example, position 5 with 3 first visible is child 2.
		list.setSelection(position);
		TestSupport.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static int positionOf(String orderId) {
		// Scans the list the My Orders fetch filled, by "OrderId". An unlisted order throws
		// AssertionError, so the test fails at the lookup rather than at a wrong row.
		for (int i = 0; i < StaticItems.myOrderListArr.size(); i++) {
			if (StaticItems.myOrderListArr.get(i).get("OrderId").equals(orderId)) {
				return i;
			}
		}
		throw new AssertionError("order " + orderId + " not listed");
	}

	/** A long press on the row: GetMyOrdersDetail, then the three tabs. */
	private static MyOrdersTabActivity longPress(MyOrders orders, int position) {
		ListView list = orders.findViewById(R.id.my_order_List);
		// Calls the long-click listener directly, passing the position as the row id as well,
		// instead of simulating a gesture.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		return Robolectric.buildActivity(MyOrdersTabActivity.class, waitForStart(MyOrdersTabActivity.class)).setup().get();
	}

	private static String lastPlacedOrderId() {
		// Keeps overwriting the match, so the result is the last order for customer "1" in the
		// service's list, or null if that customer has none.
		String id = null;
		for (Map<String, String> o : TestSupport.service().orders()) {
			if (o.get("customer").equals("1")) {
				id = o.get("id");
			}
		}
		return id;
	}

	// ---- My Orders ----

	@Test
	public void myOrdersListsTheCustomersOrdersNewestFirstAndNoneWhenThereAreNone() {
		// Neha has no orders, so the button only shows no_order_found and starts nothing.
		HomeActivity home = signIn("neha@example.com", "neha123");
		home.findViewById(R.id.home_my_order_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> home.getString(R.string.no_order_found).equals(toast())));
		assertNull(nextStarted());

		home.finish();
		// Asha signs in as customer "1", the customer lastPlacedOrderId filters on.
		HomeActivity asha = signIn("asha@example.com", "asha123");
		placeOrder();
		String placed = lastPlacedOrderId();
		MyOrders orders = openMyOrders(asha);
		assertEquals(orders.getString(R.string.long_press_on_order_to_view_detail), toast());
		ListView list = orders.findViewById(R.id.my_order_List);
		assertEquals(StaticItems.myOrderListArr.size(), list.getAdapter().getCount());
		View newest = row(list, 0);
		assertEquals(placed, text(newest, R.id.my_orders_row_order_id));
		assertEquals("Pending", text(newest, R.id.my_orders_row_status));
		// 240.00 for the goods plus 20.00 shipping, both set by placeOrder.
		assertEquals("260.00", text(newest, R.id.my_orders_row_order_cost));
		assertEquals("1", text(newest, R.id.my_orders_row_no_of_products));
		assertEquals("Asha Patel", text(newest, R.id.my_orders_row_shipped_to));
		assertEquals(StaticItems.DateTime + " 07:00 AM - 10:00 AM", text(newest, R.id.my_orders_row_delivery));
		// The new order is listed first, so this existing order is found by its id rather than by
		// position.
		View first = row(list, positionOf("1001"));
		assertEquals("Delivered", text(first, R.id.my_orders_row_status));
		assertEquals("2025-01-10", text(first, R.id.my_orders_row_order_date));
		assertEquals("3", text(first, R.id.my_orders_row_no_of_products));
	}

	// ---- An order's detail tabs, and a delivered order can't be cancelled ----

	@Test
	public void longPressOpensTheThreeTabsWithTheOrdersLinesTotalsAndHistory() {
		MyOrders orders = openMyOrders(signIn("asha@example.com", "asha123"));
		// A long press on a listed order fetches its detail and opens the tab screen.
		MyOrdersTabActivity detail = longPress(orders, positionOf("1001"));

		// Robolectric's TabActivity keeps the tabs in a TabHost of its own; the three contents are in the layout.
		TabHost tabs = detail.getTabHost();
		for (String tab : new String[] { "Products Info", "Order Info", "Order History" }) {
			assertNotNull(tab, shadowOf(tabs).getSpecByTag(tab));
		}
		// Products Info is the tab selected on opening.
		assertEquals("Products Info", tabs.getCurrentTabTag());
		ListView products = detail.findViewById(R.id.my_order_detail_product_list);
		assertEquals(3, products.getAdapter().getCount());
		View apple = row(products, 0);
		assertEquals("Apple", text(apple, R.id.my_orders_detailed_row_name));
		assertEquals("1 kg", text(apple, R.id.my_orders_detailed_row_unit));
		assertEquals("2", text(apple, R.id.my_orders_detailed_row_qty));
		assertEquals("240.00", text(apple, R.id.my_orders_detailed_row_price));
		// The totals reconcile: 378.00 subtotal plus 20.00 shipping minus 38.00 discount gives the
		// 360.00 total.
		assertEquals("378.00", text(detail, R.id.my_order_detail_sub_total_price));
		assertEquals("20.00", text(detail, R.id.my_order_detail_shipping_cost));
		assertEquals("38.00", text(detail, R.id.my_order_detail_discount));
		assertEquals("360.00", text(detail, R.id.my_order_detail_total_price));

		assertEquals("Asha Patel, 12 Lakeview Society, CG Road, Ahmedabad - 380009, Gujarat, India",
				text(detail, R.id.my_orders_info_shipping_address));
		// For this order the billing address is the same text as the shipping address.
		assertEquals(text(detail, R.id.my_orders_info_shipping_address), text(detail, R.id.my_orders_info_billing_address));
		assertEquals("Cash on Delivery", text(detail, R.id.my_orders_info_payment_method));

		ListView history = detail.findViewById(R.id.my_order_detail_product_history_list);
		assertEquals(3, history.getAdapter().getCount());
		// The third and last history row is the delivery.
		View delivered = row(history, 2);
		assertEquals("Delivered", text(delivered, R.id.my_orders_history_row_status));
		assertEquals("2025-01-11 08:05", text(delivered, R.id.my_orders_history_row_date));
		assertEquals("Delivered to the door", text(delivered, R.id.my_orders_history_row_comments));

		// A delivered order offers no cancel button. OK only finishes the screen.
		assertEquals(View.GONE, detail.findViewById(R.id.my_order_tab_btn_cancel).getVisibility());
		detail.findViewById(R.id.my_order_tab_btn_ok).performClick();
		assertTrue(detail.isFinishing());
	}

	// ---- Cancelling an order ----

	@Test
	public void cancellingSetsCancelledInTheListAndHidesTheCancelButton() {
		HomeActivity home = signIn("asha@example.com", "asha123");
		placeOrder();
		String placed = lastPlacedOrderId();
		MyOrders orders = openMyOrders(home);
		MyOrdersTabActivity detail = longPress(orders, positionOf(placed));
		// No discount on this order: the empty value hides the promo row.
		assertEquals(View.GONE, detail.findViewById(R.id.my_order_detail_relative_layout_promo).getVisibility());
		// Without a discount, the total is subtotal plus shipping: 240.00 + 20.00.
		assertEquals("260.00", text(detail, R.id.my_order_detail_total_price));
		View cancel = detail.findViewById(R.id.my_order_tab_btn_cancel);
		assertEquals(View.VISIBLE, cancel.getVisibility());

		// The dialog's own Cancel leaves the order alone.
		cancel.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button dismisses the dialog without calling the service, so the service
		// still records Pending.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());
		assertFalse(dialog.isShowing());
		assertEquals("Pending", order(placed).get("status"));

		cancel.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a LinearLayout whose second child is the reason field. The text
		// typed there reaches the service's history.
		LinearLayout body = (LinearLayout) shadowOf(confirm).getView();
		((EditText) body.getChildAt(1)).setText("Ordered twice");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> detail.getString(R.string.your_this_order_has_been_cancelled).equals(toast())));
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals("Cancelled", order(placed).get("status"));
		// The service appends "Cancelled: <reason>; " to the order's history string.
		assertTrue(order(placed).get("history").endsWith("Cancelled: Ordered twice; "));

		detail.findViewById(R.id.my_order_tab_btn_ok).performClick();
		ListView list = orders.findViewById(R.id.my_order_List);
		// The list refreshes asynchronously after OK, so the row is re-read until it shows
		// Cancelled.
		assertTrue(TestSupport.waitFor(() -> "Cancelled".equals(text(row(list, positionOf(placed)), R.id.my_orders_row_status))));

		// Opened again, the order shows its cancel row and offers no cancel.
		MyOrdersTabActivity again = longPress(orders, positionOf(placed));
		ListView history = again.findViewById(R.id.my_order_detail_product_history_list);
		// Two history rows, the placing and the cancel, with the reason on the second.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("Ordered twice", text(row(history, 1), R.id.my_orders_history_row_comments));
		assertEquals(View.GONE, again.findViewById(R.id.my_order_tab_btn_cancel).getVisibility());
	}

	/**
	 * Finds the service's record of an order by id; an unknown id fails the test.
	 */
	private static Map<String, String> order(String id) {
		for (Map<String, String> o : TestSupport.service().orders()) {
			if (o.get("id").equals(id)) {
				return o;
			}
		}
		throw new AssertionError("no order " + id);
	}

	@Test
	public void aStaleScreenCannotCancelAnOrderTheServiceNoLongerTakesBackAndOfflineDetailsFail() {
		HomeActivity home = signIn("asha@example.com", "asha123");
		placeOrder();
		String placed = lastPlacedOrderId();
		MyOrders orders = openMyOrders(home);
		MyOrdersTabActivity first = longPress(orders, positionOf(placed));
		Intent sameOrder = new Intent(RuntimeEnvironment.getApplication(), MyOrdersTabActivity.class);
		// Built with a bare intent and no extras, this screen takes its order from the state the
		// preceding long press left behind, so it shows the same order as first.
		MyOrdersTabActivity stale = Robolectric.buildActivity(MyOrdersTabActivity.class, sameOrder).setup().get();

		first.findViewById(R.id.my_order_tab_btn_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> first.findViewById(R.id.my_order_tab_btn_cancel).getVisibility() == View.GONE));

		// The service refuses a second cancel: the stale screen says so and keeps its button.
		stale.findViewById(R.id.my_order_tab_btn_cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> stale.getString(R.string.something_goes_wrong_try_after_sometime).equals(toast())));
		assertEquals(View.VISIBLE, stale.findViewById(R.id.my_order_tab_btn_cancel).getVisibility());
		// Each history entry ends in ";". For example, "a; b; " splits into three pieces, and 3 −
		// 1 = 2 entries: the placing and a single cancel. The refused second cancel added nothing.
		assertEquals(2, order(placed).get("history").split(";").length - 1);

		// Offline, a long press opens nothing and says the internet is not available.
		offline();
		ListView list = orders.findViewById(R.id.my_order_List);
		// Rows are still on screen from before going offline; only the detail fetch is affected.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		assertTrue(TestSupport.waitFor(() -> orders.getString(R.string.internet_is_not_available).equals(alert())));
		assertNull(nextStarted());
	}

	private static String alert() {
		// Reads the app's custom alert message from the latest dialog. It returns null when there
		// is no dialog or the dialog lacks that view.
		View message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message);
		return message == null ? null : ((TextView) message).getText().toString();
	}

	private static void offline() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Marks every network the ConnectivityManager reports as disconnected, through each
		// NetworkInfo's shadow.
		for (android.net.NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
		}
	}

	// ---- The wallet ----

	@Test
	public void walletShowsTheBalanceAndTodaysDate() {
		HomeActivity home = signIn("asha@example.com", "asha123");
		home.findViewById(R.id.home_wallet_btn).performClick();
		WalletSummeryActivity wallet = Robolectric.buildActivity(WalletSummeryActivity.class, waitForStart(WalletSummeryActivity.class)).setup().get();
		TextView balance = wallet.findViewById(R.id.wallet_balance);
		// The balance is filled asynchronously, so the test waits until it is non-empty before
		// parsing it.
		assertTrue(TestSupport.waitFor(() -> balance.getText().length() > 0));
		// 150 in the data file, plus 50 for each friend Asha has brought in (other tests may invite).
		double credited = Double.parseDouble(balance.getText().toString()) - 150;
		// For example, a balance of 250.00 leaves 100 credited, a non-negative multiple of 50, so
		// the test passes however many invites other tests made.
		assertTrue(balance.getText().toString(), credited >= 0 && credited % 50 == 0);
		// The balance is always shown with exactly two decimals.
		assertTrue(balance.getText().toString().matches("\\d+\\.\\d\\d"));
		assertEquals(LocalDate.now().toString(), text(wallet, R.id.wallet_current_date));
		// Signing in as Asha set the static user id to "1".
		assertEquals("1", StaticItems.UserId);
	}

	@Test
	public void ordersAndWalletNeedALoginAndAWalletTheServiceRefusesSignsTheCustomerOut() {
		// No sign-in has happened here, so both buttons refuse with please_login_first and start
		// nothing.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_my_order_btn).performClick();
		assertEquals(home.getString(R.string.please_login_first), toast());
		// Reset between the two clicks so the second assertion cannot be satisfied by the first
		// toast.
		ShadowToast.reset();
		home.findViewById(R.id.home_wallet_btn).performClick();
		assertEquals(home.getString(R.string.please_login_first), toast());
		assertNull(nextStarted());

		// A customer the service no longer knows.
		StaticItems.UserId = "999";
		// The id is set in both places the app keeps it; the refusal must clear both.
		StaticItems.userHashMap.put("CustomerId", "999");
		WalletSummeryActivity wallet = Robolectric.buildActivity(WalletSummeryActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> wallet.getString(R.string.something_goes_wrong_try_after_sometime).equals(toast())));
		assertEquals("", text(wallet, R.id.wallet_balance));
		// A refused wallet request signs the customer out, emptying the user id and the user map.
		assertEquals("", StaticItems.UserId);
		assertTrue(StaticItems.userHashMap.isEmpty());
	}

	@Test
	public void aReplyOfTheOrderItselfOpensItsDetailAndAnInvalidCancelIsNotShownAsDone() throws java.io.IOException {
		// The list comes from the real service, where order 1001 is Delivered, before the URL is
		// switched to the local server.
		MyOrders orders = openMyOrders(signIn("asha@example.com", "asha123"));
		// A service that answers with the order itself rather than a list of one, then refuses the cancel.
		String[] reply = { "<return><OrderId>1001</OrderId><DeliveryAddress>Home</DeliveryAddress><BillingAddress>Home</BillingAddress>"
				+ "<PaymentMethod>Cash on Delivery</PaymentMethod><Subtotal>240.00</Subtotal><ShippingTotal>20.00</ShippingTotal>"
				+ "<CoupanDiscount></CoupanDiscount><Total>260.00</Total><CurrentStatus>Pending</CurrentStatus><Products c:arrayType=\"r[1]\">"
				+ "<item><ProductId>101</ProductId><ProductName>Apple</ProductName><Qty>2</Qty><Price>240.00</Price><ProductQty>1</ProductQty>"
				+ "<ProductUnitTitle>kg</ProductUnitTitle></item></Products><History c:arrayType=\"r[0]\"></History></return>" };
		// A local HTTP server on a free port. The reply sits in a one-element array so the
		// handler, which captures it, can be given a new body between requests.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Reads the request body fully before answering.
			ex.getRequestBody().readAllBytes();
			// Wraps the reply in a SOAP envelope that declares the encoding namespace under the
			// prefix c, the prefix the reply's arrayType attributes use.
			byte[] xml = ("<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\">"
					+ "<e:Body><r>" + reply[0] + "</r></e:Body></e:Envelope>").getBytes("UTF-8");
			ex.sendResponseHeaders(200, xml.length);
			ex.getResponseBody().write(xml);
			ex.close();
		});
		server.start();
		// Every later service call now goes to the local server.
		StaticItems.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			MyOrdersTabActivity detail = longPress(orders, positionOf("1001"));
			assertEquals("260.00", text(detail, R.id.my_order_detail_total_price));
			// One product line, from the single item in the reply.
			assertEquals(1, ((ListView) detail.findViewById(R.id.my_order_detail_product_list)).getAdapter().getCount());
			// From here on every call receives a body that is not an order.
			reply[0] = "<response>invalid</response>";
			detail.findViewById(R.id.my_order_tab_btn_cancel).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(TestSupport.waitFor(() -> detail.getString(R.string.something_goes_wrong_try_after_sometime).equals(toast())));
			assertEquals(View.VISIBLE, detail.findViewById(R.id.my_order_tab_btn_cancel).getVisibility());
			// The failed cancel leaves the list entry as the real service reported it, not as the
			// local reply described it.
			assertEquals("Delivered", StaticItems.myOrderListArr.get(positionOf("1001")).get("OrderStatus"));
		} finally {
			// Stopped in finally so the server closes even when an assertion fails.
			server.stop(0);
		}
	}
}

/*
 * Robolectric tests for the home page's product pop-up, the Search screen and Special Offers.
 * homePage reads the markup HomeActivity's WebView loaded and finds, in a tile's ontouchstart, the
 * JavaScript interface and method the page calls. touchTile invokes that method with a product id
 * and then touches the WebView, which opens home.dialogProductDetail. Cart lines, product lists
 * and shipping settings are static fields in StaticItems, which setUp resets so totals are
 * predictable. Some tests queue a blocking task on AsyncTask.SERIAL_EXECUTOR to hold the app's
 * tasks back while an activity is paused, resumed or destroyed.
 */
package org.talbevo.freshclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.StaticItems;

/** The home page's product pop-up, search and special offers. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		TestSupport.phone();
		StaticItems.DateTime = "";
		StaticItems.productListMapArr.clear();
		StaticItems.productHomeListMap.clear();
		// Shipping 20, waived from 500. For example, apples at 240 give 260 in all, mangoes at 960
		// ship free, and mangoes at 480 pay 20 again.
		StaticItems.shopsOtherDetails.put("isShippingCost", "1");
		StaticItems.shopsOtherDetails.put("shippingCost", "20");
		StaticItems.shopsOtherDetails.put("isFreeShippingOver", "1");
		StaticItems.shopsOtherDetails.put("freeShippingOver", "500");
		// The language is set on the static field directly rather than through preferences.
		Language_Setting.CURRENT_LANGUAGE = 0;
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.custom_toast_txt)).getText().toString();
	}

	/**
	 * Accepts a Dialog, an Activity or a View as the root, so one helper serves pop-ups, screens
	 * and rows.
	 */
	private static String text(Object root, int id) {
		View v = root instanceof Dialog ? ((Dialog) root).findViewById(id)
				: root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void touch(View v) {
		// Only a down event at (10,10) is sent; the tests rely on that alone opening the pop-up or
		// raising the no-products toast.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	/** The home page as the app loads it, and the interface the page calls on a tile's touch. */
	private static Object[] homePage(HomeActivity home) throws Exception {
		WebView web = home.findViewById(R.id.freshclub_home_screen);
		// The page is the service URL itself, loaded with JavaScript on.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(StaticItems.URL, url);
		String page;
		// Fetches the same URL again to read the markup the WebView was given.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Captures the interface name, the method name and the quoted numeric product id from
		// markup like ontouchstart="x.y('101')".
		Matcher call = Pattern.compile("ontouchstart=\"(\\w+)\\.(\\w+)\\('(\\d+)'\\)").matcher(page);
		assertTrue(page, call.find());
		Object iface = shadowOf(web).getJavascriptInterface(call.group(1));
		assertNotNull("no interface named " + call.group(1), iface);
		// The method takes one String and carries @JavascriptInterface, which a real WebView
		// requires before exposing it to the page.
		Method m = iface.getClass().getMethod(call.group(2), String.class);
		assertNotNull(m.getAnnotation(JavascriptInterface.class));
		// The order is WebView, interface, method, first tile's id; every caller indexes the array
		// this way.
		return new Object[] { web, iface, m, call.group(3) };
	}

	/** Touches the home page after the page has told the app which tile was touched. */
	private static Dialog touchTile(HomeActivity home, Object[] page, String productId, String expectedName) throws Exception {
		((Method) page[2]).invoke(page[1], productId);
		// The interface call only records the product; the touch afterwards opens the pop-up.
		touch((View) page[0]);
		Dialog popUp = home.dialogProductDetail;
		// The detail loads asynchronously, so the test waits until the pop-up shows the expected
		// name and the progress dialog has closed.
		assertTrue(TestSupport.waitFor(() -> popUp.isShowing() && expectedName.equals(text(popUp, R.id.webview_product_detail_name))
				&& !home.progress.isShowing()));
		return popUp;
	}

	private static void addFromPopUp(Dialog popUp, String qty) {
		((EditText) popUp.findViewById(R.id.webview_product_edt_qty)).setText(qty);
		popUp.findViewById(R.id.webview_product_btn_addtocart).performClick();
	}

	@Test
	public void homePageTileTouchShowsThatProductsPopUpWhoseAddButtonFillsTheCart() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Object[] page = homePage(home);
		// A touch before any interface call has no product recorded, so it raises a toast and no
		// pop-up.
		touch((View) page[0]);
		assertEquals(home.getString(R.string.no_products_here_for_detail), toast());
		assertFalse(home.dialogProductDetail.isShowing());

		String id = (String) page[3];
		assertEquals("101", id);
		Dialog popUp = touchTile(home, page, id, "Apple");
		assertEquals("120", text(popUp, R.id.webview_product_detail_price));
		assertEquals("1 kg", text(popUp, R.id.webview_product_detail_quantity));
		assertEquals("Crisp red apples from Himachal.", text(popUp, R.id.webview_product_detail_description));
		assertEquals("1", text(popUp, R.id.webview_product_edt_qty));

		// 2 × 120 gives 240.00. Under the 500 threshold, the final total is 240 + 20 = 260.
		addFromPopUp(popUp, "2");
		assertEquals(1, StaticItems.productCartItems.size());
		HashMap<String, String> line = StaticItems.productCartItems.get(0);
		assertEquals("101", line.get("ProductId"));
		assertEquals("1011", line.get("AgentProductId"));
		assertEquals("2", line.get("ProductQty"));
		assertEquals("240.00", line.get("ProductTotalPrice"));
		assertEquals("1", text(home, R.id.home_cart_items));
		assertEquals("Product Apple " + home.getString(R.string.added_in_cart), toast());
		assertEquals(260f, StaticItems.orderFinalTotal, 0.001);

		// From Home, before any product list was shown, the cart review edits the line, then removes it.
		home.findViewById(R.id.home_screen_cart_container).performClick();
		ListView lines = ShadowDialog.getLatestDialog().findViewById(R.id.product_review_List_list);
		assertTrue(TestSupport.waitFor(() -> lines.getChildCount() == 1));
		View row = lines.getChildAt(0);
		// The add button is clicked once before the quantity changes and again after; the second
		// click, with 3, edits the line to 3 × 120 = 360.00.
		row.findViewById(R.id.product_review_btn_addtocart).performClick();
		((EditText) row.findViewById(R.id.product_review_edt_qty)).setText("3");
		row.findViewById(R.id.product_review_btn_addtocart).performClick();
		assertEquals(home.getString(R.string.cart_item_edited), toast());
		// line is the same map taken from the cart earlier, so the edit shows as a change in
		// place.
		assertEquals("360.00", line.get("ProductTotalPrice"));
		row.findViewById(R.id.product_review_btn_remove).performClick();
		// Removal asks for confirmation; only the positive button removes the line.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(StaticItems.productCartItems::isEmpty));
		assertEquals("Product Apple " + home.getString(R.string.remove_from_cart), toast());
	}

	@Test
	public void popUpKeepsTheLimitShowsTheDiscountAndUpdatesItsCartLineWhichListsCanShare() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Object[] page = homePage(home);
		Dialog popUp = touchTile(home, page, "103", "Alphonso Mango");
		assertEquals(View.VISIBLE, popUp.findViewById(R.id.webview_product_detail_discount_layout).getVisibility());
		// A 20% discount on the old 600 gives 480 a unit, the price behind the totals below.
		assertEquals("20%", text(popUp, R.id.webview_product_detail_discount_lbl));
		assertEquals("` 600", text(popUp, R.id.webview_product_detail_rupee_symbol_old));

		// 3 exceeds the limit, so the toast ends with the limit 2 and nothing is added.
		addFromPopUp(popUp, "3");
		assertTrue(toast().endsWith(" 2"));
		assertTrue(StaticItems.productCartItems.isEmpty());
		addFromPopUp(popUp, "2");
		// 2 × 480 gives 960.00, over 500, so shipping drops to 0.
		assertEquals("960.00", StaticItems.productCartItems.get(0).get("ProductTotalPrice"));
		assertEquals(0f, StaticItems.orderShippingCost, 0.001);

		popUp.findViewById(R.id.webview_popup_close_img).performClick();
		assertFalse(popUp.isShowing());
		touchTile(home, page, "103", "Alphonso Mango");
		// Reopened, the pop-up shows the quantity already in the cart for this product.
		assertEquals("2", text(popUp, R.id.webview_product_edt_qty));
		// Quantity 1 updates the existing line instead of adding one: 480.00, under 500, so
		// shipping returns to 20.
		addFromPopUp(popUp, "1");
		assertEquals(1, StaticItems.productCartItems.size());
		assertEquals("480.00", StaticItems.productCartItems.get(0).get("ProductTotalPrice"));
		assertEquals("Product Alphonso Mango " + home.getString(R.string.updated_in_cart), toast());
		assertEquals(20f, StaticItems.orderShippingCost, 0.001);
		popUp.findViewById(R.id.webview_popup_close_img).performClick();
		touchTile(home, page, "108", "Fresh Milk");
		// A product without a discount hides both the discount label and the old price.
		assertEquals(View.GONE, popUp.findViewById(R.id.webview_product_detail_discount_layout).getVisibility());
		assertEquals(View.GONE, popUp.findViewById(R.id.webview_product_detail_linear_old_price).getVisibility());

		// A search result then joins the pop-up's line in the cart.
		Search search = search("tomato");
		clickAdd(search, 0);
		assertEquals(2, StaticItems.productCartItems.size());
		assertEquals("1051", StaticItems.productCartItems.get(1).get("AgentProductId"));
		// Mango 480 plus tomato 30 is 510. That is over 500, so no shipping is added.
		assertEquals(510f, StaticItems.orderFinalTotal, 0.001);

		// A cart line is one variant: Apple 500 g x 3 from a list stays apart from the pop-up's Apple 1 kg.
		search = search("apple");
		ListView results = search.findViewById(R.id.searchList);
		// Waits until the result row has rendered the page for the 500 g variant.
		assertTrue(TestSupport.waitFor(() -> TestSupport.variantPage(results, "1012") != null));
		View halfKilo = TestSupport.variantPage(results, "1012");
		((EditText) halfKilo.findViewById(R.id.product_edt_qty)).setText("3");
		// 3 × 65 gives the 195.00 checked below.
		halfKilo.findViewById(R.id.product_btn_addtocart).performClick();
		popUp.findViewById(R.id.webview_popup_close_img).performClick();
		touchTile(home, page, "101", "Apple");
		// The pop-up's 1 kg variant is not in the cart yet, so it starts at 1.
		assertEquals("1", text(popUp, R.id.webview_product_edt_qty));
		addFromPopUp(popUp, "2");
		// Lines in order: mango, tomato, Apple 500 g, Apple 1 kg.
		assertEquals(4, StaticItems.productCartItems.size());
		assertEquals("195.00", StaticItems.productCartItems.get(2).get("ProductTotalPrice"));
		assertEquals("1011", StaticItems.productCartItems.get(3).get("AgentProductId"));
		assertEquals("240.00", StaticItems.productCartItems.get(3).get("ProductTotalPrice"));
	}

	private static Search search(String text) {
		Search search = Robolectric.buildActivity(Search.class).setup().get();
		ListView list = search.findViewById(R.id.searchList);
		// Search replaces the adapter, so an adapter different from this one, with progress
		// closed, marks the search as done.
		Object before = list.getAdapter();
		((EditText) search.findViewById(R.id.search_list_search_txt)).setText(text);
		search.findViewById(R.id.search_list_search_ok).performClick();
		assertTrue(TestSupport.waitFor(() -> list.getAdapter() != before && !search.progress.isShowing()));
		return search;
	}

	/** The page of a result row the user sees (a row is a pager of the product's variants). */
	private static View row(Search search, int position) {
		ListView list = search.findViewById(R.id.searchList);
		// A row is ready once it exists and its pager holds at least one page; the first page is
		// the one on screen.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() > position
				&& ((ViewGroup) list.getChildAt(position).findViewById(R.id.pager)).getChildCount() > 0));
		return ((ViewGroup) list.getChildAt(position).findViewById(R.id.pager)).getChildAt(0);
	}

	private static void clickAdd(Search search, int position) {
		row(search, position).findViewById(R.id.product_btn_addtocart).performClick();
	}

	@Test
	public void searchListsTheZonesMatchesAndItsResultGoesToCartDetailAndCheckout() {
		// Lower-case text in the data still matches, so matching here ignores case.
		Search search = search("TO");
		ListView list = search.findViewById(R.id.searchList);
		// Potato matches too but is not sold in zone 9.
		assertEquals(1, list.getAdapter().getCount());
		View tomato = row(search, 0);
		assertEquals("Tomato", text(tomato, R.id.product_name));
		assertEquals("30", text(tomato, R.id.product_price));

		((EditText) tomato.findViewById(R.id.product_edt_qty)).setText("3");
		clickAdd(search, 0);
		assertEquals("Product Tomato " + search.getString(R.string.added_in_cart), toast());
		assertEquals("1", text(search, R.id.search_cart_items));
		HashMap<String, String> line = StaticItems.productCartItems.get(0);
		assertEquals("1051", line.get("AgentProductId"));
		// 3 × 30 gives 90.00.
		assertEquals("90.00", line.get("ProductTotalPrice"));

		// Tapping the image opens the product's detail screen.
		tomato.findViewById(R.id.product_image).performClick();
		assertEquals(ProductsDetail.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		search.findViewById(R.id.search_btn_review).performClick();
		Dialog cart = ShadowDialog.getLatestDialog();
		assertEquals("90.00", text(cart, R.id.product_review_sub_total_price));
		assertEquals("20.00", text(cart, R.id.product_review_shipping_cost));
		// 90 + 20 = 110, because the subtotal is under 500.
		assertEquals("110.00", text(cart, R.id.product_review_total_price));
		cart.findViewById(R.id.product_review_btn_checkout).performClick();
		// Without a user id, checkout goes to login with "from" set to Checkout.
		Intent login = shadowOf(search).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Checkout", login.getStringExtra("from"));

		// With a user id, the same path goes straight to delivery details.
		StaticItems.UserId = "1";
		search.findViewById(R.id.search_btn_checkout).performClick();
		assertEquals(DeliveryInfo.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchWithoutMatchListsNothingAndBlankTextAsksForText() {
		// Surrounding spaces are ignored. One row is listed, yet productListMapArr holds two
		// entries, because a row groups a product's variants.
		Search search = search("  apple ");
		ListView list = search.findViewById(R.id.searchList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(2, StaticItems.productListMapArr.size());

		Search none = search("durian");
		// No match lists no rows and empties the product list.
		assertEquals(0, ((ListView) none.findViewById(R.id.searchList)).getAdapter().getCount());
		assertTrue(StaticItems.productListMapArr.isEmpty());

		((EditText) none.findViewById(R.id.search_list_search_txt)).setText("   ");
		none.findViewById(R.id.search_list_search_ok).performClick();
		assertEquals(none.getString(R.string.search_text_required), toast());
		assertFalse(none.progress.isShowing());
	}

	@Test
	public void specialOffersOpenFromSettingsAndListEveryOffer() {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_offers).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(SpecialOffers.class.getName(), intent.getComponent().getClassName());
		SpecialOffers offers = Robolectric.buildActivity(SpecialOffers.class, intent).setup().get();
		ListView list = offers.findViewById(R.id.special_offers_list_list);
		// The offers load asynchronously, so the test waits until all three rows are laid out.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 3));
		assertEquals("Mango season", text(list.getChildAt(0), R.id.special_offers_row_name));
		assertEquals("New customers get 10% off their first order with the code WELCOME10.",
				text(list.getChildAt(2), R.id.special_offers_row_description));
		assertFalse(offers.progress.isShowing());
	}

	@Test
	public void specialOffersReportAFailingService() {
		// Pointing calls at a path the service does not serve makes them fail; the screen reports
		// it and sets no adapter.
		StaticItems.URL = TestSupport.service().url().replace("Service.asmx", "Gone.asmx");
		SpecialOffers offers = Robolectric.buildActivity(SpecialOffers.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> !offers.progress.isShowing()));
		assertEquals(offers.getString(R.string.something_goes_wrong_try_after_sometime), toast());
		assertEquals(null, ((ListView) offers.findViewById(R.id.special_offers_list_list)).getAdapter());
	}

	@Test
	public void popUpLoadingWhileHomeIsLeftAndReopenedEndsFilledAndKeepsTheShownListsProducts() throws Exception {
		// Leaves Tomato as the shown list's product before the pop-up loads.
		search("tomato");
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		Object[] page = homePage(home);
		CountDownLatch gate = new CountDownLatch(1);
		// A blocked task on the serial executor keeps the pop-up's load waiting behind it while
		// Home pauses and resumes.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
			}
		});
		Dialog progress = home.progress, popUp = home.dialogProductDetail;
		((Method) page[2]).invoke(page[1], "101");
		touch((View) page[0]);
		controller.pause().resume();
		// Releasing the latch lets the queued load run after the resume.
		gate.countDown();
		assertTrue(TestSupport.waitFor(() -> "Apple".equals(text(popUp, R.id.webview_product_detail_name)) && !progress.isShowing()));
		addFromPopUp(popUp, "1");
		// The pop-up's product is appended, so the list already shown keeps its first entry.
		assertEquals("Tomato", StaticItems.productListMapArr.get(0).get("ProductName"));
		assertEquals("Apple", StaticItems.productListMapArr.get(StaticItems.productListMapArr.size() - 1).get("ProductName"));
	}

	@Test
	public void aFailingSearchShowsTheNoticeAndNoOldRows() throws Exception {
		Search search = search("apple");
		// After a successful search, a repeated search now fails.
		StaticItems.URL = TestSupport.service().url().replace("Service.asmx", "Gone.asmx"); // every call now fails
		search.findViewById(R.id.search_list_search_ok).performClick();
		assertTrue(TestSupport.waitFor(() -> !search.progress.isShowing()));
		assertEquals(search.getString(R.string.internet_is_not_available), text(ShadowDialog.getLatestDialog(), R.id.custom_alert_message));
		// The failure leaves an adapter with no rows, not the earlier results.
		assertEquals(0, ((ListView) search.findViewById(R.id.searchList)).getAdapter().getCount());
	}

	@Test
	public void specialOffersRotatedWhileLoadingCloseTheirDialogAndBindNothing() {
		CountDownLatch hold = new CountDownLatch(1); // keeps the offers task queued
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<SpecialOffers> first = Robolectric.buildActivity(SpecialOffers.class).setup();
		first.pause().stop().destroy(); // the rotation's old screen
		hold.countDown();
		// Destroying the screen closed its progress dialog even though its task never ran.
		assertFalse(first.get().progress.isShowing());
		AtomicBoolean done = new AtomicBoolean();
		// The serial executor runs tasks in order, so once this marker runs, the offers task
		// queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		assertTrue(TestSupport.waitFor(done::get));
		// Runs the work the finished task posted to the main thread.
		ShadowLooper.idleMainLooper();
		// Nothing was bound to the destroyed screen's list.
		assertNull(first.get().list);
	}
}

/*
 * Robolectric tests that drive the shopping flow. They start from the home screen's shopping
 * button and move through the category list, the sub-category tree and the product list, then on
 * to the cart review dialog and product detail, checking views, toasts, dialogs and the shared
 * cart in StaticItems. setUp writes the shop's shipping settings and language into static fields,
 * so every test prices against shipping 20 and a free-shipping threshold of 500. The helpers open
 * each screen Robolectric records as started, using that screen's own intent. Lists, images and
 * service results are read through until, which waits for each condition to become true.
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
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.StaticItems;

/** Categories, sub-categories, the product list, the cart from the list, the cart review dialog, product detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CatalogueTest {

	/**
	 * Runs before every test; the static values it writes are read by the screens as they price
	 * lines and pick texts.
	 */
	@Before
	public void setUp() {
		TestSupport.phone();
		// Cleared so every test starts with no product list adapter in the shared static field.
		StaticItems.myProductListAdapter = null;
		// as GetUsersOtherDetails leaves them at the start: shipping 20, free over 500
		String[] shop = { "isShippingCost", "1", "shippingCost", "20", "isFreeShippingOver", "1", "freeShippingOver", "500" };
		// Walks the flat array as key/value pairs, two at a time; for example i = 2 stores
		// "shippingCost" -> "20". The array must have an even length or shop[i + 1] goes out of
		// bounds.
		for (int i = 0; i < shop.length; i += 2) {
			StaticItems.shopsOtherDetails.put(shop[i], shop[i + 1]);
		}
		// The asserted English strings and labels assume language index 0.
		Language_Setting.CURRENT_LANGUAGE = 0;
	}

	// ---- Browsing, the cart and product detail ----

	@Test
	public void shoppingOnHomeListsTheCategoriesOfTheZone() {
		MainCategories main = shop();
		ListView list = main.findViewById(R.id.main_category_list);
		assertEquals(Arrays.asList("Fruits & Vegetables", "Dairy", "Staples"), texts(list, R.id.main_cat_list_row_name));
		// Waits for the first row's image, which only appears after the screen is built.
		until(() -> image(list.getChildAt(0), R.id.main_cat_list_row_image));
		// The cart badge reads "0" because nothing has been added yet in this test.
		assertEquals("0", text(main, R.id.main_category_cart_items));
	}

	@Test
	public void aCategoryOpensItsSubCategoryTreeOrItsProducts() {
		MainCategories main = shop();
		tap(main.findViewById(R.id.main_category_list), "Fruits & Vegetables");
		// Tapping a category that has sub-categories starts Categories; next builds it from the
		// recorded intent.
		Categories tree = (Categories) next(main);
		ListView groups = tree.findViewById(R.id.categoryList);
		assertEquals(Arrays.asList("Fruits", "Vegetables"), texts(groups, R.id.group_title));
		tap(groups, "Fruits");
		// Expanding a group adds its child rows below it, so the child titles only show up after
		// the tap has been handled.
		until(() -> texts(groups, R.id.child_title).equals(Arrays.asList("Fresh Fruits", "Dry Fruits")));
		tap(groups, "Dry Fruits");
		Products dry = (Products) next(tree);
		assertEquals("Dry Fruits : 1 Items", text(dry, R.id.productList_no_of_prods));
		// The tree screen stays open, so its list can still be tapped after the Products screen is
		// built.
		rowsAre(dry, "Cashew Nuts");
		tap(groups, "Vegetables"); // a group without children
		rowsAre((Products) next(tree), "Tomato", "Green Peas");
		tap(main.findViewById(R.id.main_category_list), "Dairy"); // a category without sub-categories
		Products dairy = (Products) next(main);
		assertEquals("Dairy : 2 Items", text(dairy, R.id.productList_no_of_prods));
		rowsAre(dairy, "Fresh Milk", "Paneer");
	}

	@Test
	public void productListShowsVariantsPricesAndDiscountsAndSearchesSortsAndPicksQuantities() {
		Products list = fruits();
		assertEquals("Fresh Fruits : 3 Items", text(list, R.id.productList_no_of_prods));
		rowsAre(list, "Apple", "Banana", "Alphonso Mango");
		// 1011 is the Apple 1 kg variant; each variant is a page in the row's ViewPager.
		View apple = page(list, "1011");
		// Apple has two variants (1 kg and 500 g), so its pager holds two pages.
		assertEquals(2, ((ViewPager) apple.getParent()).getAdapter().getCount());
		// The page indicator shows only for a row with more than one variant; Banana (1021) has
		// one variant, so its indicator is gone.
		assertEquals(View.VISIBLE, ((View) apple.getParent().getParent()).findViewById(R.id.indicator).getVisibility());
		assertEquals(View.GONE, ((View) page(list, "1021").getParent().getParent()).findViewById(R.id.indicator).getVisibility());
		assertEquals("Apple / 1 kg / 120", text(apple, R.id.product_name, R.id.product_quantity, R.id.product_price));
		assertEquals("Apple / 500 g / 65", text(page(list, "1012"), R.id.product_name, R.id.product_quantity, R.id.product_price));
		// Apple has no discount, so its discount area is hidden but keeps its space.
		assertEquals(View.INVISIBLE, apple.findViewById(R.id.product_discount_layout).getVisibility());
		View mango = page(list, "1031");
		// Mango's discount is a percentage, so the currency mark beside the label is gone.
		// Banana's is a flat 4 off an old price of 44, so the mark shows; that is about 9% off.
		assertEquals("` 600 / 20%", text(mango, R.id.product_rupee_symbol_old, R.id.product_discount_lbl));
		assertEquals(View.GONE, mango.findViewById(R.id.product_discount_lbl_rupee_symbol).getVisibility());
		View banana = page(list, "1021");
		assertEquals("` 44 / 4", text(banana, R.id.product_rupee_symbol_old, R.id.product_discount_lbl));
		assertEquals(View.VISIBLE, banana.findViewById(R.id.product_discount_lbl_rupee_symbol).getVisibility());
		// Images load after the rows are drawn, so the test waits for the drawable.
		until(() -> image(page(list, "1011"), R.id.product_image));
		// in-list search
		list.findViewById(R.id.productlist_search_btnImage).performClick();
		// The search button reveals the search box.
		assertEquals(View.VISIBLE, list.findViewById(R.id.productList_search_layout).getVisibility());
		// Only "Banana" contains "ba"; the filter runs as the text changes.
		search(list, "ba");
		rowsAre(list, "Banana");
		// An empty query brings back all three rows in their original order.
		search(list, "");
		rowsAre(list, "Apple", "Banana", "Alphonso Mango");
		// sort ("Filter by")
		sort(list, "Price - High to Low");
		// Sorted by price: Mango above Apple's 120 above Banana's 40.
		rowsAre(list, "Alphonso Mango", "Apple", "Banana");
		sort(list, "Price - Low to High");
		rowsAre(list, "Banana", "Apple", "Alphonso Mango");
		sort(list, "Discount"); // Mango 20% off, Banana 9% off, Apple none
		rowsAre(list, "Alphonso Mango", "Banana", "Apple");
		// quantity picker: 1 to 20
		Dialog picker = pick(page(list, "1021"), 7);
		assertEquals(list.getString(R.string.sel_qty_title), text(picker, R.id.datetime_dialog_title));
		// The picker offers quantities 1 to 20, one row each.
		assertEquals(20, ((ListView) picker.findViewById(R.id.datetime_list)).getAdapter().getCount());
		// Choosing a quantity closes the picker.
		assertFalse(picker.isShowing());
		// The chosen quantity is written into the row's quantity box.
		assertEquals("7", text(page(list, "1021"), R.id.product_edt_qty));
	}

	@Test
	public void aListRowAddsUpdatesAndRemovesItsCartLineWithinTheQuantityLimit() {
		Products dairy = open("Dairy");
		View milk = page(dairy, "1081");
		// 2 milk at 28 each gives the line "2 = 56.00".
		pick(milk, 2);
		add(milk);
		assertEquals("Product Fresh Milk added to cart.", toast());
		// The badge counts cart lines, not units.
		assertEquals("1", text(dairy, R.id.product_cart_items));
		assertEquals("2 = 56.00", line("1081"));
		// The milk limit is 4, so 5 is refused with a toast and the existing line stays at 2.
		pick(milk, 5); // the limit is 4
		add(milk);
		assertEquals("Maximum quantity for Fresh Milk is 4", toast());
		assertEquals("2 = 56.00", line("1081"));
		// Re-adding a variant already in the cart replaces its quantity: 4 x 28 = 112.00.
		pick(milk, 4);
		add(milk);
		assertEquals("Product Fresh Milk updated in cart.", toast());
		assertEquals("4 = 112.00", line("1081"));
		// A second variant of the same product gets its own line, so the badge counts it
		// separately.
		add(page(dairy, "1082")); // the other variant, a line of its own
		assertEquals("1 = 54.00", line("1082"));
		// With no limit, Paneer takes the picker's maximum: 20 x 80 = 1600.00.
		pick(page(dairy, "1091"), 20); // Paneer has no limit
		add(page(dairy, "1091"));
		assertEquals("20 = 1600.00", line("1091"));
		assertEquals("3", text(dairy, R.id.product_cart_items));
		((EditText) milk.findViewById(R.id.product_edt_qty)).setText("0");
		add(milk);
		assertEquals("Product Fresh Milk removed from cart.", toast());
		assertNull(line("1081"));
		assertEquals("2", text(dairy, R.id.product_cart_items));
	}

	@Test
	public void cartReviewDialogEditsAndRemovesLinesWithItsTotalsThenContinuesOrChecksOut() {
		Products fruits = fruits();
		// The 1 kg Apple is added without a pick, so the line holds 1 unit at 120.
		add(page(fruits, "1011"));
		pick(page(fruits, "1012"), 2);
		add(page(fruits, "1012"));
		// The review dialog lists one row per cart line.
		Dialog review = review(fruits);
		ListView lines = review.findViewById(R.id.product_review_List_list);
		until(() -> lines.getChildCount() == 2);
		assertEquals(Arrays.asList("Apple", "Apple"), texts(lines, R.id.product_review_name));
		assertEquals(Arrays.asList("120.00", "130.00"), texts(lines, R.id.product_review_price));
		// The subtotal 120 + 2 x 65 = 250 is under 500, so the 20 shipping is added: 270.
		assertEquals("250.00 + 20.00 = 270.00", totals(review));
		// Apple 500 g to 3; the 1 kg page keeps its own box
		View half = lines.getChildAt(1);
		// The first tap on the row's button shows its quantity box, holding the current 2; the
		// second tap saves the new value.
		half.findViewById(R.id.product_review_btn_addtocart).performClick();
		EditText qty = half.findViewById(R.id.product_review_edt_qty);
		assertEquals("2", qty.getText().toString());
		qty.setText("3");
		half.findViewById(R.id.product_review_btn_addtocart).performClick();
		assertEquals(fruits.getString(R.string.cart_item_edited), toast());
		// 120 + 3 x 65 = 315, plus 20 shipping = 335.
		assertEquals("315.00 + 20.00 = 335.00", totals(review));
		until(() -> texts(lines, R.id.product_review_txt_qty).equals(Arrays.asList("1", "3")));
		// The edited quantity is also written back to the matching product page's box.
		until(() -> "3".equals(text(page(fruits, "1012"), R.id.product_edt_qty)));
		assertEquals("1", text(page(fruits, "1011"), R.id.product_edt_qty));
		// Apple 1 kg out; the 500 g page keeps 3
		lines.getChildAt(0).findViewById(R.id.product_review_btn_remove).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> lines.getChildCount() == 1);
		assertEquals("Product Apple removed from cart.", toast());
		// Only 3 x 65 = 195 remains, still under 500, so shipping stays at 20.
		assertEquals("195.00 + 20.00 = 215.00", totals(review));
		// The removed variant's page box is emptied, while the other variant's box keeps 3.
		until(() -> "".equals(text(page(fruits, "1011"), R.id.product_edt_qty)));
		assertEquals("3", text(page(fruits, "1012"), R.id.product_edt_qty));
		// Continue closes the dialog; the badge now shows the single remaining line.
		review.findViewById(R.id.product_review_btn_continue).performClick();
		assertFalse(review.isShowing());
		assertEquals("1", text(fruits, R.id.product_cart_items));
		// checkout: login first, then the delivery details
		fruits.findViewById(R.id.relativeLayout1).performClick();
		// With no user logged in, checkout starts LoginActivity tagged "Checkout" and not the
		// delivery screen.
		dialog().findViewById(R.id.product_review_btn_checkout).performClick();
		Intent login = shadowOf(fruits).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Checkout", login.getStringExtra("from"));
		logIn();
		// Once logged in, checkout from the product list goes straight to DeliveryInfo.
		fruits.findViewById(R.id.product_btn_checkout).performClick();
		assertEquals(DeliveryInfo.class.getName(), shadowOf(fruits).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productDetailShowsDescriptionImageAndPagedReviewsAndTakesAReviewAfterLogin() {
		Products fruits = fruits();
		until(() -> image(page(fruits, "1011"), R.id.product_image));
		page(fruits, "1011").findViewById(R.id.product_image).performClick();
		// peek leaves the intent in place for next, and it is kept to rebuild the detail screen
		// later.
		Intent intent = shadowOf(fruits).peekNextStartedActivity();
		ProductsDetail detail = (ProductsDetail) next(fruits);
		assertEquals("Apple / 120 / 1 kg", text(detail, R.id.product_detail_name, R.id.product_detail_price,
				R.id.product_detail_quantity));
		assertNotNull(((ImageView) detail.findViewById(R.id.product_detail_image)).getDrawable());
		// The description arrives after the screen is built.
		until(() -> text(detail, R.id.product_detail_description).equals("Crisp red apples from Himachal."));
		// 7 reviews in two pages of 5, newest first, each once
		ListView reviews = detail.findViewById(R.id.product_detail_listview);
		// Waits until at least seven review texts are shown and the list has no footer left, the
		// point at which both pages of five have been appended.
		until(() -> texts(reviews, R.id.product_details_row_text).size() >= 7 && reviews.getFooterViewsCount() == 0);
		List<String> texts = texts(reviews, R.id.product_details_row_text);
		// The seven known reviews are found by their newest entry, since rows may come before it
		// in the list.
		int at = texts.indexOf("Best apples in town.");
		assertEquals(Arrays.asList("Best apples in town.", "Sweet and juicy.", "Kids love them.", "Two were bruised.", "Ordered again, still good.",
				"Good apples, a little small.", "Very fresh and crisp."), texts.subList(at, at + 7));
		// A set of the same size as the list shows that no review row was appended twice.
		assertEquals(texts.size(), new HashSet<String>(texts).size());
		// a review needs a login
		detail.findViewById(R.id.product_detail_add_review).performClick();
		// Without a login, adding a review shows a toast and starts the login screen tagged
		// "ProductReview".
		assertEquals(detail.getString(R.string.please_login_first), toast());
		assertEquals("ProductReview", shadowOf(detail).getNextStartedActivity().getStringExtra("from"));
		logIn();
		detail.findViewById(R.id.product_detail_add_review).performClick();
		Dialog write = dialog();
		// The dialog shows the first and last name that logIn stored in userHashMap.
		assertEquals("Asha Patel", text(write, R.id.product_detail_add_review_username));
		((EditText) write.findViewById(R.id.product_detail_add_review_text)).setText("Crunchy, as promised.");
		write.findViewById(R.id.product_detail_add_review_add_review_btn).performClick();
		// A review without a rating is refused and the dialog stays open.
		assertEquals(detail.getString(R.string.rating_req), toast());
		((RatingBar) write.findViewById(R.id.product_detail_add_review_rating_bar)).setRating(4);
		write.findViewById(R.id.product_detail_add_review_add_review_btn).performClick();
		// The dialog closes only after the submission has been handled.
		until(() -> !write.isShowing());
		assertEquals(detail.getString(R.string.review_added), toast());
		// stored, and listed first on the next visit
		ProductsDetail again = Robolectric.buildActivity(ProductsDetail.class, intent).setup().get();
		ListView list = again.findViewById(R.id.product_detail_listview);
		until(() -> list.getChildCount() > 0);
		View first = list.getChildAt(0);
		assertEquals("Asha Patel / Crunchy, as promised. / 4.0", text(first, R.id.product_details_row_name, R.id.product_details_row_text) + " / "
				+ ((RatingBar) first.findViewById(R.id.product_details_row_rating)).getRating());
		again.findViewById(R.id.product_detail_continue_shopping).performClick();
		// Continue shopping finishes the detail screen.
		assertTrue(again.isFinishing());
	}

	// ---- the rules these screens rest on ----

	@Test
	public void detailOpensTheTappedProductAlsoForAVariantAfterASortAndWhileFiltered() {
		Products fruits = fruits();
		// Each call opens the detail by tapping that exact variant's image, so the screen must
		// show that variant and not whatever sits at its old position.
		assertEquals("Banana / 40 / 1 dozen: Ripe yellow bananas.", detailOf(fruits, "1021"));
		assertEquals("Apple / 65 / 500 g: Crisp red apples from Himachal.", detailOf(fruits, "1012"));
		sort(fruits, "Price - High to Low");
		rowsAre(fruits, "Alphonso Mango", "Apple", "Banana");
		// After the sort the rows have moved, yet each tap still opens the tapped variant.
		assertEquals("Apple / 120 / 1 kg: Crisp red apples from Himachal.", detailOf(fruits, "1011"));
		assertEquals("Banana / 40 / 1 dozen: Ripe yellow bananas.", detailOf(fruits, "1021"));
		search(fruits, "ba");
		rowsAre(fruits, "Banana");
		// While filtered, the one visible row still opens Banana.
		assertEquals("Banana / 40 / 1 dozen: Ripe yellow bananas.", detailOf(fruits, "1021"));
		// Sorting must not drop the active search filter.
		sort(fruits, "Name - A to Z"); // keeps the search applied
		rowsAre(fruits, "Banana");
	}

	@Test
	public void shippingIsFreeOnlyOverTheThresholdAndTotalsAddUp() {
		Products fruits = fruits();
		// With an empty cart, checkout shows a toast and starts nothing.
		fruits.findViewById(R.id.product_btn_checkout).performClick();
		assertEquals(fruits.getString(R.string.no_items_to_checkout), toast());
		assertNull(shadowOf(fruits).getNextStartedActivity());
		// An empty cart shows a shipping cost of 0, not 20.
		assertEquals("0.00 + 0.00 = 0.00", totals(review(fruits)));
		// 4 x 65 + 6 x 40 = 500, not over 500: shipping is charged
		pick(page(fruits, "1012"), 4);
		add(page(fruits, "1012"));
		pick(page(fruits, "1021"), 6);
		add(page(fruits, "1021"));
		// orderFinalTotal holds subtotal plus shipping: 500 + 20.
		assertEquals(520f, StaticItems.orderFinalTotal, 0.001);
		assertEquals("500.00 + 20.00 = 520.00", totals(review(fruits)));
		// Re-adding with 7 bananas makes 260 + 280 = 540, which is over 500, so shipping is 0.
		pick(page(fruits, "1021"), 7);
		add(page(fruits, "1021"));
		assertEquals(540f, StaticItems.orderFinalTotal, 0.001);
		assertEquals("540.00 + 0.00 = 540.00", totals(review(fruits)));
	}

	@Test
	public void offlineTheCatalogueShowsTheNoticeAndOpensNothing() {
		MainCategories main = shop();
		tap(main.findViewById(R.id.main_category_list), "Fruits & Vegetables");
		Categories tree = (Categories) next(main);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks every network the ConnectivityManager reports as disconnected, so the screens see
		// no connection.
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		String notice = main.getString(R.string.internet_is_not_available);
		// Each tap that would open a screen shows the notice instead; alert() closes it before the
		// next tap.
		tap(main.findViewById(R.id.main_category_list), "Dairy");
		assertEquals(notice, alert());
		tap(tree.findViewById(R.id.categoryList), "Vegetables");
		assertEquals(notice, alert());
		// A fresh home screen also refuses to open shopping while offline.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_shopping_btn).performClick();
		assertEquals(notice, alert());
		// None of the screens started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(shadowOf(tree).getNextStartedActivity());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aSoldOutProductCannotBeAdded() {
		Products vegetables = open("Fruits & Vegetables", "Vegetables");
		View peas = page(vegetables, "1061");
		// A sold-out variant shows the sold-out mark and hides both its add button and its
		// quantity box.
		assertEquals(View.VISIBLE, peas.findViewById(R.id.product_soldout).getVisibility());
		assertEquals(View.INVISIBLE, peas.findViewById(R.id.product_btn_addtocart).getVisibility());
		assertEquals(View.INVISIBLE, peas.findViewById(R.id.product_edt_qty).getVisibility());
		// The Tomato variant in the same list is not sold out, so its add button shows.
		assertEquals(View.VISIBLE, page(vegetables, "1051").findViewById(R.id.product_btn_addtocart).getVisibility());
		// A product without a description shows the "No Description" text.
		assertEquals("Green Peas / 45 / 500 g: No Description", detailOf(vegetables, "1061"));
	}

	// ---- helpers ----

	private MainCategories shop() {
		// Builds a fresh home screen each time and returns the MainCategories screen it starts.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_shopping_btn).performClick();
		return (MainCategories) next(home);
	}

	private Products fruits() {
		return open("Fruits & Vegetables", "Fruits", "Fresh Fruits");
	}

	/** Goes from Shopping through the named rows (a sub-category group with children only expands). */
	private Products open(String... names) {
		// Each name is tapped on the current screen, which is MainCategories for the first name
		// and Categories for the rest.
		Activity screen = shop();
		for (int n = 0; n < names.length; n++) {
			ListView list = (ListView) screen.findViewById(screen instanceof MainCategories ? R.id.main_category_list : R.id.categoryList);
			tap(list, names[n]);
			final Activity from = screen;
			// The next name, or "" after the last one, is what an expanded group would show.
			final String after = n + 1 < names.length ? names[n + 1] : "";
			// Waits for either a new screen or the next name appearing as a child row.
			until(() -> shadowOf(from).peekNextStartedActivity() != null || row(list, after) != null);
			// Only a started activity moves on; a group that just expanded keeps the same screen.
			// For example, fruits() opens Categories with "Fruits & Vegetables", expands "Fruits",
			// then opens Products with "Fresh Fruits".
			if (shadowOf(from).peekNextStartedActivity() != null) {
				screen = next(from);
			}
		}
		return (Products) screen;
	}

	private Activity next(Activity from) {
		// getNextStartedActivity consumes the intent, so later checks on the same screen see no
		// started activity.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// Builds the started activity's class by name with the intent it was started with, and
			// runs setup so its views exist.
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class fails the test rather than being returned as null.
			throw new AssertionError(e);
		}
	}

	private static View row(ListView list, String name) {
		// Only the list's child views are searched, so a row must be laid out to be found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (TestSupport.find(list.getChildAt(i), 0, name) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void tap(ListView list, String name) {
		// Waits until the row is shown, then clicks it at its adapter position so the list's item
		// click listener runs.
		until(() -> row(list, name) != null);
		View row = row(list, name);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without this id are skipped; in the sub-category list this keeps group rows out
			// of a list of child titles and the other way round.
			if (list.getChildAt(i).findViewById(id) != null) {
				texts.add(text(list.getChildAt(i), id));
			}
		}
		return texts;
	}

	/** The texts of the views with these ids on a screen, dialog or view, joined by " / ". */
	private static String text(Object on, int... ids) {
		// Activities and dialogs are searched from their decor view, and any other argument is
		// taken as a View.
		View root = on instanceof Activity ? ((Activity) on).getWindow().getDecorView()
				: on instanceof Dialog ? ((Dialog) on).getWindow().getDecorView() : (View) on;
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// The separator depends on the builder already having text, so an empty first text
			// gives no separator before the second.
			sb.append(sb.length() == 0 ? "" : " / ").append(((TextView) root.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The product name of each row shown. */
	private static List<String> rows(Products products) {
		ListView list = products.findViewById(R.id.productList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewPager pager = list.getChildAt(i).findViewById(R.id.pager);
			// A row whose pager has no pages yet gives "", so rowsAre keeps waiting until every
			// row is filled in.
			names.add(pager.getChildCount() == 0 ? "" : text(pager.getChildAt(0), R.id.product_name));
		}
		return names;
	}

	private static void until(BooleanSupplier condition) {
		// Fails the test when TestSupport.waitFor reports that the condition never became true.
		assertTrue(TestSupport.waitFor(condition));
	}

	private static void rowsAre(Products products, String... names) {
		// The names must match exactly and in the same order.
		until(() -> rows(products).equals(Arrays.asList(names)));
	}

	/** The page of the variant with this AgentProductId. */
	private static View page(Activity screen, String agentProductId) {
		// Runs pending main-thread work first so the pages searched are the current ones.
		ShadowLooper.idleMainLooper();
		return TestSupport.variantPage(screen.findViewById(R.id.productList), agentProductId);
	}

	private static boolean image(View root, int id) {
		return ((ImageView) root.findViewById(id)).getDrawable() != null;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String toast() {
		// Reads the latest toast's custom text view.
		return text(ShadowToast.getLatestToast().getView(), R.id.custom_toast_txt);
	}

	/** The text of MyExtras.showAlertDialog's notice, which is then closed. */
	private static String alert() {
		// Waits for a dialog that carries the custom alert message, so an older plain dialog is
		// not taken for it.
		until(() -> dialog() != null && dialog().findViewById(R.id.custom_alert_message) != null);
		Dialog dialog = dialog();
		// The notice is closed before its text is read; the dialog's views can still be read after
		// it is dismissed.
		dialog.findViewById(R.id.custom_alert_warning_ok).performClick();
		return text(dialog, R.id.custom_alert_message);
	}

	/** Picks a quantity in the row's quantity picker. */
	private static Dialog pick(View page, int qty) {
		// Tapping the quantity box opens the picker dialog.
		page.findViewById(R.id.product_edt_qty).performClick();
		Dialog picker = dialog();
		ListView qtys = picker.findViewById(R.id.datetime_list);
		// Row n is at position n - 1, so setSelection scrolls it into view.
		qtys.setSelection(qty - 1);
		until(() -> qtys.getFirstVisiblePosition() <= qty - 1 && qtys.getLastVisiblePosition() >= qty - 1);
		// Position is turned into a child index by subtracting the first visible position; for
		// example, qty 7 with position 3 first gives child 3.
		View row = qtys.getChildAt(qty - 1 - qtys.getFirstVisiblePosition());
		assertEquals(String.valueOf(qty), text(row, R.id.simple_list_row_text));
		// Checks that the row's text is the quantity, then clicks that position, passing it as the
		// id too.
		qtys.performItemClick(row, qty - 1, qty - 1);
		return picker;
	}

	private static void add(View page) {
		page.findViewById(R.id.product_btn_addtocart).performClick();
	}

	/** The cart line of a variant as "qty = line total", or null. */
	private static String line(String agentProductId) {
		// Returns the first cart line whose AgentProductId matches, with its quantity and line
		// total.
		for (HashMap<String, String> l : StaticItems.productCartItems) {
			if (l.get("AgentProductId").equals(agentProductId)) {
				return l.get("ProductQty") + " = " + l.get("ProductTotalPrice");
			}
		}
		return null;
	}

	private static void search(Products products, String text) {
		((EditText) products.findViewById(R.id.productList_search_txt)).setText(text);
	}

	private static void sort(Products products, String label) {
		// Opens the filter menu's "Filter by" dialog and clicks the item whose label matches.
		shadowOf(products).clickMenuItem(R.id.product_menu_filter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Filter by", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(label));
	}

	private static Dialog review(Products products) {
		products.findViewById(R.id.product_btn_review).performClick();
		return dialog();
	}

	private static String totals(Dialog review) {
		// Gives "subtotal + shipping = total" as the review dialog shows them.
		return text(review, R.id.product_review_sub_total_price) + " + " + text(review, R.id.product_review_shipping_cost) + " = "
				+ text(review, R.id.product_review_total_price);
	}

	/** Taps the variant's image and reads "name / price / quantity: description" off the detail screen. */
	private String detailOf(Products products, String agentProductId) {
		page(products, agentProductId).findViewById(R.id.product_image).performClick();
		ProductsDetail detail = (ProductsDetail) next(products);
		// The description arrives after the screen opens; finish is called only after the texts
		// are in place, and they stay readable.
		until(() -> !text(detail, R.id.product_detail_description).isEmpty());
		detail.finish();
		return text(detail, R.id.product_detail_name, R.id.product_detail_price, R.id.product_detail_quantity)
				+ ": " + text(detail, R.id.product_detail_description);
	}

	/** What the start-up chain leaves for a stored customer (GetLoginAutoFunc). */
	private static void logIn() {
		// Fills the same static user fields the screens read to decide whether someone is logged
		// in.
		StaticItems.UserId = "1";
		StaticItems.userHashMap.put("CustomerId", "1");
		StaticItems.userHashMap.put("CustomerFirstName", "Asha");
		StaticItems.userHashMap.put("CustomerLastName", "Patel");
	}

	@Test
	public void aFailingServiceShowsTheNoticeOpensNothingAndKeepsTheReview() throws Exception {
		MainCategories main = shop();
		tap(main.findViewById(R.id.main_category_list), "Fruits & Vegetables");
		Categories tree = (Categories) next(main);
		// fruits() builds its own chain from a new home screen, apart from main and tree.
		Products fruits = fruits();
		page(fruits, "1021").findViewById(R.id.product_image).performClick(); // no reviews, so one page only
		ProductsDetail detail = (ProductsDetail) next(fruits);
		AtomicBoolean loaded = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this task ending means the
		// detail's loads ran against the working service before the URL is changed.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true)); // runs after the detail's tasks
		until(loaded::get);
		logIn();
		StaticItems.URL = TestSupport.service().url().replace("Service.asmx", "Gone.asmx"); // every call now fails
		String notice = main.getString(R.string.internet_is_not_available);
		// A tap that needs the service now shows the notice and opens nothing.
		tap(tree.findViewById(R.id.categoryList), "Vegetables");
		assertEquals(notice, alert());
		tap(main.findViewById(R.id.main_category_list), "Dairy");
		assertEquals(notice, alert());
		// Even a category with sub-categories fails to open once its service call fails.
		tap(main.findViewById(R.id.main_category_list), "Fruits & Vegetables");
		assertEquals(notice, alert());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNull(shadowOf(tree).getNextStartedActivity());
		detail.findViewById(R.id.product_detail_add_review).performClick();
		Dialog write = dialog();
		((EditText) write.findViewById(R.id.product_detail_add_review_text)).setText("Crunchy.");
		((RatingBar) write.findViewById(R.id.product_detail_add_review_rating_bar)).setRating(4);
		write.findViewById(R.id.product_detail_add_review_add_review_btn).performClick();
		// A failed submission shows the notice and leaves the dialog open, so the review text is
		// kept.
		assertEquals(notice, alert());
		assertTrue(write.isShowing());
	}
}

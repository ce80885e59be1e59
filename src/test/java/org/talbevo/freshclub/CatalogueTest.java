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
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.StaticItems;

/** J5 to J10: categories, sub-categories, the product list, the cart from the list, the cart review dialog, product detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CatalogueTest {

	@Before
	public void setUp() {
		TestSupport.phone();
		StaticItems.CityId = "1";
		StaticItems.ZoneId = "9";
		StaticItems.UserId = "";
		StaticItems.userHashMap.clear();
		StaticItems.productCartItems.clear();
		StaticItems.myProductListAdapter = null;
		// as GetUsersOtherDetails leaves them at the start: shipping 20, free over 500
		StaticItems.shopsOtherDetails.put("isShippingCost", "1");
		StaticItems.shopsOtherDetails.put("shippingCost", "20");
		StaticItems.shopsOtherDetails.put("isFreeShippingOver", "1");
		StaticItems.shopsOtherDetails.put("freeShippingOver", "500");
		Language_Setting.CURRENT_LANGUAGE = 0;
	}

	// ---- J5 to J10, one test each ----

	@Test
	public void shoppingOnHomeListsTheCategoriesOfTheZone() {
		MainCategories main = shop();
		ListView list = main.findViewById(R.id.main_category_list);
		assertEquals(Arrays.asList("Fruits & Vegetables", "Dairy", "Staples"), texts(list, R.id.main_cat_list_row_name));
		assertTrue(TestSupport.waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.main_cat_list_row_image)).getDrawable() != null));
		assertEquals("0", text(main, R.id.main_category_cart_items));
	}

	@Test
	public void aCategoryOpensItsSubCategoryTreeOrItsProducts() {
		MainCategories main = shop();
		tap(main.findViewById(R.id.main_category_list), "Fruits & Vegetables");
		Categories tree = (Categories) next(main);
		ListView groups = tree.findViewById(R.id.categoryList);
		assertEquals(Arrays.asList("Fruits", "Vegetables"), texts(groups, R.id.group_title));
		tap(groups, "Fruits");
		assertTrue(TestSupport.waitFor(() -> texts(groups, R.id.child_title).equals(Arrays.asList("Fresh Fruits", "Dry Fruits"))));
		tap(groups, "Dry Fruits");
		Products dry = (Products) next(tree);
		assertEquals("Dry Fruits : 1 Items", text(dry, R.id.productList_no_of_prods));
		assertEquals(Arrays.asList("Cashew Nuts"), rows(dry));
		tap(groups, "Vegetables");
		assertEquals(Arrays.asList("Tomato", "Green Peas"), rows((Products) next(tree)));
		tap(main.findViewById(R.id.main_category_list), "Dairy");
		Products dairy = (Products) next(main);
		assertEquals("Dairy : 2 Items", text(dairy, R.id.productList_no_of_prods));
		assertEquals(Arrays.asList("Fresh Milk", "Paneer"), rows(dairy));
	}

	@Test
	public void productListShowsVariantsPricesAndDiscountsAndSearchesSortsAndPicksQuantities() {
		Products list = open("Fruits & Vegetables", "Fruits", "Fresh Fruits");
		assertEquals("Fresh Fruits : 3 Items", text(list, R.id.productList_no_of_prods));
		assertEquals(Arrays.asList("Apple", "Banana", "Alphonso Mango"), rows(list));
		View apple = page(list, "1011");
		ViewGroup appleRow = (ViewGroup) apple.getParent().getParent();
		assertEquals(2, ((ViewPager) apple.getParent()).getAdapter().getCount());
		assertEquals(View.VISIBLE, appleRow.findViewById(R.id.indicator).getVisibility());
		assertEquals(View.GONE, ((View) page(list, "1021").getParent().getParent()).findViewById(R.id.indicator).getVisibility());
		assertEquals("120 / 1 kg", text(apple, R.id.product_price) + " / " + text(apple, R.id.product_quantity));
		assertEquals("65 / 500 g", text(page(list, "1012"), R.id.product_price) + " / " + text(page(list, "1012"), R.id.product_quantity));
		assertEquals(View.INVISIBLE, apple.findViewById(R.id.product_discount_layout).getVisibility());
		View mango = page(list, "1031");
		assertEquals("` 600 / 20% / " + View.GONE, text(mango, R.id.product_rupee_symbol_old) + " / " + text(mango, R.id.product_discount_lbl) + " / "
				+ mango.findViewById(R.id.product_discount_lbl_rupee_symbol).getVisibility());
		View banana = page(list, "1021");
		assertEquals("` 44 / 4 / " + View.VISIBLE, text(banana, R.id.product_rupee_symbol_old) + " / " + text(banana, R.id.product_discount_lbl) + " / "
				+ banana.findViewById(R.id.product_discount_lbl_rupee_symbol).getVisibility());
		assertTrue(TestSupport.waitFor(() -> ((ImageView) page(list, "1011").findViewById(R.id.product_image)).getDrawable() != null));
		// in-list search
		list.findViewById(R.id.productlist_search_btnImage).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.productList_search_layout).getVisibility());
		((EditText) list.findViewById(R.id.productList_search_txt)).setText("ba");
		assertTrue(TestSupport.waitFor(() -> rows(list).equals(Arrays.asList("Banana"))));
		((EditText) list.findViewById(R.id.productList_search_txt)).setText("");
		assertTrue(TestSupport.waitFor(() -> rows(list).size() == 3));
		// sort
		sort(list, "Price - High to Low");
		assertTrue(TestSupport.waitFor(() -> rows(list).equals(Arrays.asList("Alphonso Mango", "Apple", "Banana"))));
		sort(list, "Name - A to Z");
		assertTrue(TestSupport.waitFor(() -> rows(list).equals(Arrays.asList("Alphonso Mango", "Apple", "Banana"))));
		sort(list, "Price - Low to High");
		assertTrue(TestSupport.waitFor(() -> rows(list).equals(Arrays.asList("Banana", "Apple", "Alphonso Mango"))));
		// Mango is 20% off, Banana 9% off, Apple not discounted
		sort(list, "Discount");
		assertTrue(TestSupport.waitFor(() -> rows(list).equals(Arrays.asList("Alphonso Mango", "Banana", "Apple"))));
		// quantity picker: 1 to 20
		View picked = page(list, "1021");
		Dialog picker = pick(picked, 7);
		assertEquals(list.getString(R.string.sel_qty_title), text(picker.findViewById(R.id.datetime_dialog_title), R.id.datetime_dialog_title));
		assertEquals(20, ((ListView) picker.findViewById(R.id.datetime_list)).getAdapter().getCount());
		assertFalse(picker.isShowing());
		assertEquals("7", text(picked, R.id.product_edt_qty));
	}

	@Test
	public void aListRowAddsUpdatesAndRemovesItsCartLineWithinTheQuantityLimit() {
		Products dairy = open("Dairy");
		View milk = page(dairy, "1081");
		pick(milk, 2);
		add(milk);
		assertEquals("Product Fresh Milk added to cart.", toast());
		assertEquals("1", text(dairy, R.id.product_cart_items));
		assertEquals("2 = 56.00", line("1081"));
		pick(milk, 5);
		add(milk);
		assertEquals("Maximum quantity for Fresh Milk is 4", toast());
		assertEquals("2 = 56.00", line("1081"));
		pick(milk, 4);
		add(milk);
		assertEquals("Product Fresh Milk updated in cart.", toast());
		assertEquals("4 = 112.00", line("1081"));
		View litre = page(dairy, "1082");
		add(litre);
		assertEquals("1 = 54.00", line("1082"));
		assertEquals("2", text(dairy, R.id.product_cart_items));
		((EditText) milk.findViewById(R.id.product_edt_qty)).setText("0");
		add(milk);
		assertEquals("Product Fresh Milk removed from cart.", toast());
		assertNull(line("1081"));
		assertEquals("1", text(dairy, R.id.product_cart_items));
		assertEquals(54f + 20f, StaticItems.orderFinalTotal, 0.001);
	}

	@Test
	public void cartReviewDialogEditsAndRemovesLinesWithItsTotalsThenContinuesOrChecksOut() {
		Products fruits = open("Fruits & Vegetables", "Fruits", "Fresh Fruits");
		add(page(fruits, "1011"));
		pick(page(fruits, "1021"), 2);
		add(page(fruits, "1021"));
		fruits.findViewById(R.id.product_btn_review).performClick();
		Dialog review = ShadowDialog.getLatestDialog();
		ListView lines = review.findViewById(R.id.product_review_List_list);
		assertTrue(TestSupport.waitFor(() -> lines.getChildCount() == 2));
		assertEquals(Arrays.asList("Apple", "Banana"), texts(lines, R.id.product_review_name));
		assertEquals(Arrays.asList("120.00", "80.00"), texts(lines, R.id.product_review_price));
		assertEquals("200.00 + 20.00 = 220.00", totals(review));
		// edit Banana to 3
		View banana = lines.getChildAt(1);
		banana.findViewById(R.id.product_review_btn_addtocart).performClick();
		EditText qty = banana.findViewById(R.id.product_review_edt_qty);
		assertEquals("2", qty.getText().toString());
		qty.setText("3");
		banana.findViewById(R.id.product_review_btn_addtocart).performClick();
		assertEquals(fruits.getString(R.string.cart_item_edited), toast());
		assertEquals("240.00 + 20.00 = 260.00", totals(review));
		assertTrue(TestSupport.waitFor(() -> texts(lines, R.id.product_review_txt_qty).equals(Arrays.asList("1", "3"))));
		assertTrue(TestSupport.waitFor(() -> "3".equals(text(page(fruits, "1021"), R.id.product_edt_qty))));
		// remove Apple
		lines.getChildAt(0).findViewById(R.id.product_review_btn_remove).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> lines.getChildCount() == 1));
		assertEquals("Product Apple removed from cart.", toast());
		assertEquals("120.00 + 20.00 = 140.00", totals(review));
		review.findViewById(R.id.product_review_btn_continue).performClick();
		assertFalse(review.isShowing());
		assertEquals("1", text(fruits, R.id.product_cart_items));
		// checkout: login first, then delivery details
		fruits.findViewById(R.id.relativeLayout1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.product_review_btn_checkout).performClick();
		Intent login = shadowOf(fruits).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("Checkout", login.getStringExtra("from"));
		logIn();
		fruits.findViewById(R.id.product_btn_checkout).performClick();
		assertEquals(DeliveryInfo.class.getName(), shadowOf(fruits).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productDetailShowsDescriptionImageAndPagedReviewsAndTakesAReviewAfterLogin() {
		Products fruits = open("Fruits & Vegetables", "Fruits", "Fresh Fruits");
		assertTrue(TestSupport.waitFor(() -> ((ImageView) page(fruits, "1011").findViewById(R.id.product_image)).getDrawable() != null));
		page(fruits, "1011").findViewById(R.id.product_image).performClick();
		Intent intent = shadowOf(fruits).peekNextStartedActivity();
		ProductsDetail detail = (ProductsDetail) next(fruits);
		assertEquals("Apple / 120 / 1 kg", text(detail, R.id.product_detail_name) + " / " + text(detail, R.id.product_detail_price) + " / "
				+ text(detail, R.id.product_detail_quantity));
		assertNotNull(((ImageView) detail.findViewById(R.id.product_detail_image)).getDrawable());
		assertTrue(TestSupport.waitFor(() -> text(detail, R.id.product_detail_description).equals("Crisp red apples from Himachal.")));
		// 7 reviews come in two pages (5 a page), newest first, each once
		ListView reviews = detail.findViewById(R.id.product_detail_listview);
		assertTrue(TestSupport.waitFor(() -> texts(reviews, R.id.product_details_row_text).size() >= 7 && reviews.getFooterViewsCount() == 0));
		List<String> texts = texts(reviews, R.id.product_details_row_text);
		int at = texts.indexOf("Best apples in town.");
		assertEquals(Arrays.asList("Best apples in town.", "Sweet and juicy.", "Kids love them.", "Two were bruised.", "Ordered again, still good.",
				"Good apples, a little small.", "Very fresh and crisp."), texts.subList(at, at + 7));
		assertEquals(texts.size(), new java.util.HashSet<String>(texts).size());
		// a review needs a login
		detail.findViewById(R.id.product_detail_add_review).performClick();
		assertEquals(detail.getString(R.string.please_login_first), toast());
		assertEquals("ProductReview", shadowOf(detail).getNextStartedActivity().getStringExtra("from"));
		logIn();
		detail.findViewById(R.id.product_detail_add_review).performClick();
		Dialog write = ShadowDialog.getLatestDialog();
		assertEquals("Asha Patel", text(write.findViewById(R.id.product_detail_add_review_username), R.id.product_detail_add_review_username));
		((EditText) write.findViewById(R.id.product_detail_add_review_text)).setText("Crunchy, as promised.");
		write.findViewById(R.id.product_detail_add_review_add_review_btn).performClick();
		assertEquals(detail.getString(R.string.rating_req), toast());
		((RatingBar) write.findViewById(R.id.product_detail_add_review_rating_bar)).setRating(4);
		write.findViewById(R.id.product_detail_add_review_add_review_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> !write.isShowing()));
		assertEquals(detail.getString(R.string.review_added), toast());
		// the stored review is listed first on the next visit
		ProductsDetail again = Robolectric.buildActivity(ProductsDetail.class, intent).setup().get();
		assertTrue(TestSupport.waitFor(() -> ((ListView) again.findViewById(R.id.product_detail_listview)).getChildCount() > 0));
		View first = ((ListView) again.findViewById(R.id.product_detail_listview)).getChildAt(0);
		assertEquals("Asha Patel: Crunchy, as promised. (4.0)", text(first, R.id.product_details_row_name) + ": "
				+ text(first, R.id.product_details_row_text) + " (" + ((RatingBar) first.findViewById(R.id.product_details_row_rating)).getRating() + ")");
		again.findViewById(R.id.product_detail_continue_shopping).performClick();
		assertTrue(again.isFinishing());
	}

	// ---- the rules the jobs rest on ----

	@Test
	public void detailOpensTheTappedProductAlsoForAVariantAfterASortAndWhileFiltered() {
		Products fruits = open("Fruits & Vegetables", "Fruits", "Fresh Fruits");
		assertEquals("Banana", detailOf(fruits, "1021"));
		assertEquals("Apple 65 500 g", detailOf(fruits, "1012"));
		sort(fruits, "Price - High to Low");
		assertTrue(TestSupport.waitFor(() -> rows(fruits).get(0).equals("Alphonso Mango")));
		assertEquals("Apple 120 1 kg", detailOf(fruits, "1011"));
		assertEquals("Banana", detailOf(fruits, "1021"));
		((EditText) fruits.findViewById(R.id.productList_search_txt)).setText("ba");
		assertTrue(TestSupport.waitFor(() -> rows(fruits).equals(Arrays.asList("Banana"))));
		assertEquals("Banana", detailOf(fruits, "1021"));
		// a sort keeps the search applied
		sort(fruits, "Name - A to Z");
		assertTrue(TestSupport.waitFor(() -> rows(fruits).equals(Arrays.asList("Banana"))));
	}

	@Test
	public void quantityLimitHoldsForNewLinesAndOnlyWhereTheProductHasOne() {
		Products fruits = open("Fruits & Vegetables", "Fruits", "Fresh Fruits");
		pick(page(fruits, "1031"), 3);
		add(page(fruits, "1031"));
		assertEquals("Maximum quantity for Alphonso Mango is 2", toast());
		assertTrue(StaticItems.productCartItems.isEmpty());
		assertEquals("0", text(fruits, R.id.product_cart_items));
		pick(page(fruits, "1031"), 2);
		add(page(fruits, "1031"));
		assertEquals("2 = 960.00", line("1031"));
		pick(page(fruits, "1011"), 20);
		add(page(fruits, "1011"));
		assertEquals("20 = 2400.00", line("1011"));
	}

	@Test
	public void shippingIsFreeOnlyOverTheThresholdAndTotalsAddUp() {
		Products fruits = open("Fruits & Vegetables", "Fruits", "Fresh Fruits");
		fruits.findViewById(R.id.product_btn_checkout).performClick();
		assertEquals(fruits.getString(R.string.no_items_to_checkout), toast());
		assertNull(shadowOf(fruits).getNextStartedActivity());
		assertEquals("0.00 + 0.00 = 0.00", totals(review(fruits)));
		// 4 x 65 + 6 x 40 = 500: not over 500, so shipping is charged
		pick(page(fruits, "1012"), 4);
		add(page(fruits, "1012"));
		pick(page(fruits, "1021"), 6);
		add(page(fruits, "1021"));
		assertEquals(520f, StaticItems.orderFinalTotal, 0.001);
		assertEquals("500.00 + 20.00 = 520.00", totals(review(fruits)));
		pick(page(fruits, "1021"), 7);
		add(page(fruits, "1021"));
		assertEquals(540f, StaticItems.orderFinalTotal, 0.001);
		assertEquals("540.00 + 0.00 = 540.00", totals(review(fruits)));
	}

	@Test
	public void aSoldOutProductCannotBeAdded() {
		Products vegetables = open("Fruits & Vegetables", "Vegetables");
		View peas = page(vegetables, "1061");
		assertEquals(View.VISIBLE, peas.findViewById(R.id.product_soldout).getVisibility());
		assertEquals(View.INVISIBLE, peas.findViewById(R.id.product_btn_addtocart).getVisibility());
		assertEquals(View.INVISIBLE, peas.findViewById(R.id.product_edt_qty).getVisibility());
		assertEquals(View.VISIBLE, page(vegetables, "1051").findViewById(R.id.product_btn_addtocart).getVisibility());
		assertEquals("Green Peas", detailOf(vegetables, "1061"));
	}

	// ---- helpers ----

	private MainCategories shop() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_shopping_btn).performClick();
		return (MainCategories) next(home);
	}

	/** Goes from Shopping through the named rows (a sub-category group with children only expands). */
	private Products open(String... names) {
		Activity screen = shop();
		for (int n = 0; n < names.length; n++) {
			ListView list = (ListView) screen.findViewById(screen instanceof MainCategories ? R.id.main_category_list : R.id.categoryList);
			tap(list, names[n]);
			final Activity from = screen;
			final String after = n + 1 < names.length ? names[n + 1] : "";
			assertTrue(TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || row(list, after) != null));
			if (shadowOf(from).peekNextStartedActivity() != null) {
				screen = next(from);
			}
		}
		return (Products) screen;
	}

	private Activity next(Activity from) {
		assertTrue(TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), name) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void tap(ListView list, String name) {
		TestSupport.waitFor(() -> row(list, name) != null);
		View row = row(list, name);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	/** The product name of each row shown. */
	private static List<String> rows(Products products) {
		ListView list = products.findViewById(R.id.productList);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewPager pager = list.getChildAt(i).findViewById(R.id.pager);
			names.add(pager.getChildCount() == 0 ? "" : text(pager.getChildAt(0), R.id.product_name));
		}
		return names;
	}

	/** The shown page of the variant with this AgentProductId. */
	private static View page(Activity screen, String agentProductId) {
		ShadowLooper.idleMainLooper();
		return pageOf(screen.findViewById(R.id.productList), agentProductId);
	}

	private static View pageOf(View v, String agentProductId) {
		if (v.getId() == R.id.product_edt_paid && ((TextView) v).getText().toString().equals(agentProductId)) {
			return (View) v.getParent();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = pageOf(((ViewGroup) v).getChildAt(i), agentProductId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_txt)).getText().toString();
	}

	/** Picks a quantity in the row's quantity picker. */
	private static Dialog pick(View page, int qty) {
		page.findViewById(R.id.product_edt_qty).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView qtys = picker.findViewById(R.id.datetime_list);
		qtys.setSelection(qty - 1);
		assertTrue(TestSupport.waitFor(() -> qtys.getFirstVisiblePosition() <= qty - 1 && qtys.getLastVisiblePosition() >= qty - 1));
		View row = qtys.getChildAt(qty - 1 - qtys.getFirstVisiblePosition());
		assertEquals(String.valueOf(qty), text(row, R.id.simple_list_row_text));
		qtys.performItemClick(row, qty - 1, qty - 1);
		return picker;
	}

	private static void add(View page) {
		page.findViewById(R.id.product_btn_addtocart).performClick();
	}

	/** The cart line of a variant as "qty = line total", or null. */
	private static String line(String agentProductId) {
		for (HashMap<String, String> l : StaticItems.productCartItems) {
			if (l.get("AgentProductId").equals(agentProductId)) {
				return l.get("ProductQty") + " = " + l.get("ProductTotalPrice");
			}
		}
		return null;
	}

	private static Dialog review(Products products) {
		products.findViewById(R.id.product_btn_review).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static String totals(Dialog review) {
		return text(review.findViewById(R.id.product_rev_layout), R.id.product_review_sub_total_price) + " + "
				+ text(review.findViewById(R.id.product_rev_layout), R.id.product_review_shipping_cost) + " = "
				+ text(review.findViewById(R.id.product_rev_layout), R.id.product_review_total_price);
	}

	private static void sort(Products products, String label) {
		shadowOf(products).clickMenuItem(R.id.product_menu_filter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Filter by", shadowOf(dialog).getTitle().toString());
		List<CharSequence> labels = Arrays.asList(shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(labels.indexOf(label));
	}

	/** Taps the variant's image and reads "name price quantity" off the detail screen (just "name" when there is no price shown). */
	private String detailOf(Products products, String agentProductId) {
		page(products, agentProductId).findViewById(R.id.product_image).performClick();
		ProductsDetail detail = (ProductsDetail) next(products);
		String name = text(detail, R.id.product_detail_name);
		String full = name + " " + text(detail, R.id.product_detail_price) + " " + text(detail, R.id.product_detail_quantity);
		TestSupport.waitFor(() -> !text(detail, R.id.product_detail_description).isEmpty());
		detail.finish();
		return name.equals("Apple") ? full : name;
	}

	/** What the start-up chain leaves for a stored customer (GetLoginAutoFunc). */
	private static void logIn() {
		StaticItems.UserId = "1";
		StaticItems.userHashMap.put("CustomerId", "1");
		StaticItems.userHashMap.put("CustomerFirstName", "Asha");
		StaticItems.userHashMap.put("CustomerLastName", "Patel");
	}
}

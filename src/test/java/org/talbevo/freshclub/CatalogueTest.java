package org.talbevo.freshclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.StaticItems;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Before
	public void setUp() {
		TestSupport.phone();
		StaticItems.CityId = "1";
		StaticItems.ZoneId = "9";
		StaticItems.UserId = "";
		StaticItems.userHashMap.clear();
		StaticItems.productCartItems.clear();
		Language_Setting.CURRENT_LANGUAGE = 0;
	}

	static void dump(View v, String indent) {
		String s = indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight();
		if (v instanceof TextView) s += " '" + ((TextView) v).getText() + "'";
		System.out.println(s);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}

	@Test
	public void explore() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_shopping_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
		Intent i = shadowOf(home).getNextStartedActivity();
		System.out.println("started " + i);
		MainCategories mc = Robolectric.buildActivity(MainCategories.class, i).setup().get();
		TestSupport.waitFor(() -> false == true);
		ListView list = mc.findViewById(R.id.main_category_list);
		dump(list, "");
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(TestSupport.waitFor(() -> shadowOf(mc).peekNextStartedActivity() != null));
		Intent p = shadowOf(mc).getNextStartedActivity();
		System.out.println("started " + p + " " + StaticItems.productListMapArr);
		Products pr = Robolectric.buildActivity(Products.class, p).setup().get();
		TestSupport.waitFor(() -> false == true);
		dump(pr.getWindow().getDecorView(), "");
	}
}

package org.talbevo.lazyloader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per category map (CategoryName, CategoryImage), in list order, as on the main category list.
 */
public class CategoryLazyAdapter extends MainCatLazyAdapter {

	public CategoryLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d);
	}
}

/*
 * Binds one category map per row. MapListAdapter does the inflation and language setup, and bind
 * only sets the name and starts the image load.
 */
package org.talbevo.lazyloader;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;

/**
 * One row per top-level category, in list order: its name and image.
 */
public class MainCatLazyAdapter extends MapListAdapter {

	public ImageLoader imageLoader;

	public MainCatLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.main_cat_list_row);
		// The bitmap cache behind ImageLoader is static, so images already loaded by another
		// screen show at once here.
		imageLoader = new ImageLoader(a.getApplicationContext());
	}

	void bind(View vi, HashMap<String, String> map) {
		TextView name = (TextView) vi.findViewById(R.id.main_cat_list_row_name);
		ImageView image = (ImageView) vi.findViewById(R.id.main_cat_list_row_image);

		name.setText(map.get("CategoryName"));
		// The view is cleared before any download starts, and a null or empty URL leaves it blank.
		imageLoader.DisplayImage(map.get("CategoryImage"), image);
	}
}

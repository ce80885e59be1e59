/*
 * Binds one map per row of simple_list_row, with its single text view.
 */
package org.talbevo.lazyloader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;

/**
 * One plain text row per map, showing its "ReferenceBy" value.
 */
public class SimpleListAdapter extends MapListAdapter {

	public SimpleListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.simple_list_row);
	}

	void bind(View vi, HashMap<String, String> map) {
		TextView text = (TextView) vi.findViewById(R.id.simple_list_row_text);
		// Only the ReferenceBy key is read; any other keys in the map are ignored.
		text.setText(map.get("ReferenceBy"));
	}
}

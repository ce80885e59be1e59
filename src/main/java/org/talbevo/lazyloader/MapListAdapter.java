package org.talbevo.lazyloader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.customizedItems.Language_Setting;

/**
 * What the list adapters share: one row layout per map of the list, inflated once per row view,
 * set in the chosen language and bound by the adapter.
 */
abstract class MapListAdapter extends BaseAdapter {

	protected ArrayList<HashMap<String, String>> rows;
	private int rowLayout;
	private LayoutInflater inflater;
	private Language_Setting myLangs;

	MapListAdapter(Activity a, ArrayList<HashMap<String, String>> d, int rowLayout) {
		rows = d;
		this.rowLayout = rowLayout;
		inflater = (LayoutInflater) a
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLangs = new Language_Setting(a.getApplicationContext());
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = inflater.inflate(rowLayout, parent, false);
		myLangs.setLangage((ViewGroup) vi);
		bind(vi, rows.get(position));
		return vi;
	}

	/** Shows one map of the list in its row view. */
	abstract void bind(View vi, HashMap<String, String> map);
}

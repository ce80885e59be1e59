package org.talbevo.lazyloader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;
import org.talbevo.freshclub.customizedItems.Language_Setting;

/**
 * One row per special offer: its name and description.
 */
public class SpecialOffersLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private Language_Setting myLangs;

	public SpecialOffersLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLangs = new Language_Setting(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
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
			vi = inflater.inflate(R.layout.special_offers_list_row, parent, false);
		myLangs.setLangage((ViewGroup) vi);

		TextView name = (TextView) vi.findViewById(R.id.special_offers_row_name);
		TextView description = (TextView) vi
				.findViewById(R.id.special_offers_row_description);

		HashMap<String, String> map = data.get(position);
		name.setText(map.get("OfferName"));
		description.setText(map.get("Description"));
		return vi;
	}
}

package org.talbevo.lazyloader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;
import org.talbevo.freshclub.customizedItems.Language_Setting;

/**
 * Review rows of the product detail screen: reviewer, date, star rating and text. It shows the
 * list as it was at the last notifyDataSetChanged, because the screen fills the list off the UI
 * thread and notifies once a page is in.
 */
public class ProductDetailsLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private ArrayList<HashMap<String, String>> shown;
	private LayoutInflater inflater;
	private Language_Setting myLangs;

	public ProductDetailsLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		shown = new ArrayList<HashMap<String, String>>(d);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLangs = new Language_Setting(activity.getApplicationContext());
	}

	@Override
	public void notifyDataSetChanged() {
		shown = new ArrayList<HashMap<String, String>>(data);
		super.notifyDataSetChanged();
	}

	public int getCount() {
		return shown.size();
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
			vi = inflater.inflate(R.layout.product_details_list_row, parent, false);
		myLangs.setLangage((ViewGroup) vi);

		TextView name = (TextView) vi.findViewById(R.id.product_details_row_name);
		TextView date = (TextView) vi.findViewById(R.id.product_details_row_date);
		RatingBar rating = (RatingBar) vi
				.findViewById(R.id.product_details_row_rating);
		TextView text = (TextView) vi.findViewById(R.id.product_details_row_text);

		HashMap<String, String> map = shown.get(position);
		name.setText(map.get("CustomerName"));
		date.setText(map.get("DateAdded"));
		text.setText(map.get("Description"));
		float stars = 0;
		try {
			stars = Float.parseFloat(map.get("Ratings"));
		} catch (Exception e) {
			// a rating that is not a number shows no stars
		}
		rating.setRating(stars);
		return vi;
	}
}

package org.talbevo.lazyloader;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;

/**
 * Review rows of the product detail screen: reviewer, date, star rating and text. It shows the
 * list as it was at the last notifyDataSetChanged, because the screen fills the list off the UI
 * thread and notifies once a page is in.
 */
public class ProductDetailsLazyAdapter extends MapListAdapter {

	private ArrayList<HashMap<String, String>> data;

	public ProductDetailsLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, new ArrayList<HashMap<String, String>>(d), R.layout.product_details_list_row);
		data = d;
	}

	@Override
	public void notifyDataSetChanged() {
		rows = new ArrayList<HashMap<String, String>>(data);
		super.notifyDataSetChanged();
	}

	void bind(View vi, HashMap<String, String> map) {
		TextView name = (TextView) vi.findViewById(R.id.product_details_row_name);
		TextView date = (TextView) vi.findViewById(R.id.product_details_row_date);
		RatingBar rating = (RatingBar) vi
				.findViewById(R.id.product_details_row_rating);
		TextView text = (TextView) vi.findViewById(R.id.product_details_row_text);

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
	}
}

/*
 * Binds one special-offer map per row of special_offers_list_row, setting the offer's name and its
 * description.
 */
package org.talbevo.lazyloader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;

/**
 * One row per special offer: its name and description.
 */
public class SpecialOffersLazyAdapter extends MapListAdapter {

	public SpecialOffersLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.special_offers_list_row);
	}

	void bind(View vi, HashMap<String, String> map) {
		TextView name = (TextView) vi.findViewById(R.id.special_offers_row_name);
		TextView description = (TextView) vi
				.findViewById(R.id.special_offers_row_description);

		// The text comes from the OfferName and Description keys of the row's map.
		name.setText(map.get("OfferName"));
		description.setText(map.get("Description"));
	}
}

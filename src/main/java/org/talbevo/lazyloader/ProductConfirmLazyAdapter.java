package org.talbevo.lazyloader;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;

/**
 * Read-only cart lines of the order confirmation screen: image, name, unit, quantity and line
 * total. The list is the cart itself, so notifyDataSetChanged shows edits made elsewhere.
 */
public class ProductConfirmLazyAdapter extends MapListAdapter {

	public ImageLoader imageLoader;

	public ProductConfirmLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.product_confirm_list_row);
		imageLoader = new ImageLoader(a.getApplicationContext());
	}

	void bind(View vi, HashMap<String, String> map) {
		TextView name = (TextView) vi.findViewById(R.id.product_confirm_name);
		TextView quantity = (TextView) vi
				.findViewById(R.id.product_confirm_quantity);
		TextView qty = (TextView) vi.findViewById(R.id.product_confirm_qty);
		TextView price = (TextView) vi.findViewById(R.id.product_confirm_price);
		ImageView image = (ImageView) vi.findViewById(R.id.product_confirm_image);

		name.setText(map.get("ProductName"));
		quantity.setText(map.get("ProductMinQty") + " " + map.get("MinUnitTitle"));
		qty.setText(map.get("ProductQty"));
		price.setText(map.get("ProductTotalPrice"));
		imageLoader.DisplayImage(map.get("ProductImage"), image);
	}
}

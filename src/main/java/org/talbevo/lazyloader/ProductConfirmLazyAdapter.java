package org.talbevo.lazyloader;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;
import org.talbevo.freshclub.customizedItems.Language_Setting;

/**
 * Read-only cart lines of the order confirmation screen: image, name, unit, quantity and line
 * total. The list is the cart itself, so notifyDataSetChanged shows edits made elsewhere.
 */
public class ProductConfirmLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private Language_Setting myLangs;
	public ImageLoader imageLoader;

	public ProductConfirmLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLangs = new Language_Setting(activity.getApplicationContext());
		imageLoader = new ImageLoader(activity.getApplicationContext());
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
			vi = inflater.inflate(R.layout.product_confirm_list_row, parent, false);
		myLangs.setLangage((ViewGroup) vi);

		TextView name = (TextView) vi.findViewById(R.id.product_confirm_name);
		TextView quantity = (TextView) vi
				.findViewById(R.id.product_confirm_quantity);
		TextView qty = (TextView) vi.findViewById(R.id.product_confirm_qty);
		TextView price = (TextView) vi.findViewById(R.id.product_confirm_price);
		ImageView image = (ImageView) vi.findViewById(R.id.product_confirm_image);

		HashMap<String, String> map = data.get(position);
		name.setText(map.get("ProductName"));
		quantity.setText(map.get("ProductMinQty") + " " + map.get("MinUnitTitle"));
		qty.setText(map.get("ProductQty"));
		price.setText(map.get("ProductTotalPrice"));
		imageLoader.DisplayImage(map.get("ProductImage"), image);
		return vi;
	}
}

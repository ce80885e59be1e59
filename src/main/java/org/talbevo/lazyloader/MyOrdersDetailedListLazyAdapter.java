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
 * Read-only product lines of one order ("Products Info" tab): name, unit, quantity and price.
 */
public class MyOrdersDetailedListLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private Language_Setting myLangs;

	public MyOrdersDetailedListLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
			vi = inflater.inflate(R.layout.my_orders_detailed_list_row, parent, false);
		myLangs.setLangage((ViewGroup) vi);

		TextView name = (TextView) vi.findViewById(R.id.my_orders_detailed_row_name);
		TextView unit = (TextView) vi.findViewById(R.id.my_orders_detailed_row_unit);
		TextView qty = (TextView) vi.findViewById(R.id.my_orders_detailed_row_qty);
		TextView price = (TextView) vi
				.findViewById(R.id.my_orders_detailed_row_price);

		HashMap<String, String> map = data.get(position);
		name.setText(map.get("ProductName"));
		unit.setText(map.get("ProductQty") + " " + map.get("ProductUnitTitle"));
		qty.setText(map.get("Qty"));
		price.setText(map.get("Price"));
		return vi;
	}
}

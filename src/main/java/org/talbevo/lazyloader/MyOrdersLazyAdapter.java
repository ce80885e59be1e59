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
 * One row per order of StaticItems.myOrderListArr, in list order, status included, so a
 * notifyDataSetChanged after a cancel shows the new status. The rows take no clicks: MyOrders
 * opens an order on the ListView's long press.
 */
public class MyOrdersLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private Language_Setting myLangs;

	public MyOrdersLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
			vi = inflater.inflate(R.layout.my_orders_list_row, parent, false);
		myLangs.setLangage((ViewGroup) vi);

		TextView orderId = (TextView) vi.findViewById(R.id.my_orders_row_order_id);
		TextView orderDate = (TextView) vi
				.findViewById(R.id.my_orders_row_order_date);
		TextView shippedTo = (TextView) vi
				.findViewById(R.id.my_orders_row_shipped_to);
		TextView delivery = (TextView) vi.findViewById(R.id.my_orders_row_delivery);
		TextView noOfProducts = (TextView) vi
				.findViewById(R.id.my_orders_row_no_of_products);
		TextView orderCost = (TextView) vi
				.findViewById(R.id.my_orders_row_order_cost);
		TextView status = (TextView) vi.findViewById(R.id.my_orders_row_status);

		HashMap<String, String> map = data.get(position);
		orderId.setText(map.get("OrderId"));
		orderDate.setText(map.get("OrderDate"));
		shippedTo.setText(map.get("ShippedTo"));
		delivery.setText(map.get("DeliveryDate") + " " + map.get("DeliveryTime"));
		noOfProducts.setText(map.get("NoOfProducts"));
		orderCost.setText(map.get("OrderCost"));
		status.setText(map.get("OrderStatus"));
		return vi;
	}
}

package org.talbevo.lazyloader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;

/**
 * One row per order of StaticItems.myOrderListArr, in list order, status included, so a
 * notifyDataSetChanged after a cancel shows the new status. The rows take no clicks: MyOrders
 * opens an order on the ListView's long press.
 */
public class MyOrdersLazyAdapter extends MapListAdapter {

	public MyOrdersLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.my_orders_list_row);
	}

	void bind(View vi, HashMap<String, String> map) {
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

		orderId.setText(map.get("OrderId"));
		orderDate.setText(map.get("OrderDate"));
		shippedTo.setText(map.get("ShippedTo"));
		delivery.setText(map.get("DeliveryDate") + " " + map.get("DeliveryTime"));
		noOfProducts.setText(map.get("NoOfProducts"));
		orderCost.setText(map.get("OrderCost"));
		status.setText(map.get("OrderStatus"));
	}
}

/*
 * Shows one product line of an order per row. The unit column joins two values, while quantity and
 * price are copied as they are.
 */
package org.talbevo.lazyloader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;

/**
 * Read-only product lines of one order ("Products Info" tab): name, unit, quantity and price.
 */
public class MyOrdersDetailedListLazyAdapter extends MapListAdapter {

	public MyOrdersDetailedListLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.my_orders_detailed_list_row);
	}

	void bind(View vi, HashMap<String, String> map) {
		TextView name = (TextView) vi.findViewById(R.id.my_orders_detailed_row_name);
		TextView unit = (TextView) vi.findViewById(R.id.my_orders_detailed_row_unit);
		TextView qty = (TextView) vi.findViewById(R.id.my_orders_detailed_row_qty);
		TextView price = (TextView) vi
				.findViewById(R.id.my_orders_detailed_row_price);

		name.setText(map.get("ProductName"));
		// This is string concatenation, so ProductQty "500" and ProductUnitTitle "g" give "500 g",
		// and an absent key prints as "null".
		unit.setText(map.get("ProductQty") + " " + map.get("ProductUnitTitle"));
		// Qty is a separate key from ProductQty: ProductQty feeds the unit text above, and Qty
		// fills the quantity column.
		qty.setText(map.get("Qty"));
		price.setText(map.get("Price"));
	}
}

/*
 * Shows one status-history entry of an order per row. MapListAdapter handles row reuse and
 * language, and bind copies three text fields.
 */
package org.talbevo.lazyloader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;

/**
 * Read-only status history of one order ("Order History" tab): status, date and comments.
 */
public class MyOrdersDetailedHistoryListLazyAdapter extends MapListAdapter {

	public MyOrdersDetailedHistoryListLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		super(a, d, R.layout.my_orders_detailed_history_list_row);
	}

	void bind(View vi, HashMap<String, String> map) {
		TextView status = (TextView) vi
				.findViewById(R.id.my_orders_history_row_status);
		TextView date = (TextView) vi.findViewById(R.id.my_orders_history_row_date);
		TextView comments = (TextView) vi
				.findViewById(R.id.my_orders_history_row_comments);

		// Each field reads its own key, HistoryStatus, HistoryDate and HistoryComments, from the
		// row's map.
		status.setText(map.get("HistoryStatus"));
		date.setText(map.get("HistoryDate"));
		comments.setText(map.get("HistoryComments"));
	}
}

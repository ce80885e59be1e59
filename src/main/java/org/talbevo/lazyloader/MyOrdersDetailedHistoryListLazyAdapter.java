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
 * Read-only status history of one order ("Order History" tab): status, date and comments.
 */
public class MyOrdersDetailedHistoryListLazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private Language_Setting myLangs;

	public MyOrdersDetailedHistoryListLazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
			vi = inflater.inflate(R.layout.my_orders_detailed_history_list_row, parent, false);
		myLangs.setLangage((ViewGroup) vi);

		TextView status = (TextView) vi
				.findViewById(R.id.my_orders_history_row_status);
		TextView date = (TextView) vi.findViewById(R.id.my_orders_history_row_date);
		TextView comments = (TextView) vi
				.findViewById(R.id.my_orders_history_row_comments);

		HashMap<String, String> map = data.get(position);
		status.setText(map.get("HistoryStatus"));
		date.setText(map.get("HistoryDate"));
		comments.setText(map.get("HistoryComments"));
		return vi;
	}
}

/*
 * Lists the messages that GCMIntentService stored. On each resume it reads the whole
 * Notificationdb table into notificationList and binds it with a new SimpleAdapter. A tap passes
 * that row's id as the show_noti extra to DisplayNotification, the same extra the system
 * notification carries. notificationList feeds both the adapter and the click lookup, so a list
 * position is also an index into it.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.database.AnalysisDatabase;
import org.talbevo.freshclub.database.Notificationdb;

/**
 * Lists the stored push messages, newest first; a tap opens the message in DisplayNotification.
 */
public class NotificationListActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView lvNotifications;
	/**
	 * Shared by the adapter and onItemClick; both rely on the same order.
	 */
	ArrayList<HashMap<String, String>> notificationList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);
		lvNotifications = (ListView) findViewById(R.id.notification_list_view);
		// The empty view shows while the adapter has no rows, for example before any message has
		// been stored.
		lvNotifications.setEmptyView(findViewById(R.id.notification_list_empty));
		lvNotifications.setOnItemClickListener(this);
	}

	// Reloaded on every resume, so a message that arrived meanwhile shows at the top.
	private void loadNotifications() {
		AnalysisDatabase db = new AnalysisDatabase(getApplicationContext());
		db.createTable(Notificationdb.CREATE_TABLE);
		// Sorted on the id column, descending, not on the stored time text.
		ArrayList<ContentValues> rows = db.SelectData("Select * from " + Notificationdb.TABLE_NAME + " Order By " + Notificationdb.ID + " DESC");
		// Cleared first, so each resume replaces the rows instead of appending duplicates.
		notificationList.clear();
		for (ContentValues row : rows) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(Notificationdb.ID, row.getAsString(Notificationdb.ID));
			map.put(Notificationdb.MESSAGE, row.getAsString(Notificationdb.MESSAGE));
			map.put(Notificationdb.RECIEVED_TIME, row.getAsString(Notificationdb.RECIEVED_TIME));
			notificationList.add(map);
		}
		// The two keys map, in array order, to the row's message and time text views.
		lvNotifications.setAdapter(new SimpleAdapter(this, notificationList, R.layout.notification_list_row,
				new String[] { Notificationdb.MESSAGE, Notificationdb.RECIEVED_TIME },
				new int[] { R.id.notification_list_row_message, R.id.notification_list_row_time }));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(NotificationListActivity.this, DisplayNotification.class);
		// The id is the string read from the row, the same type GCMIntentService puts in this
		// extra.
		intent.putExtra("show_noti", notificationList.get(position).get(Notificationdb.ID));
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		loadNotifications();
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.notification_list_layout));
		super.onResume();
	}
}

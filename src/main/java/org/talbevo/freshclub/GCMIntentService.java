/*
 * Handles push-service callbacks. On registration it keeps the id in MyExtras.gcmId and posts it
 * to the app server through ServerUtilities. On a message it stores the text with a timestamp in
 * the Notificationdb table and raises a system notification for that row. It then passes the text
 * on to CommonUtilities.displayMessage. The inserted row id links the stored message, the
 * notification id, the PendingIntent request code and the show_noti extra that DisplayNotification
 * receives.
 */
package org.talbevo.freshclub;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.database.AnalysisDatabase;
import org.talbevo.freshclub.database.Notificationdb;

/**
 * Receives push messages: each one is stored in Notification_List, shown as a notification that
 * opens DisplayNotification, and broadcast to the open screens.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Channel id used on Android 8.0 and later. The platform allows creating a channel with this
	 * id again on every message.
	 */
	private static final String CHANNEL_ID = "freshclub_messages";

	public GCMIntentService() {
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Stored before the server post, so the id is kept even when ServerUtilities.register
		// fails and only logs.
		MyExtras.gcmId = registrationId;
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(CommonUtilities.TAG, "Device unregistered");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(CommonUtilities.TAG, "Received error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra(CommonUtilities.EXTRA_MESSAGE);
		// A message without the text extra is dropped: nothing is stored, shown or broadcast.
		if (message == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Notificationdb.MESSAGE, message);
		// Locale.US keeps ASCII digits whatever the device locale, and HH gives a 24-hour clock,
		// so an afternoon time is stored as 14:…, not 02:….
		values.put(Notificationdb.RECIEVED_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		AnalysisDatabase db = new AnalysisDatabase(context);
		db.createTable(Notificationdb.CREATE_TABLE);
		// The returned row id becomes the notification id, the request code and the show_noti
		// extra below.
		long id = db.insert(values, Notificationdb.TABLE_NAME);

		generateNotification(context, message, id);
		CommonUtilities.displayMessage(context, message);
	}

	private static void generateNotification(Context context, String message, long id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent show = new Intent(context, DisplayNotification.class);
		// Sent as a String; NotificationListActivity sends the same extra as a String too.
		show.putExtra("show_noti", String.valueOf(id));
		show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Using the row id as the request code gives each message its own PendingIntent. With one
		// fixed code, FLAG_UPDATE_CURRENT would overwrite the extra in earlier notifications, so
		// they would all open the latest message.
		PendingIntent pending = PendingIntent.getActivity(context, (int) id, show,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		// Notification channels exist only from Android 8.0, and a builder without a channel id is
		// the only choice below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(pending)
				.setAutoCancel(true);
		// A different id per message keeps earlier notifications visible; reusing an id would
		// replace that notification.
		manager.notify((int) id, builder.build());
	}
}

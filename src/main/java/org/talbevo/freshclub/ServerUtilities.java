package org.talbevo.freshclub;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the push server about this device's registration id. Runs on a background thread.
 */
public final class ServerUtilities {

	/**
	 * Posts regId to CommonUtilities.SERVER_URL once; only an HTTP 200 marks the device as
	 * registered on the server.
	 */
	static void register(Context context, String regId) {
		HttpURLConnection conn = null;
		try {
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(CommonUtilities.SERVER_URL).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			} else {
				Log.e(CommonUtilities.TAG, "Push server answered " + conn.getResponseCode());
			}
		} catch (Exception e) {
			Log.e(CommonUtilities.TAG, "Push server registration failed: " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

// Stand-in for the Facebook sign-in and publishing helper (not rebuilt): only the members DisplayAds and HomeActivity call.
package org.talbevo.freshclub.fb;

import android.app.Activity;
import android.content.Intent;

import org.talbevo.freshclub.fb.entities.Feed;

/**
 * Unlike the real helper, nothing reaches Facebook: login and logout succeed at once, and publish
 * stores the feed in lastPublished and reports a numbered post id.
 */
public class SimpleFacebook {

	private static SimpleFacebook mInstance;
	private static long mLastPostId = 0;
	/** The last feed published, as the wall would show it. */
	public static Feed lastPublished;

	private SimpleFacebook() {
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new SimpleFacebook();
		}
		return mInstance;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void login(OnLoginListener onLoginListener) {
		onLoginListener.onLogin();
	}

	public void publish(Feed feed, OnPublishListener onPublishListener) {
		lastPublished = feed;
		onPublishListener.onThinking();
		onPublishListener.onComplete("post_" + (++mLastPostId));
	}

	public void logout(OnLogoutListener onLogoutListener) {
		onLogoutListener.onLogout();
	}

	public interface OnLoginListener {
		void onFail(String reason);

		void onException(Throwable throwable);

		void onThinking();

		void onLogin();

		void onNotAcceptingPermissions();
	}

	public interface OnPublishListener {
		void onFail(String reason);

		void onException(Throwable throwable);

		void onThinking();

		void onComplete(String response);
	}

	public interface OnLogoutListener {
		void onFail(String reason);

		void onException(Throwable throwable);

		void onThinking();

		void onLogout();
	}
}

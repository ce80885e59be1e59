package org.talbevo.freshclub;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the stand-in service on this machine, the phone's part, then SplashScreen as
 * the launcher opens it; prints what the screen shows once its tasks are done. Run only on demand.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		TestSupport.phone();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		System.out.println("Service: " + TestSupport.service().url());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null) {
			System.out.println("SplashScreen shows: " + ((TextView) alert.findViewById(android.R.id.message)).getText());
		} else if (ShadowDialog.getLatestDialog() != null) {
			System.out.println("SplashScreen shows the language dialog");
		}
		System.out.println("SplashScreen finishing: " + splash.isFinishing());
		TestSupport.service().stop();
	}
}

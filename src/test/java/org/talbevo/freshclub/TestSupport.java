package org.talbevo.freshclub;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.StaticItems;

import shopservice.ShopService;

/** What the tests share: the stand-in service, the phone's part (named networks, the address setting), bounded waits. */
public final class TestSupport {

	private static ShopService service;

	private TestSupport() {
	}

	/** The stand-in service, started once per test class loader. */
	public static ShopService service() {
		if (service == null) {
			service = ShopService.start();
		}
		return service;
	}

	/**
	 * Does the phone's part: names its networks and points the app at the stand-in service. The
	 * session starts empty, in English, in the stand-in's city 1 and zone 9.
	 */
	public static void phone() {
		StaticItems.UserId = "";
		StaticItems.userHashMap.clear();
		StaticItems.productCartItems.clear();
		StaticItems.myProductListAdapter = null;
		StaticItems.CityId = "1";
		StaticItems.ZoneId = "9";
		Language_Setting.CURRENT_LANGUAGE = 0;
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		StaticItems.URL = service().url();
		context.getSharedPreferences("FreshClubLoginPrefs", Context.MODE_PRIVATE).edit().putString("URL", StaticItems.URL).commit();
	}

	/** Starts the app and returns its start screen once the expiry notice shows and the start's own tasks are done. */
	public static SplashScreen expiryNotice() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AtomicBoolean queued = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> queued.set(true)); // runs once the start's own tasks are done
		waitFor(queued::get);
		return splash;
	}

	/** The page of a product list's row that shows this variant, found by the AgentProductId beside its image. */
	public static ViewGroup variantPage(View root, String agentProductId) {
		View id = find(root, R.id.product_edt_paid, agentProductId);
		return id == null ? null : (ViewGroup) id.getParent();
	}

	/** The view with this id (any id when 0) and this text under root. */
	public static View find(View root, int id, String text) {
		if ((id == 0 || root.getId() == id) && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), id, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds or about 20 seconds have passed. */
	public static boolean waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}
}

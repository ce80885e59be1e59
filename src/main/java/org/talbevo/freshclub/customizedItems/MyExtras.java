/*
 * Static helpers shared across screens: reading ksoap2 list replies, checking connectivity,
 * showing language-aware alert dialogs and toasts, restyling views by
 * Language_Setting.CURRENT_LANGUAGE, vibrating, and decoding a server response. Decoding starts in
 * extractResponseAgainStart, which splits the response and stores its trailing key in the static
 * password. It then calls decryptMe, which wraps DecryptINI, a hex-pair XOR with three cycling
 * keys plus the password. The font helpers load both asset fonts again on every call instead of
 * caching them.
 */
package org.talbevo.freshclub.customizedItems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.Vector;

import org.ksoap2.serialization.SoapObject;
import org.talbevo.freshclub.R;

public class MyExtras {
	private Typeface gujaratiFont;
	private Typeface englishFont;

	private static Typeface gujaratiFontStat;
	private static Typeface englishFontStat;

	public static Vibrator vibe;

	/**
	 * Each extractResponseAgainStart call overwrites this, and every caller shares it.
	 */
	static String password = "1";

	public static String gcmId = "";

	/**
	 * A list reply as its rows: ksoap2 gives several rows as a Vector, a single row as the row
	 * itself and none as null. Any other reply fails the cast.
	 */
	@SuppressWarnings("unchecked")
	public static Vector<SoapObject> rows(Object reply) {
		return reply instanceof SoapObject ? new Vector<SoapObject>(Collections.singleton((SoapObject) reply))
				: reply == null ? new Vector<SoapObject>() : (Vector<SoapObject>) reply;
	}

	public static boolean isNetworkConnected(Context context) {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager conMngr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = conMngr.getAllNetworkInfo();
		// The result is true when any network whose type name is WIFI or MOBILE is connected.
		// Other type names are ignored, and an empty array gives false.
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * Language 1 shows guj in the Gujarati font at size 21; any other value shows eng in OpenSans
	 * at size 14.
	 */
	public static void showAlertDialog(Context context, String eng, String guj) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);
		dialog.setContentView(R.layout.custom_alert_warning_dialog);
		// The width is set after setContentView so the dialog spans the screen. Because the dialog
		// is not cancelable, only the OK button closes it.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		TextView tvTitle = (TextView) dialog
				.findViewById(R.id.custom_alert_message);
		Button btnOk = (Button) dialog
				.findViewById(R.id.custom_alert_warning_ok);

		if (Language_Setting.CURRENT_LANGUAGE == 1) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"Saumil_guj2.ttf");
			tvTitle.setTypeface(typeface);
			tvTitle.setTextSize(21);
			tvTitle.setText(guj);
			btnOk.setTypeface(typeface);
			btnOk.setTextSize(21);

		} else {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"OpenSans.ttf");
			tvTitle.setTypeface(typeface);
			tvTitle.setTextSize(14);
			tvTitle.setText(eng);
			btnOk.setTypeface(typeface);
			btnOk.setTextSize(14);
		}

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}

		});
		dialog.show();
	}

	public static String extractResponseAgainStart(String response,
			int passwordLen) {

		String DecodeString = null;

		try {
			// Example: the response "ABCD12-xyz" with passwordLen 2 gives s1 "ABCD12", password
			// "12" and cipher text "ABCD". A response with no "-" makes indexOf return -1, so
			// substring throws and the empty catch swallows the error.
			int index = response.indexOf("-");
			String s1 = response.substring(0, index);
			password = s1.substring(s1.length() - passwordLen, s1.length());
			s1 = s1.substring(0, s1.length() - passwordLen);
			String k1 = "K1_PLACEHOLDER", k2 = "K2_PLACEHOLDER", k3 = "K3_PLACEHOLDER";

			String tmp = decryptMe(s1, password, k1, k2, k3);

			Log.d("O/p", tmp);

		} catch (Exception e) {
		}
		return DecodeString;
	}

	/**
	 * Decodes Strg two hex digits at a time. Each byte is XORed with the current character of k1,
	 * k2, k3 and Password. Each of the four positions then advances and wraps to 0 at the end of
	 * its own key, so keys of different lengths cycle independently; for example, with a Password
	 * of length 3, j runs 0,1,2,0,1. The output holds one char for each pair that parsed.
	 */
	public static String DecryptINI(String Strg, String Password, String k1,
			String k2, String k3) {
		int i;
		String strg;
		String s = "";
		String test = "";
		try {
			s = "";
			int l1 = 0, l2 = 0, l3 = 0;
			int j = 0;
			for (i = 0; i < Strg.length(); i += 2) {
				// test records the start index of each pair so the outer catch can report how far
				// the loop got.
				test = test + i;
				// a failing pair is skipped without advancing the key positions
				try {
					// With an odd-length Strg, this substring throws on the last lone digit, so
					// that digit is dropped.
					String b = Strg.substring(i, i + 2);
					int a6 = Integer.parseInt(b, 16);
					int a5 = a6 ^ k1.charAt(l1);
					int a4 = a5 ^ k2.charAt(l2);
					int a3 = a4 ^ k3.charAt(l3);
					int a1 = Password.charAt(j);
					int a2 = a3 ^ a1;
					s += ((char) a2);
					j++;
					if (j > Password.length() - 1)
						j = 0;
					l1++;
					if (l1 > k1.length() - 1)
						l1 = 0;
					l2++;
					if (l2 > k2.length() - 1)
						l2 = 0;
					l3++;
					if (l3 > k3.length() - 1)
						l3 = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			strg = s;
			return strg;
		} catch (Exception e) {
			e.printStackTrace();
			// This is reached only when something outside the per-pair try fails. The exception
			// message plus the index trail is then returned in place of plaintext.
			s = e.getMessage() + " --- " + test;
		}
		return s;
	}// END of DecryptINI

	public static String decryptMe(String strg, String password, String k1,
			String k2, String k3) {
		String str = null;
		try {
			// If anything here throws, the exception's message is returned instead of decoded
			// text.
			str = DecryptINI(strg, password, k1, k2, k3);

			str = str.substring(0, str.length());
		} catch (Exception e) {
			e.printStackTrace();
			str = e.getMessage();
		}

		return str;
	}

	/**
	 * Styles this one view only, not its children, and reloads both fonts into the instance fields
	 * on every call. A TextView other than the Freshclub title or a TextViewPlus_logo gets the
	 * font, at size 14 for language 0 and 21 otherwise.
	 */
	public void setLangage(Context context, View v) {
		gujaratiFont = Typeface.createFromAsset(context.getAssets(),
				"Saumil_guj2.ttf");
		englishFont = Typeface.createFromAsset(context.getAssets(),
				"OpenSans.ttf");
		Typeface typeface;
		if (Language_Setting.CURRENT_LANGUAGE == 1)
			typeface = gujaratiFont;
		else
			typeface = englishFont;

		if (v instanceof TextView) {
			if (!((TextView) v).getText().toString()
					.equalsIgnoreCase("freshclub")
					&& !((TextView) v).getClass().toString()
							.equalsIgnoreCase("class org.talbevo.freshclub.customizedItems.TextViewPlus_logo")) {
				((TextView) v).setTypeface(typeface);

				if (Language_Setting.CURRENT_LANGUAGE == 0)
					((TextView) v).setTextSize(14);
				else
					((TextView) v).setTextSize(21);

			}

		} else if (v instanceof EditText) {
			((EditText) v).setTypeface(typeface);

			if (Language_Setting.CURRENT_LANGUAGE == 0)
				((EditText) v).setTextSize(14);
			else
				((EditText) v).setTextSize(21);

		} else if (v instanceof Button) {
			((Button) v).setTypeface(typeface);
			if (Language_Setting.CURRENT_LANGUAGE == 1)
				((Button) v).setTextSize(21);
			if (Language_Setting.CURRENT_LANGUAGE == 0)
				((Button) v).setTextSize(14);
			else
				((Button) v).setTextSize(21);
		}
	}
	
	/**
	 * The static recursive form reloads both fonts into the static fields on every call, including
	 * each call for a nested container. It then restyles the children by the same TextView rule
	 * and descends into the same five container types.
	 */
	public static void setLangageStat(Context context, ViewGroup root) {
		gujaratiFontStat = Typeface.createFromAsset(context.getAssets(),
				"Saumil_guj2.ttf");
		englishFontStat = Typeface.createFromAsset(context.getAssets(),
				"OpenSans.ttf");
		Typeface typeface;
		if (Language_Setting.CURRENT_LANGUAGE == 1)
			typeface = gujaratiFontStat;
		else
			typeface = englishFontStat;

		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);

			if (v instanceof TextView) {
				if (!((TextView) v).getText().toString()
						.equalsIgnoreCase("freshclub")
						&& !((TextView) v).getClass().toString()
								.equalsIgnoreCase("class org.talbevo.freshclub.customizedItems.TextViewPlus_logo")) {
					((TextView) v).setTypeface(typeface);

					if (Language_Setting.CURRENT_LANGUAGE == 0)
						((TextView) v).setTextSize(14);
					else
						((TextView) v).setTextSize(21);

				}

			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(typeface);

				if (Language_Setting.CURRENT_LANGUAGE == 0)
					((EditText) v).setTextSize(14);
				else
					((EditText) v).setTextSize(21);

			} else if (v instanceof Button) {
				((Button) v).setTypeface(typeface);
				if (Language_Setting.CURRENT_LANGUAGE == 1)
					((Button) v).setTextSize(21);
				else
					((Button) v).setTextSize(14);
			}

			if (v instanceof LinearLayout) {
				
				setLangageStat(context, (ViewGroup) v);

			} else if (v instanceof RelativeLayout) {
				setLangageStat(context, (ViewGroup) v);
			} else if (v instanceof TableLayout) {
				
				setLangageStat(context, (ViewGroup) v);
			}else if (v instanceof TableRow) {
				setLangageStat(context, (ViewGroup) v);
			} else if (v instanceof ScrollView) {
				setLangageStat(context, (ViewGroup) v);
			}
		}
	}

	public static void showToastMessage(Context context, String eng, String guj) {
		// context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) ((Activity) context).findViewById(R.id.customToast));
		TextView text = (TextView) layout.findViewById(R.id.custom_toast_txt);
		// Language 1 shows guj in the Gujarati font at size 21; any other value shows eng in
		// OpenSans at size 14.
		if (Language_Setting.CURRENT_LANGUAGE == 1) {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"Saumil_guj2.ttf");
			text.setTypeface(typeface);
			text.setTextSize(21);
			text.setText(guj);

		} else {
			Typeface typeface = Typeface.createFromAsset(context.getAssets(),
					"OpenSans.ttf");
			text.setTypeface(typeface);
			text.setTextSize(14);
			text.setText(eng);
		}

		final Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

		// Handler binds to the calling thread's Looper, so this must run on a thread that has one.
		// The toast is cancelled after 1000 ms, sooner than LENGTH_LONG would end it.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				toast.cancel();
			}
		}, 1000);
	}

	public static void makeVirbrat(Context context) {
		// Keeps the Vibrator in the static vibe and vibrates for StaticItems.vibVal milliseconds.
		vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(StaticItems.vibVal);
	}
}

/*
 * Hosts a settings screen of seven buttons that all go through the activity's single onClick,
 * which tells them apart by reference and calls MyExtras.makeVirbrat before acting. Most buttons
 * open another activity, but change-password first needs a non-empty StaticItems.UserId. Share and
 * rate both hand off to AppRater with different codes. The language button builds a dialog whose
 * two buttons store 0 or 1 under "Language" in the FreshClubAppLang preferences, and it calls
 * alertShow only when that value differs from Language_Setting.CURRENT_LANGUAGE. The options menu
 * reads the same StaticItems.UserId to offer sign-in or sign-out, and sign-out empties that shared
 * login state.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.talbevo.freshclub.customizedItems.AppRater;
import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.freshclub.database.AnalysisDatabase;
import org.talbevo.freshclub.database.UserTabledb;

public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * Holds the menu passed to onCreateOptionsMenu.
	 */
	Menu menu;
	/**
	 * Buttons
	 */
	Button btnShare, btnRate, btnChngLang, btnChangePass, btnSpecialOffers,
			btnContactus, btnAboutUs;
	/**
	 * Constant String
	 */
	String PREFS_NAME_LNG = "FreshClubAppLang";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		initControls();
	}

	/**
	 * Looks up each button in R.layout.settings and registers the activity as its listener. It
	 * must run after setContentView in onCreate, or findViewById returns null and the
	 * setOnClickListener calls throw.
	 */
	private void initControls() {
		btnChangePass = (Button) findViewById(R.id.settings_change_password);
		btnChangePass.setOnClickListener(this);
		btnSpecialOffers = (Button) findViewById(R.id.settings_offers);
		btnSpecialOffers.setOnClickListener(this);
		btnContactus = (Button) findViewById(R.id.settings_contact_us);
		btnContactus.setOnClickListener(this);
		btnAboutUs = (Button) findViewById(R.id.settings_about_us);
		btnAboutUs.setOnClickListener(this);
		btnShare = (Button) findViewById(R.id.settings_share_app);
		btnShare.setOnClickListener(this);
		btnRate = (Button) findViewById(R.id.settings_rate_app);
		btnRate.setOnClickListener(this);
		btnChngLang = (Button) findViewById(R.id.settings_change_language);
		btnChngLang.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in initControls, so a view not
		// among them falls through every branch and nothing happens.
		if (v == btnChangePass) {
			MyExtras.makeVirbrat(this);
			// An empty UserId means nobody is logged in. clearUserData and the wallet screen's
			// failure path reset it to "" the same way, so in that state the user gets a toast
			// instead of ChangePassword.
			if (StaticItems.UserId.toString().length() == 0) {
				MyExtras
						.showToastMessage(
								this,
								getResources().getString(R.string.please_login_first)
										.toString(),
								getResources().getString(
										R.string.please_login_first_guj)
										.toString());
			} else {
				Intent intent = new Intent(getApplicationContext(),
						ChangePassword.class);
				startActivity(intent);
			}
		} else if (v == btnSpecialOffers) {
			MyExtras.makeVirbrat(this);
			Intent intent = new Intent(getApplicationContext(),
					SpecialOffers.class);
			startActivity(intent);
		} else if (v == btnContactus) {
			MyExtras.makeVirbrat(this);
			Intent intent = new Intent(getApplicationContext(), ContactUs.class);
			startActivity(intent);
		} else if (v == btnAboutUs) {
			MyExtras.makeVirbrat(this);
			Intent intent = new Intent(getApplicationContext(), AboutUs.class);
			startActivity(intent);
		} else if (v == btnShare) {
			MyExtras.makeVirbrat(this);
			// Share and rate use the same AppRater entry point and differ only in the last
			// argument: 2 here, 1 for rate.
			AppRater.app_launched(this, true, 2);
		} else if (v == btnRate) {
			MyExtras.makeVirbrat(this);
			AppRater.app_launched(this, true, 1);
		} else if (v == btnChngLang) {
			MyExtras.makeVirbrat(this);
			// Both typefaces are loaded from assets on every press. All dialog text uses OpenSans
			// except the Gujarati button.
			Typeface engTypeface = Typeface.createFromAsset(getAssets(),
					"OpenSans.ttf");
			Typeface gujTypeface = Typeface.createFromAsset(getAssets(),
					"Saumil_guj2.ttf");

			final Dialog dialog = new Dialog(this);
			// The title feature has to be requested before setContentView, or the platform throws.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();

			wlp.gravity = Gravity.CENTER;
			window.setAttributes(wlp);
			dialog.setContentView(R.layout.choose_language);

			// The layout is set after setContentView so the dialog spans the full width. The
			// transparent background leaves only the layout's own backgrounds visible.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// set controls
			TextView tvHeader = (TextView) dialog
					.findViewById(R.id.choose_dialog_txt_header);
			tvHeader.setTypeface(engTypeface);
			TextView tvChoose = (TextView) dialog
					.findViewById(R.id.choose_dialog_txt_sel_lang);
			tvChoose.setTypeface(engTypeface);

			Button btEnglish = (Button) dialog
					.findViewById(R.id.choose_lng_eng);
			btEnglish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyExtras.makeVirbrat(SettingsActivity.this);
					try {
						SharedPreferences settings = getSharedPreferences(
								PREFS_NAME_LNG, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();

						// The choice is staged here and saved by commit below, whether or not the
						// language changed. Example: with CURRENT_LANGUAGE 1, pressing English
						// gives 0 != 1, so alertShow runs; with CURRENT_LANGUAGE 0, the no-change
						// toast shows instead.
						editor.putInt("Language", 0);
						if (Language_Setting.CURRENT_LANGUAGE != 0) {
							alertShow();
						} else {
							MyExtras.showToastMessage(
									SettingsActivity.this,
									getResources().getString(
											R.string.no_change_in_language)
											.toString(),
									getResources()
											.getString(
													R.string.no_change_in_language_guj)
											.toString());
						}
						// If anything throws before this line, the choice is not saved and the
						// exception is only logged. The dialog is still dismissed below.
						editor.commit();
					} catch (Exception e) {
						Log.e("Language Error", e.toString());
					}
					dialog.dismiss();
				}
			});

			btEnglish.setTypeface(engTypeface);
			Button btGujarati = (Button) dialog
					.findViewById(R.id.choose_lng_guj);
			btGujarati.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyExtras.makeVirbrat(SettingsActivity.this);
					try {
						SharedPreferences settings = getSharedPreferences(
								PREFS_NAME_LNG, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Mirrors the English handler with value 1. The two stored codes must
						// match the values Language_Setting.CURRENT_LANGUAGE is compared against.
						editor.putInt("Language", 1);
						if (Language_Setting.CURRENT_LANGUAGE != 1) {
							alertShow();
						} else {
							MyExtras.showToastMessage(
									SettingsActivity.this,
									getResources().getString(
											R.string.no_change_in_language)
											.toString(),
									getResources()
											.getString(
													R.string.no_change_in_language_guj)
											.toString());
						}
						editor.commit();
					} catch (Exception e) {
						Log.e("Language Error", e.toString());
					}
					dialog.dismiss();
				}
			});

			btGujarati.setTypeface(gujTypeface);
			dialog.show();

		}
	}

	/**
	 * Both branches only call makeVirbrat. alertShow registers this listener for its positive
	 * button alone, so from the code here only that case is reached.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				MyExtras.makeVirbrat(SettingsActivity.this);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				MyExtras.makeVirbrat(SettingsActivity.this);
				break;
			}
		}
	};

	/**
	 * Only informs the user. The value saved in FreshClubAppLang is not applied to the current
	 * screen here.
	 */
	public void alertShow() {
		new AlertDialog.Builder(this)
				.setMessage(
						"Language Changed, It will be available when you reopen Freshclub Application")

				.setPositiveButton("Ok", dialogClickListener).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater menuInflater = getMenuInflater();
		// The menu resource lives under R.layout and supplies the sign_in_menu_signin_signout item
		// that the two menu callbacks below look up.
		menuInflater.inflate(R.layout.sign_in_menu, menu);

		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean onOptionsItemSelected;
		// Handle presses on the action bar items
		switch (item.getItemId()) {

		case R.id.sign_in_menu_signin_signout:

			// When nobody is logged in, this opens LoginActivity with from=Home. When someone is
			// logged in, it signs out locally by clearing StaticItems and showing a toast, with no
			// network request.
			if (StaticItems.UserId.toString().length() == 0) {
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				intent.putExtra("from", "Home");
				startActivity(intent);
			} else {
				clearUserData();
				MyExtras.showToastMessage(this, getResources().getString(
						R.string.logout_success).toString(), getResources()
						.getString(R.string.logout_success_guj).toString());
			}
			onOptionsItemSelected = true;
			break;

		default:
			onOptionsItemSelected = super.onOptionsItemSelected(item);
			break;
		}

		return onOptionsItemSelected;
	}

	/**
	 * Method name : clearUserData
	 * 
	 * Descrption : this method clears the logged in user's data
	 * 
	 * return : void
	 */
	private void clearUserData() {
		// Resets the shared login state that every UserId check in these screens reads.
		// userHashMap is cleared in place, not replaced. The stored user is deleted as Home's
		// logout does, so the next start does not log in again.
		StaticItems.UserId = "";
		StaticItems.userHashMap.clear();
		new AnalysisDatabase(this).createTable(UserTabledb.DELETE_DATA_TABLE);
	}

	// show sign in or sign out title depending on login state
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Runs each time the menu is about to show, so the title always follows the current
		// UserId, including right after a sign-out from onOptionsItemSelected. Returning true lets
		// the menu display.
		MenuItem signInItem = menu.findItem(R.id.sign_in_menu_signin_signout);

		if (StaticItems.UserId.toString().length() != 0) {
			signInItem.setTitle("Sign Out");
		} else {
			signInItem.setTitle("Sign In");
		}

		return true;
	}

	@Override
	protected void onResume() {
		// Passes the settings_layout root to Language_Setting.setLangage on every resume. That
		// includes coming back from the screens this activity opens.
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.settings_layout));
		super.onResume();
	}

}

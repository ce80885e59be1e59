/*
 * Shows the signed-in customer's name, e-mail, telephone and a three-line postal address. All
 * values are read from StaticItems.userHashMap once, in onCreate, and are not refreshed on resume.
 * A missing key shows as empty text in the e-mail and telephone fields, but as the word null
 * inside the concatenated name and address.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.StaticItems;

/**
 * Shows the signed-in customer's details as the login left them in StaticItems.userHashMap.
 */
public class MyAccount extends Activity {

	TextView tvName, tvEmail, tvTelephone, tvAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		initControls();
	}

	private void initControls() {
		tvName = (TextView) findViewById(R.id.my_account_name);
		tvEmail = (TextView) findViewById(R.id.my_account_email);
		tvTelephone = (TextView) findViewById(R.id.my_account_telephone);
		tvAddress = (TextView) findViewById(R.id.my_account_address);

		// String concatenation turns a missing name part into null; for example, a missing last
		// name shows the first name followed by " null".
		tvName.setText(StaticItems.userHashMap.get(StaticItems.KEY_USER_USERFIRSTNAME) + " " + StaticItems.userHashMap.get(StaticItems.KEY_USER_USERLASTNAME));
		tvEmail.setText(StaticItems.userHashMap.get(StaticItems.KEY_USER_EMAIL));
		tvTelephone.setText(StaticItems.userHashMap.get(StaticItems.KEY_USER_TELEPHONE));
		// Line one is the street, line two "city, postcode", line three "state, country".
		tvAddress.setText(StaticItems.userHashMap.get(StaticItems.KEY_USER_STREET_ADDRESS) + "\n"
				+ StaticItems.userHashMap.get(StaticItems.KEY_USER_CITY) + ", " + StaticItems.userHashMap.get(StaticItems.KEY_USER_POSTCODE) + "\n"
				+ StaticItems.userHashMap.get(StaticItems.KEY_USER_STATE) + ", " + StaticItems.userHashMap.get(StaticItems.KEY_USER_COUNTRY));
	}

	@Override
	protected void onResume() {
		// Called after initControls has filled the views in onCreate.
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.my_account_layout));
		super.onResume();
	}
}

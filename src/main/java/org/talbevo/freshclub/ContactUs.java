/*
 * Shows the contact_us layout and, on every resume, passes its root view to
 * Language_Setting.setLangage before the base resume runs.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import org.talbevo.freshclub.customizedItems.Language_Setting;

/**
 * The shop's contact details; the layout takes them from string resources.
 */
public class ContactUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);
	}

	@Override
	protected void onResume() {
		// The cast needs contact_us_layout to be a ViewGroup in this layout, because findViewById
		// is looked up by id at each resume.
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.contact_us_layout));
		super.onResume();
	}
}

/*
 * Shows the static list StaticItems.referralScreenImages in a swipeable ViewPager through
 * FullScreenImageAdapter. Tapping the refer button calls MyExtras.makeVirbrat and then starts
 * ReferralActivity. The list is handed to the adapter once, in onCreate, and this screen never
 * refreshes the adapter afterwards.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.StaticItems;
import org.talbevo.lazyloader.FullScreenImageAdapter;

/**
 * Pages through the referral images HomeActivity downloaded; the button opens the referral screen.
 */
public class FullScreenViewActivity extends Activity implements View.OnClickListener {

	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	Button btnRefer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_view);

		viewPager = (ViewPager) findViewById(R.id.full_screen_view_pager);
		// The adapter gets the static list as it stands when the screen is created.
		adapter = new FullScreenImageAdapter(FullScreenViewActivity.this, StaticItems.referralScreenImages);
		viewPager.setAdapter(adapter);

		btnRefer = (Button) findViewById(R.id.full_screen_view_refer);
		btnRefer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares by identity with the button found in onCreate, so any other view passed here is
		// ignored.
		if (v == btnRefer) {
			MyExtras.makeVirbrat(this);
			Intent intent = new Intent(FullScreenViewActivity.this, ReferralActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		// Runs on each resume, after the pager and button already exist.
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.full_screen_view_layout));
		super.onResume();
	}
}

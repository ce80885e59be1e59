/*
 * Lets the user pick one of fifteen delivery slots, shown as five days with three slots each, from
 * the shared list StaticItems.DateTimeMapArr, then opens ConfirmtPayment. initControlls fills the
 * buttons from list entries 0 to 14 in order and each day heading from that day's first entry.
 * onClick maps the checked button back to the same index and copies that entry's fields into
 * static StaticItems fields, where later screens can read them. The list must already hold at
 * least fifteen maps with the keys read here before the screen is created.
 */
package org.talbevo.freshclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.StaticItems;

/**
 * Single screen whose only wired click target is the confirm button; language is reapplied in
 * onResume.
 */
public class DateTimeSlot extends Activity implements OnClickListener {
	RadioGroup rdTimeSlotGroup;
	/**
	 * Button rbDayD_S shows entry 3*(D-1)+(S-1) of DateTimeMapArr; for example, rbDay4_2 shows
	 * entry 10 and rbDay5_3 shows entry 14.
	 */
	RadioButton rbDay1_1, rbDay1_2, rbDay1_3, rbDay2_1, rbDay2_2, rbDay2_3;
	RadioButton rbDay3_1, rbDay3_2, rbDay3_3, rbDay4_1, rbDay4_2, rbDay4_3;
	RadioButton rbDay5_1, rbDay5_2, rbDay5_3;

	TextView tvDay1, tvDay2, tvDay3, tvDay4, tvDay5;
	Button btnGoConfirm;
	RadioButton[] rdBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_date_time);
		initControlls();
	}

	/**
	 * Reads entries by fixed index, so a list shorter than fifteen throws
	 * IndexOutOfBoundsException, and a missing IsActive or DateTimeHeader value throws
	 * NullPointerException at toString.
	 */
	private void initControlls() {
		rdTimeSlotGroup = (RadioGroup) findViewById(R.id.choose_dt_time_radiogroup);
		
		rbDay1_1 = (RadioButton) findViewById(R.id.choose_dt_time_day1_1);
		rbDay1_2 = (RadioButton) findViewById(R.id.choose_dt_time_day1_2);
		rbDay1_3 = (RadioButton) findViewById(R.id.choose_dt_time_day1_3);
		rbDay1_1.setText(StaticItems.DateTimeMapArr.get(0).get("DateTime"));
		rbDay1_2.setText(StaticItems.DateTimeMapArr.get(1).get("DateTime"));
		rbDay1_3.setText(StaticItems.DateTimeMapArr.get(2).get("DateTime"));
		// An entry whose IsActive is "0" (compared ignoring case) has its button disabled so it
		// cannot be checked; this check is made for entries 0 to 2.
		if (StaticItems.DateTimeMapArr.get(0).get("IsActive").toString().equalsIgnoreCase("0")) {
			rbDay1_1.setEnabled(false);
		}
		if (StaticItems.DateTimeMapArr.get(1).get("IsActive").toString().equalsIgnoreCase("0")) {
			rbDay1_2.setEnabled(false);
		}
		if (StaticItems.DateTimeMapArr.get(2).get("IsActive").toString().equalsIgnoreCase("0")) {
			rbDay1_3.setEnabled(false);
		}
		 tvDay1 = (TextView) findViewById(R.id.choose_dt_time_day1);
		 // Each day heading comes only from the first entry of its three (0, 3, 6, 9, 12), so the
		 // header values of the other two entries are not shown.
		 tvDay1.setText(StaticItems.DateTimeMapArr.get(0).get("DateTimeHeader")
		 .toString());
		rbDay2_1 = (RadioButton) findViewById(R.id.choose_dt_time_day2_1);
		rbDay2_2 = (RadioButton) findViewById(R.id.choose_dt_time_day2_2);
		rbDay2_3 = (RadioButton) findViewById(R.id.choose_dt_time_day2_3);
		rbDay2_1.setText(StaticItems.DateTimeMapArr.get(3).get("DateTime"));
		rbDay2_2.setText(StaticItems.DateTimeMapArr.get(4).get("DateTime"));
		rbDay2_3.setText(StaticItems.DateTimeMapArr.get(5).get("DateTime"));
		
		 tvDay2 = (TextView) findViewById(R.id.choose_dt_time_day2);
	     tvDay2.setText(StaticItems.DateTimeMapArr.get(3).get("DateTimeHeader")
	     .toString());
		
		rbDay3_1 = (RadioButton) findViewById(R.id.choose_dt_time_day3_1);
		rbDay3_2 = (RadioButton) findViewById(R.id.choose_dt_time_day3_2);
		rbDay3_3 = (RadioButton) findViewById(R.id.choose_dt_time_day3_3);
		rbDay3_1.setText(StaticItems.DateTimeMapArr.get(6).get("DateTime"));
		rbDay3_2.setText(StaticItems.DateTimeMapArr.get(7).get("DateTime"));
		rbDay3_3.setText(StaticItems.DateTimeMapArr.get(8).get("DateTime"));
		
		  tvDay3 = (TextView) findViewById(R.id.choose_dt_time_day3);
		  tvDay3.setText(StaticItems.DateTimeMapArr.get(6).get("DateTimeHeader")
		  .toString());
		  
		rbDay4_1 = (RadioButton) findViewById(R.id.choose_dt_time_day4_1);
		rbDay4_2 = (RadioButton) findViewById(R.id.choose_dt_time_day4_2);
		rbDay4_3 = (RadioButton) findViewById(R.id.choose_dt_time_day4_3);
		rbDay4_1.setText(StaticItems.DateTimeMapArr.get(9).get("DateTime"));
		rbDay4_2.setText(StaticItems.DateTimeMapArr.get(10).get("DateTime"));
		rbDay4_3.setText(StaticItems.DateTimeMapArr.get(11).get("DateTime"));
		
		 tvDay4 = (TextView) findViewById(R.id.choose_dt_time_day4);
		 tvDay4.setText(StaticItems.DateTimeMapArr.get(9).get("DateTimeHeader")
		 .toString());
		
		rbDay5_1 = (RadioButton) findViewById(R.id.choose_dt_time_day5_1);
		rbDay5_2 = (RadioButton) findViewById(R.id.choose_dt_time_day5_2);
		rbDay5_3 = (RadioButton) findViewById(R.id.choose_dt_time_day5_3);
		rbDay5_1.setText(StaticItems.DateTimeMapArr.get(12).get("DateTime"));
		rbDay5_2.setText(StaticItems.DateTimeMapArr.get(13).get("DateTime"));
		rbDay5_3.setText(StaticItems.DateTimeMapArr.get(14).get("DateTime"));
		
		 tvDay5 = (TextView) findViewById(R.id.choose_dt_time_day5);
		 tvDay5.setText(StaticItems.DateTimeMapArr.get(12).get("DateTimeHeader")
		 .toString());
		btnGoConfirm = (Button) findViewById(R.id.choolse_dttime_go);
		btnGoConfirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == btnGoConfirm) {
			// rdPos stays -1 when nothing is checked, because the group then reports -1, or when
			// the checked id is none of the fifteen; either case leads to the toast below.
			int rdPos = -1, radioId = -1;
			radioId = rdTimeSlotGroup.getCheckedRadioButtonId();
			// map the checked slot to its index in DateTimeMapArr
			if (rdTimeSlotGroup.getCheckedRadioButtonId() != -1) {
				// Same layout as the setText calls in initControlls; for example, day3_2 gives 7.
				// If a button is added or reordered, both places must change together.
				if (radioId == R.id.choose_dt_time_day1_1) {
					rdPos = 0;
				} else if (radioId == R.id.choose_dt_time_day1_2) {
					rdPos = 1;
				} else if (radioId == R.id.choose_dt_time_day1_3) {
					rdPos = 2;
				} else if (radioId == R.id.choose_dt_time_day2_1) {
					rdPos = 3;
				} else if (radioId == R.id.choose_dt_time_day2_2) {
					rdPos = 4;
				} else if (radioId == R.id.choose_dt_time_day2_3) {
					rdPos = 5;
				} else if (radioId == R.id.choose_dt_time_day3_1) {
					rdPos = 6;
				} else if (radioId == R.id.choose_dt_time_day3_2) {
					rdPos = 7;
				} else if (radioId == R.id.choose_dt_time_day3_3) {
					rdPos = 8;
				} else if (radioId == R.id.choose_dt_time_day4_1) {
					rdPos = 9;
				} else if (radioId == R.id.choose_dt_time_day4_2) {
					rdPos = 10;
				} else if (radioId == R.id.choose_dt_time_day4_3) {
					rdPos = 11;
				} else if (radioId == R.id.choose_dt_time_day5_1) {
					rdPos = 12;
				} else if (radioId == R.id.choose_dt_time_day5_2) {
					rdPos = 13;
				} else if (radioId == R.id.choose_dt_time_day5_3) {
					rdPos = 14;
				}
			}
			if (rdPos != -1) {
				// Date, DateTime and Time are read with toString, so a selected entry lacking any
				// of them throws before the next screen starts.
				StaticItems.DateTime = StaticItems.DateTimeMapArr.get(rdPos)
						.get("Date").toString();
				
				StaticItems.DispDateTime = StaticItems.DateTimeMapArr.get(rdPos)
						.get("DateTime").toString();
				StaticItems.TimeId = StaticItems.DateTimeMapArr.get(rdPos)
						.get("DateTime").toString();
				StaticItems.TimeRange = StaticItems.DateTimeMapArr.get(rdPos)
				.get("Time").toString();
				// The static fields above must be set before this start, since nothing is put in
				// the Intent.
				Intent intent = new Intent(this, ConfirmtPayment.class);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Select Order Date Time", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so the language setting is reapplied to the
		// whole layout each time.
		super.onResume();
		Language_Setting lSetting = new Language_Setting(
				getApplicationContext());
		lSetting.setLangage((ViewGroup) findViewById(R.id.choose_dt_layout));
	}

}

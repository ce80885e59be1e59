/*
 * Builds a checkable contact list from the contacts provider. On Android 6.0 and later it asks for
 * READ_CONTACTS before the first query. Each row is a map holding a name, a number or address, and
 * an IS_CHECKED flag kept as the string "true" or "false". A tap flips that flag, and the adapter
 * redraws every row from the maps. Any fetch value other than email, including none, follows the
 * mobile-number path in both loadContacts and onClick.
 */
package org.talbevo.freshclub;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.customizedItems.Language_Setting;
import org.talbevo.freshclub.customizedItems.MyExtras;
import org.talbevo.freshclub.customizedItems.PhoneBookList;
import org.talbevo.freshclub.customizedItems.StaticItems;

/**
 * Picks contacts from the phone book. With the extra fetch="email" it lists e-mail addresses and
 * returns the checked ones in "result", joined by ';'. With fetch="mobile" it lists mobile numbers
 * and opens the SMS app to the checked ones with the referral text.
 */
public class PhoneBookListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The request code that onRequestPermissionsResult compares against.
	 */
	private static final int READ_CONTACTS_REQUEST = 1;

	/**
	 * Stays empty when no extra is given, which selects the mobile-number branch.
	 */
	String fetch = "";
	ListView lvContacts;
	Button btnDone;
	/**
	 * One map per provider row, so a contact with two mobile numbers gives two rows.
	 */
	ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
	PhoneBookAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_book_list);
		if (getIntent().getStringExtra("fetch") != null) {
			fetch = getIntent().getStringExtra("fetch");
		}
		lvContacts = (ListView) findViewById(R.id.phone_book_list_view);
		adapter = new PhoneBookAdapter();
		// The adapter is set while contactList is still empty; loadContacts fills the list and
		// then notifies the adapter.
		lvContacts.setAdapter(adapter);
		lvContacts.setOnItemClickListener(this);
		btnDone = (Button) findViewById(R.id.phone_book_list_done);
		btnDone.setOnClickListener(this);

		// Below Android 6.0 the permission is granted at install, so the query runs at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, READ_CONTACTS_REQUEST);
		} else {
			loadContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial leaves the list empty, and nothing asks again while the screen is open.
		if (requestCode == READ_CONTACTS_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	private void loadContacts() {
		Cursor cursor;
		String numberColumn;
		// equalsIgnoreCase means "Email" or "EMAIL" also choose the e-mail branch.
		if (fetch.equalsIgnoreCase("email")) {
			numberColumn = ContactsContract.CommonDataKinds.Email.ADDRESS;
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, numberColumn },
					null, null, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " ASC");
		} else {
			numberColumn = ContactsContract.CommonDataKinds.Phone.NUMBER;
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, numberColumn },
					ContactsContract.CommonDataKinds.Phone.TYPE + "=?",
					new String[] { String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) },
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		}
		contactList.clear();
		// If query returns null, the list stays empty, but the adapter is still notified.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Column 0 is the display name because it comes first in the projection; the
				// number column is looked up by name.
				map.put(PhoneBookList.NAME, cursor.getString(0));
				map.put(PhoneBookList.NUMBER, cursor.getString(cursor.getColumnIndex(numberColumn)));
				// Every row starts unchecked after each load, so a reload clears earlier picks.
				map.put(PhoneBookList.IS_CHECKED, "false");
				contactList.add(map);
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> map = contactList.get(position);
		// Flips the string flag, for example "false" to "true"; the CheckBox changes only when
		// getView redraws from this flag.
		map.put(PhoneBookList.IS_CHECKED, map.get(PhoneBookList.IS_CHECKED).equals("true") ? "false" : "true");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == btnDone) {
			MyExtras.makeVirbrat(this);
			StringBuilder sb = new StringBuilder();
			// Walks the rows in display order, so checked values join in name order; two checked
			// rows give "a;b".
			for (HashMap<String, String> map : contactList) {
				if (map.get(PhoneBookList.IS_CHECKED).equals("true")) {
					if (sb.length() > 0) {
						sb.append(";");
					}
					sb.append(map.get(PhoneBookList.NUMBER));
				}
			}
			// With nothing checked, a toast appears and the screen stays open.
			if (sb.length() == 0) {
				MyExtras.showToastMessage(this, getResources().getString(R.string.phone_book_select_contact).toString(), getResources().getString(R.string.phone_book_select_contact_guj).toString());
			} else if (fetch.equalsIgnoreCase("email")) {
				Intent returnIntent = new Intent();
				// The joined addresses return under "result" to whichever screen started this one
				// for a result.
				returnIntent.putExtra("result", sb.toString());
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				// The joined numbers form the recipient part of the smsto URI, and sms_body
				// carries the referral text.
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", sb.toString(), null));
				sms.putExtra("sms_body", StaticItems.referrer_share_content);
				startActivity(sms);
				finish();
			}
		}
	}

	/**
	 * Reads contactList directly, so every change to that list needs notifyDataSetChanged.
	 */
	class PhoneBookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever loadContacts reloads the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Inflates only when no recycled row is given; all three views are always rebound, so
			// a recycled row never keeps an old check state.
			if (vi == null) {
				vi = LayoutInflater.from(PhoneBookListActivity.this).inflate(R.layout.phone_book_list_row, parent, false);
			}
			HashMap<String, String> map = contactList.get(position);
			((TextView) vi.findViewById(R.id.phone_book_row_name)).setText(map.get(PhoneBookList.NAME));
			((TextView) vi.findViewById(R.id.phone_book_row_number)).setText(map.get(PhoneBookList.NUMBER));
			((CheckBox) vi.findViewById(R.id.phone_book_row_check)).setChecked(map.get(PhoneBookList.IS_CHECKED).equals("true"));
			return vi;
		}
	}

	@Override
	protected void onResume() {
		new Language_Setting(getApplicationContext()).setLangage((ViewGroup) findViewById(R.id.phone_book_list_layout));
		super.onResume();
	}
}

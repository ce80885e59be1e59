package org.talbevo.freshclub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's one SQLite database. The tables are made by the callers' own statements (SplashScreen,
 * LoginActivity), so opening the file creates nothing.
 */
public class AnalysisDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "FreshClub.db";
	private static final int DATABASE_VERSION = 1;

	public AnalysisDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Runs one statement that returns no rows (CREATE, ALTER, INSERT ... SELECT, DELETE, DROP). A
	 * failing statement throws, so a caller's migration stops at the first failed step.
	 */
	public void createTable(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(sql);
		} finally {
			close();
		}
	}

	/**
	 * Runs a query (PRAGMA too) and returns one ContentValues per row, keyed by column name, every
	 * value as text or null.
	 */
	public ArrayList<ContentValues> SelectData(String sql) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (cursor.isNull(i)) {
						row.putNull(cursor.getColumnName(i));
					} else {
						row.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				rows.add(row);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return rows;
	}

	/**
	 * Inserts one row, the values bound as parameters. Returns the new row id, or -1 on failure.
	 */
	public long insert(ContentValues values, String table) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			return db.insert(table, null, values);
		} finally {
			close();
		}
	}
}

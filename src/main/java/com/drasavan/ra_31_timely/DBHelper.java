package com.drasavan.ra_31_timely;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * データベース処理クラス
 * Tables: popup (the popup setting of pushes), upd_date (the date of each downloaded image),
 * point (the stamp of the day) and xml (the saved app XML; the file save_mymakeapp holds its text).
 * Rows are handed in and out as maps of column name to value.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "timely.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE popup (id INTEGER PRIMARY KEY, flg TEXT)");
		db.execSQL("CREATE TABLE upd_date (id INTEGER PRIMARY KEY AUTOINCREMENT, cd TEXT, sub_cd TEXT, date TEXT)");
		db.execSQL("CREATE TABLE point (id INTEGER PRIMARY KEY AUTOINCREMENT, point TEXT, date TEXT)");
		db.execSQL("CREATE TABLE xml (id INTEGER PRIMARY KEY AUTOINCREMENT, xml TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Empties the saved XML table. */
	public void dropXML() {
		getWritableDatabase().delete("xml", null, null);
	}

	/** One row: "popup" is the stored flag ("1" ON, "0" OFF), or "" when nothing is stored. */
	public ArrayList<HashMap<String, String>> selectPopup(String id) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("popup", "");
		try (Cursor c = getReadableDatabase().rawQuery("SELECT flg FROM popup WHERE id = ?", new String[] { id })) {
			if (c.moveToFirst() && c.getString(0) != null) {
				row.put("popup", c.getString(0));
			}
		}
		list.add(row);
		return list;
	}

	/** Keys id and flg. */
	public void insertPopup(HashMap<String, String> values) {
		getWritableDatabase().insert("popup", null, toValues(values));
	}

	public void updatePopup(HashMap<String, String> values) {
		getWritableDatabase().update("popup", toValues(values), "id = ?", new String[] { values.get("id") });
	}

	/** The rows of the image dates of a cd, oldest first, with keys id, sub_cd ("" for none) and date. */
	public ArrayList<HashMap<String, String>> selectUpdDate(String cd) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT id, date, IFNULL(sub_cd, '') FROM upd_date WHERE cd = ? ORDER BY id", new String[] { cd })) {
			while (c.moveToNext()) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("id", c.getString(0));
				row.put("date", c.getString(1));
				row.put("sub_cd", c.getString(2));
				list.add(row);
			}
		}
		return list;
	}

	/** Keys cd, date and, for a banner, sub_cd. */
	public void insertUpdDate(HashMap<String, String> values) {
		getWritableDatabase().insert("upd_date", null, toValues(values));
	}

	/** Keys id (the row), cd, date and, for a banner, sub_cd. */
	public void updateUpdDate(HashMap<String, String> values) {
		getWritableDatabase().update("upd_date", toValues(values), "id = ?", new String[] { values.get("id") });
	}

	/** One row: id ("" when nothing is stored yet), point and date ("" when nothing is stored). */
	public ArrayList<HashMap<String, String>> selectPoint(String id) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("id", "");
		row.put("point", "");
		row.put("date", "");
		try (Cursor c = getReadableDatabase().rawQuery("SELECT id, point, date FROM point WHERE id = ?", new String[] { id })) {
			if (c.moveToFirst()) {
				row.put("id", c.getString(0));
				row.put("point", c.getString(1));
				row.put("date", c.getString(2));
			}
		}
		list.add(row);
		return list;
	}

	/** Keys point and date; an empty id lets the table number the row. */
	public void insertPoint(HashMap<String, String> values) {
		getWritableDatabase().insert("point", null, toValues(values));
	}

	public void updatePoint(HashMap<String, String> values) {
		getWritableDatabase().update("point", toValues(values), "id = ?", new String[] { values.get("id") });
	}

	private static ContentValues toValues(HashMap<String, String> values) {
		ContentValues cv = new ContentValues();
		for (String key : values.keySet()) {
			String value = values.get(key);
			if (key.equals("id") && (value == null || value.equals(""))) {
				continue;
			}
			cv.put(key, value);
		}
		return cv;
	}
}

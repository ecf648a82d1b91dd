/*
 * Wraps the app's SQLite database: an inner SQLiteOpenHelper creates four tables (blacklisted
 * numbers, number patterns, missed calls with a read flag, and settings), and the outer methods
 * run raw SQL through it. Callers must call open() first so the helper exists. Each query method
 * then stores a readable or writable database in the shared db field, which CloseDb() later
 * closes. getRecordSet turns any query's rows into JSON, while getRecordList and markRead read and
 * update the missed-call table.
 */
package com.evsatix.callblocker.bloackcall;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.evsatix.callblocker.pojo.LogItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {

	private SQLiteDatabase db;
	private Context context;
	private OpenHelper helper;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older
	 * database.
	 */
	private static final Integer dbVersion = 2;
	private static final String DATABASE_NAME = "Call_Blocker";

	public DataHelper(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Only builds a new helper; the database itself is opened lazily by the getReadableDatabase or
	 * getWritableDatabase calls in the other methods, which fail while helper is still null.
	 */
	public DataHelper open() throws SQLException {
		helper = new OpenHelper(context);
		return this;
	}

	class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DataHelper.dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			String blackList = "create table black_listno_tbl_new(id INTEGER PRIMARY KEY AUTOINCREMENT,phone_no TEXT, name TEXT" + ")";
			db.execSQL(blackList);

			String paternList = "create table patern_listno_tbl_new(id INTEGER PRIMARY KEY AUTOINCREMENT,patern_no TEXT,name TEXT" + ")";
			db.execSQL(paternList);

			String missedList = "create table missed_listno_tbl(id INTEGER PRIMARY KEY AUTOINCREMENT, no TEXT, name TEXT, date TEXT, time TEXT, is_read TEXT" + ")";
			db.execSQL(missedList);

			String settingsSql = "create table settings_tbl(id INTEGER PRIMARY KEY AUTOINCREMENT, call_block_status TEXT, minutes TEXT)";
			db.execSQL(settingsSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("Drop table phone_no_tbl");
			onCreate(db);
		}

	}

	/**
	 * Closes whichever database the last query method stored in db; any exception, including a
	 * null db before any query, is printed and swallowed.
	 */
	public void CloseDb() {
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false instead of throwing when the statement fails, so callers only learn success or
	 * failure.
	 */
	public Boolean executeQuery(String query) {
		db = helper.getWritableDatabase();
		Boolean res = true;

		try {
			db.execSQL(query);
		} catch (Exception e) {
			res = false;
		}
		return res;
	}

	public  void markRead(ArrayList<String> list){
		// The ids are spliced into the IN list as given, e.g. [3, 7] gives "WHERE id IN (3, 7)";
		// getRecordList treats is_read '1' as read.
		final String markingString = TextUtils.join(", ", list);
		String markReadSql = "";

		open();

		markReadSql  = String.format("UPDATE missed_listno_tbl SET is_read = '1' WHERE id IN (%s);",markingString);

		Log.e("DB_TAG",markReadSql);
		db = helper.getWritableDatabase();
		db.execSQL(markReadSql);

		CloseDb();

	}

	/**
	 * Builds one JSON object per row, keyed by column name; returns an empty array if the query
	 * fails or has no rows.
	 */
	public JSONArray getRecordSet(String query) {
		String colName = "";
		String colValue = "";
		Cursor cu = null;
		JSONArray jsonArray = null;
		JSONObject jsonObj = null;

		try {
			jsonArray = new JSONArray();
			db = helper.getReadableDatabase();
			cu = db.rawQuery(query, null);
			int countRow = cu.getCount();
			int countCol = cu.getColumnCount();
			if (cu.moveToFirst()) {
				for (int i = 0; i < countRow; i++) {
					jsonObj = new JSONObject();
					for (int j = 0; j < countCol; j++) {
						try
						{

							// A column whose text parses as a JSON object is nested as an object;
							// otherwise the catch stores its raw string.
							JSONObject json = new JSONObject( cu.getString(j));
							jsonObj.put(cu.getColumnName(j), json );
						} catch (JSONException e) {

							colName = cu.getColumnName(j);
							colValue = cu.getString(j);
							jsonObj.put(colName, colValue);
							e.printStackTrace();
						}
					}
					jsonArray.put(jsonObj);
					cu.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cu != null)
				cu.close();
		}
		return jsonArray;
	}

	public ArrayList<LogItem> getRecordList() {
		ArrayList<LogItem> recordList = new ArrayList<>();
		Cursor cu = null;
		try {

			open();
			db = helper.getReadableDatabase();
			// Newest rows come first because AUTOINCREMENT ids grow with each insert.
			cu = db.rawQuery("select * from missed_listno_tbl order by id desc", null);
			if (cu != null) {

				while (cu.moveToNext()) {
					recordList.add(
							new LogItem(
					      cu.getString(cu.getColumnIndex("id"))
							, cu.getString(cu.getColumnIndex("no"))
							, cu.getString(cu.getColumnIndex("name"))
							, cu.getString(cu.getColumnIndex("date"))
							, cu.getString(cu.getColumnIndex("time"))
							, cu.getString(cu.getColumnIndex("is_read")).equals("1")
					));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cu != null)
				cu.close();

			if(db != null)
				db.close();
		}
		return recordList;
	}

}

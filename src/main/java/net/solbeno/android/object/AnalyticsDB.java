/*
 * Opens the SQLite file google_analytics.db at version 1 and deletes all rows of its events table;
 * onCreate and onUpgrade do nothing, so that table must already exist in the file.
 */
package net.solbeno.android.object;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AnalyticsDB extends SQLiteOpenHelper {

	private static final String DB_NAME = "google_analytics.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Helper for the Google Analytics events database.
	 * 
	 * @param context
	 */
	public AnalyticsDB(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	public void openDataBase() throws SQLException {
		this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	public int deleteEvents() {
		// The where clause "1" matches every row and makes delete report how many rows it removed.
		int rows = this.getWritableDatabase().delete("events", "1", null);
		Log.w("SOLBENO", "Deleted " + rows + " Google Analytics Events");
		return rows;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

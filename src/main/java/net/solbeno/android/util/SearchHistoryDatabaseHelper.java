/*
 * Keeps one SQLite table of search entries, each with a word, an occurrence text and an integer
 * timestamp, through Android's SQLiteOpenHelper. The table is created on first open, and a version
 * change drops and rebuilds it, so every stored row is lost. Each public operation opens a
 * writable database, runs one statement and closes it again. The handle for each call is kept in a
 * shared field that every call overwrites.
 */
package net.solbeno.android.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SearchHistoryDatabaseHelper extends SQLiteOpenHelper {

    public static final String _ID = "_id";
    public static final String WORD = "word";
    public static final String OCCURRENCE = "occurrence";
    public static final String TIMESTAMP = "timestamp";
    private SQLiteDatabase mDb;

    public static final String SEARCH_HISTORY_DATABASE_NAME = "search_history";
    public static final String SEARCH_HISTORY_DATABASE_TABLE = "search_histories";
    public static final int SEARCH_HISTORY_DATABASE_VERSION = 1;

    /**
     * Run by onCreate. Only _id is filled in automatically, so an insert that leaves out word,
     * occurrence or timestamp fails on the not-null rule.
     */
    public static final String SEARCH_HISTORY_DATABASE_CREATE = "create table "
            + SEARCH_HISTORY_DATABASE_TABLE + " (" + _ID
            + " integer primary key autoincrement, " + WORD + " text not null, "
            + OCCURRENCE + " text not null, " + TIMESTAMP + " integer not null"
            + ");";

    public SearchHistoryDatabaseHelper(Context context) {
        super(context, SEARCH_HISTORY_DATABASE_NAME, null, SEARCH_HISTORY_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mDb = db;
        mDb.execSQL(SEARCH_HISTORY_DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("TONEBAY", "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Dropping the table first lets onCreate rebuild it from the current schema instead of
        // migrating old rows.
        db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_DATABASE_TABLE);
        onCreate(db);
    }

    public void cleanUpDatabase() {
        mDb = this.getWritableDatabase();
        // There is no WHERE clause, so every row is removed while the table itself stays.
        String sql = "DELETE FROM " + SEARCH_HISTORY_DATABASE_TABLE;
        mDb.execSQL(sql);
        mDb.close();
    }

    public void deleteWord(int _id) {

        mDb = this.getWritableDatabase();
        // The int id is joined straight into the SQL; an id with no matching row deletes nothing.
        String sql = "DELETE FROM " + SEARCH_HISTORY_DATABASE_TABLE + " WHERE " + _ID + " = "
                + _id;
        mDb.execSQL(sql);
        mDb.close();
    }

    public int rowsInSearchHistoryTable() {
        mDb = this.getWritableDatabase();
        String countQuery = "select count(*) from " + SEARCH_HISTORY_DATABASE_TABLE;
        Cursor cursor = mDb.rawQuery(countQuery, null);
        int rows = 0;

        // count(*) returns a single row; if the cursor has no row, the method returns 0.
        if (cursor != null && cursor.moveToFirst()) {
            rows = cursor.getInt(0);
        }
        cursor.close();
        mDb.close();
        return rows;
    }
}

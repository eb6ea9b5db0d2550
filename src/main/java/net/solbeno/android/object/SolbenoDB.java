package net.solbeno.android.object;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.solbeno.android.Main;
import net.solbeno.android.report.ErrorReporter;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the SQLite schema for downloads, favorites and the favorites queue, plus one shared open
 * helper that every caller reuses.
 */
public class SolbenoDB {

	public static final String KEY_ID = "_id";
    public static final String KEY_CTYPE = "ctype";
    public static final String KEY_ITEM_ID = "item_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_USER = "user";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_DOWNLOADS = "downloads";
    public static final String KEY_GRADE = "grade";
    public static final String KEY_SIZE = "size";
    public static final String KEY_MEDIA_URL = "media_url";
    public static final String KEY_THUMB_URL = "thumb_url";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_ZCODE = "zcode";
    public static final String KEY_LENGTH = "length";
    public static final String KEY_AVATAR_URL = "avatar_url";
    public static final String KEY_PREVIEW_URL = "preview_url";
    public static final String KEY_DOWNLOAD_URL = "download_url";
    public static final String KEY_SMALL_THUMB_URL = "small_thumb_url";
    public static final String KEY_LARGE_THUMB_URL = "large_thumb_url";
    public static final String KEY_ACTION = "action";

    public final static String TABLE_FAVORITES = "favorites";
    public final static String TABLE_FAVORITE_QUEUE = "favorites_queue";
    public final static String TABLE_DOWNLOADS = "downloads";

    /**
     * Raising this makes the helper call onUpgrade on existing installs. Each upgrade step is
     * guarded by oldVersion < N, so a new step needs a matching guard.
     */
    private final static int DATABASE_VERSION = 10;

    /**
     * The version 10 rebuild recreates the table from this string, so these columns become the
     * downloads table's schema on upgrade.
     */
    private final static String CREATE_DOWNLOADS =
            "CREATE TABLE "+TABLE_DOWNLOADS+" ("
                    +KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +KEY_CTYPE+" INTEGER NOT NULL, "
                    +KEY_ITEM_ID+" INTEGER, "
                    +KEY_TITLE+" title VARCHAR, "
                    +KEY_USER+" user VARCHAR, "
                    +KEY_TAGS+" tags VARCHAR, "
                    +KEY_DOWNLOADS+" downloads INTEGER, "
                    +KEY_GRADE+" grade INTEGER, "
                    +KEY_SIZE+" size INTEGER, "
                    +KEY_MEDIA_URL+" media_url VARCHAR, "
                    +KEY_THUMB_URL+" thumb_url VARCHAR, "
                    +KEY_CATEGORY+" category INTEGER, "
                    +KEY_DESCRIPTION+" description VARCHAR, "
                    +KEY_ZCODE+" zcode VARCHAR, "
                    +KEY_LENGTH+" length INTEGER, "
                    +KEY_AVATAR_URL+" avatar_url VARCHAR, "
                    +KEY_PREVIEW_URL+" preview_url VARCHAR, "
                    +KEY_SMALL_THUMB_URL+" small_thumb_url VARCHAR, "
                    +KEY_LARGE_THUMB_URL+" large_thumb_url VARCHAR, "
                    +KEY_DOWNLOAD_URL+" download_url VARCHAR "
                    + ")";

    private final static String CREATE_FAVORITES =
            "CREATE TABLE "+TABLE_FAVORITES+" ("
                    +KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +KEY_CTYPE+" INTEGER NOT NULL, "
                    +KEY_ITEM_ID+" INTEGER, "
                    +KEY_TITLE+" VARCHAR, "
                    +KEY_USER+" VARCHAR, "
                    +KEY_TAGS+" VARCHAR, "
                    +KEY_CATEGORY+" INTEGER, "
                    +KEY_DESCRIPTION+" VARCHAR, "
                    +KEY_ZCODE+" VARCHAR, "
                    +KEY_DOWNLOADS+" INTEGER, "
                    +KEY_GRADE+" INTEGER, "
                    +KEY_SIZE+" INTEGER, "
                    +KEY_LENGTH+" INTEGER, "
                    +KEY_AVATAR_URL+" VARCHAR, "
                    +KEY_PREVIEW_URL+" VARCHAR, "
                    +KEY_SMALL_THUMB_URL+" VARCHAR, "
                    +KEY_LARGE_THUMB_URL+" VARCHAR, "
                    +KEY_DOWNLOAD_URL+" VARCHAR "
                    + ")";

    /**
     * Every queued row must carry a ctype, an item id and an action, because all three columns are
     * NOT NULL.
     */
    private final static String CREATE_FAVORITES_QUEUE =
            "CREATE TABLE "+TABLE_FAVORITE_QUEUE+" ("
                    +KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +KEY_CTYPE+" INTEGER NOT NULL, "
                    +KEY_ITEM_ID+" INTEGER NOT NULL, "
                    +KEY_ACTION+" INTEGER NOT NULL ); ";

    /**
     * Created on the first open call and kept for the life of the process.
     */
    private static DatabaseHelper instance = null;
    @SuppressWarnings("unused")
	private static Context context;

    /**
     * Only called for its side effect of filling the static fields; the new object itself is
     * discarded.
     */
    private SolbenoDB(Context ctx){
        instance = new DatabaseHelper(ctx);
        context = ctx;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper{

        public DatabaseHelper(Context context){
            super(context, "solbeno", null, DATABASE_VERSION);
        }

        /**
         * A fresh install gets all three tables at the current schema here, and onUpgrade does not
         * run.
         */
        @Override
        public void onCreate(SQLiteDatabase db){
            db.execSQL(CREATE_DOWNLOADS);
            db.execSQL(CREATE_FAVORITES);
            db.execSQL(CREATE_FAVORITES_QUEUE);
        }

        /**
         * Queues every distinct (ctype, item_id) pair already in favorites with action 1, so
         * favorites saved before the queue existed still get queued. All rows are read and the
         * cursor is closed before any insert happens.
         */
        private void populateFavoritesQueue(SQLiteDatabase db){
            Cursor cursor=db.query(true, TABLE_FAVORITES, new String[]{KEY_CTYPE, KEY_ITEM_ID}, null, null, null, null, null, null);
            // With no cursor, the queue stays empty and the upgrade goes on.
            if (cursor==null){
                Log.e("SOLBENO", "populating cursor is null");
                return;
            }
            ArrayList<SyncAction> actions = new ArrayList<SyncAction>();
            while(cursor.moveToNext()){
                actions.add(new SyncAction(cursor.getInt(0), cursor.getInt(1), SyncAction.ACTION_ADD));
            }
            cursor.close();
            for (int i=0, count=actions.size(); i<count; i++){
                ContentValues cv = new ContentValues();
                cv.put(KEY_CTYPE, actions.get(i).getCtype());
                cv.put(KEY_ITEM_ID, actions.get(i).getItemId());
                cv.put(KEY_ACTION, SyncAction.ACTION_ADD);
                db.insert(TABLE_FAVORITE_QUEUE, null, cv);
            }
            Log.i("SOLBENO", "populating sync queue done: "+actions.size());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            Log.i("SOLBENO", "Upgrading database from version " +
                    oldVersion + " to " +
                    newVersion);
            // The queue table is created only here for older installs, then seeded from their
            // existing favorites.
            if (oldVersion < 7){
                Log.i("SOLBENO", "Upgrading DATABASE to v7");
                db.execSQL(CREATE_FAVORITES_QUEUE);
                populateFavoritesQueue(db);
            }
            if (oldVersion < 8) {
                Log.i("SOLBENO", "Upgrading DATABASE to v8");
                db.execSQL("ALTER TABLE "+TABLE_DOWNLOADS+" ADD "+KEY_CATEGORY+" INTEGER");
                db.execSQL("ALTER TABLE "+TABLE_FAVORITES+" ADD "+KEY_CATEGORY+" INTEGER");
            }
            if (oldVersion < 9) {
                Log.i("SOLBENO", "Upgrading DATABASE to v9");
                db.execSQL("ALTER TABLE "+TABLE_DOWNLOADS+" ADD "+KEY_DESCRIPTION+" VARCHAR");
                db.execSQL("ALTER TABLE "+TABLE_DOWNLOADS+" ADD "+KEY_ZCODE+" VARCHAR");
                db.execSQL("ALTER TABLE "+TABLE_FAVORITES+" ADD "+KEY_DESCRIPTION+" VARCHAR");
                db.execSQL("ALTER TABLE "+TABLE_FAVORITES+" ADD "+KEY_ZCODE+" VARCHAR");
            }
            // Rather than altering them, v10 rebuilds both tables so their layout matches the
            // current CREATE statements.
            if (oldVersion < 10) {
                Log.i("SOLBENO", "Upgrading DATABASE to v10");
                upgradeTableToVersion10(db, TABLE_DOWNLOADS);
                upgradeTableToVersion10(db, TABLE_FAVORITES);
            }
        }
    }

    public static SQLiteDatabase openReadable(Context context){
        // The first call's context builds the helper. Later calls reuse it whatever context they
        // pass.
        if (null == instance) new SolbenoDB(context);
        return instance.getReadableDatabase();
    }

    public static SQLiteDatabase openWritable(Context context){
        if (null == instance) new SolbenoDB(context);
        return instance.getWritableDatabase();
    }

    /**
     * Rename, recreate, copy the shared columns, then drop the old copy, all inside one
     * transaction. If any statement throws, success is never marked, so endTransaction discards
     * the work. The error is reported and the upgrade continues.
     */
    private static void upgradeTableToVersion10(SQLiteDatabase db, String tableName) {
        String tmpTable = "temp_" + tableName;

        db.beginTransaction();
        try {
            // Get the table's columns so we can migrate them to the new table.
            List<String> columns = getColumns(db, tableName);

            // Rename the old table to temp_.
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tmpTable);

            // Create the new table.
            if (tableName.equals(TABLE_DOWNLOADS)) {
                // Only these two table names get a new table created.
                db.execSQL(CREATE_DOWNLOADS);
            } else if (tableName.equals(TABLE_FAVORITES)) {
                db.execSQL(CREATE_FAVORITES);
            }

            // Copy the columns both tables share from the temp_ table into the new one.
            columns.retainAll(getColumns(db, tableName));
            // For example, shared columns [_id, ctype, title] become "_id,ctype,title". Because
            // _id is copied, existing row ids keep their values.
            String cols = StringUtils.join(columns, ",");
            db.execSQL(String
                    .format("INSERT INTO %s (%s) SELECT %s from %s", tableName, cols, cols,
                            tmpTable));

            // Drop the old table.
            db.execSQL("DROP table " + tmpTable);
            // Reached only when every statement above succeeded.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            ErrorReporter.send(e, "N/A", "N/A", "N/A", ErrorReporter.Severity.ERROR, Main.getApiUrl());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the table's column names, or null when the query throws or yields no cursor.
     */
    private static List<String> getColumns(SQLiteDatabase db, String tableName) {
         Cursor c = null;
         ArrayList<String> columns = null;
         try {
             // Column names come from the shape of the result, so an empty table still reports
             // them. limit 1 keeps the read small.
             c = db.rawQuery("select * from " + tableName + " limit 1", null);
             if (c != null) {
                 columns = new ArrayList<String>(Arrays.asList(c.getColumnNames()));
             }
         } catch (Exception e) {
             Log.v(tableName, e.getMessage(), e);
             e.printStackTrace();
         } finally {
             if (c != null)
                 c.close();
         }
         return columns; 
    }
}

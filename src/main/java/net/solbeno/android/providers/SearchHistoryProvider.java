package net.solbeno.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import net.solbeno.android.util.SearchHistoryDatabaseHelper;

/**
 * A provider for the search_histories table, backed by SearchHistoryDatabaseHelper.
 */
public class SearchHistoryProvider extends ContentProvider {

	/*
	 Content URIs of search history 
	 */
	static public final Uri SEARCH_HISTORY_CONTENT_URI = Uri.parse("content://"
			+ SearchHistoryProvider.SEARCH_HISTORY_AUTHORITY + "/search_history");
	static public final Uri SEARCH_HISTORY_HISTORY_ID_PATH = Uri.parse("content://"
			+ SearchHistoryProvider.SEARCH_HISTORY_AUTHORITY + "/histories/");

	public static final String SEARCH_HISTORY_AUTHORITY = "net.solbeno.android.providers.search_history";
	/*
	 * Constants used by the Uri matcher to choose an action based on the
	 * pattern of the incoming URI
	 */

	// The incoming URI matches the histories URI pattern
	private static final int HISTORIES = 1;
	
	// The incoming URI pattern for a history ID with an integer ID
    private static final int HISTORY_ID = 2;

	/**
	 * A UriMatcher instance
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// Create and initialize URI matcher.
		uriMatcher.addURI(SearchHistoryProvider.SEARCH_HISTORY_AUTHORITY,
				"histories", HISTORIES);
		// Add a pattern that routes URIs terminated with histories plus an integer
        uriMatcher.addURI(SearchHistoryProvider.SEARCH_HISTORY_AUTHORITY,
        		"histories" + "/#", HISTORY_ID);
	}

	/**
	 * One helper shared by all callers. It is created lazily by the openers below, or replaced in
	 * onCreate.
	 */
	public static SearchHistoryDatabaseHelper dbHelper;

	/**
	 * Either opener creates the helper on first use, so they work before onCreate has run.
	 */
	public static SQLiteDatabase openReadable(Context ctx) {
		if (dbHelper == null) {
			dbHelper = new SearchHistoryDatabaseHelper(ctx);
		}
		return dbHelper.getReadableDatabase();
	}

	public static SQLiteDatabase openWritable(Context ctx) {
		if (dbHelper == null) {
			dbHelper = new SearchHistoryDatabaseHelper(ctx);
		}
		return dbHelper.getWritableDatabase();
	}

	// ============================================================
	// Search History
	// ============================================================

	/**
	 * {@inheritDoc}
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = openWritable(getContext());
		int count;
		switch (uriMatcher.match(uri)) {
			// If the incoming pattern matches the general pattern for URIs,
			// perform a delete on the specified table
			case HISTORIES:
				count = db.delete("search_histories",
						where, whereArgs);
				break;

			// If the incoming URI matches a single history ID, restrict
			// the where clause to that ID
			case HISTORY_ID:
				// The id is the second path segment: histories/5 with where "q = ?" gives "_id = 5
				// AND (q = ?)". The parentheses keep a caller's OR inside the id filter.
				String histId = uri.getPathSegments().get(1);
				/*
				 * If there were additional selection criteria, append them to
				 * the final WHERE clause
				 */

				where = "_id = " + histId 
						+ (!TextUtils.isEmpty(where) ? " AND (" + where
						+ ')' : "");
				// Performs the delete
				count = db.delete("search_histories",
						where, whereArgs);
				break;
			default:
				// If the URI doesn't match any of the known patterns, throw an
				// exception.
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		/*
		 * Gets a handle to the content resolver for your application to notify
		 * observers of the change.
		 */
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getType(Uri uri) {

		// Chooses the MIME type based on the incoming URI pattern
        switch (uriMatcher.match(uri)) {

            // If the pattern is for histories, returns the general content type.
            case HISTORIES:
                return "vnd.android.cursor.dir/vnd.solbeno.histories";

            // If the pattern is for history IDs, returns the item content type.
            case HISTORY_ID:
                return "vnd.android.cursor.item/vnd.solbeno.histories";
            /*
             * If the URI pattern doesn't match any permitted patterns, throws an exception.
             */
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
	}

	/**
	 * {@inheritDoc}
	 */
	public Uri insert(Uri someUri, ContentValues values) {
		SQLiteDatabase db = openWritable(getContext());
		// The URI is not checked; every insert goes to search_histories.
		long rowID = db
				.insert("search_histories", "", values);

		// If the insert succeeded, the row ID exists.
		if (rowID > 0) {
			Uri url = ContentUris.withAppendedId(
					SearchHistoryProvider.SEARCH_HISTORY_HISTORY_ID_PATH, rowID);
			getContext().getContentResolver().notifyChange(url, null);
			return url;
		}
		// If the insert didn't succeed, then the rowID is <= 0. Throws an
		// exception.
		throw new SQLiteException("Failed to insert row into " + someUri);
	}

	@Override
	public boolean onCreate() {
		// Replaces any helper the static openers created earlier.
		dbHelper = new SearchHistoryDatabaseHelper(getContext());
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		/*
		 * Constructs a new query builder and sets its table name
		 */
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("search_histories");

		// Adjust the "where" clause based on URI pattern-matching.
        switch (uriMatcher.match(uri)) {

            // If the incoming URI is for a single row.
            case HISTORY_ID:

                /*
                 * Because this URI was for a single row, the _ID value part is
                 * present. Append the value to the WHERE clause for the query
                 */
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;

            default:
        }
        // Opens the database object in "read" mode, since no writes need to be done.
        SQLiteDatabase db = openReadable(getContext());
        /*
         * Does the query against the database
         */
        String locOrderString;
        if (TextUtils.isEmpty(sortOrder)) {
        	// Without a sort order, rows come back by ascending _id.
        	locOrderString = "_id";
        } else {
        	locOrderString = sortOrder;
        }
        
        Cursor c = qb.query(
            db,            // The database to query
            projection,    // The columns to return from the query
            selection,     // The columns for the where clause
            selectionArgs, // The values for the where clause
            null,          // don't group the rows
            null,          // Don't filter by row groups
            locOrderString         // The sort order
        );

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);

        /*
        * Returns the cursor, which contains the results of the query
        */
        return c;
	}

	/**
	 * {@inheritDoc}
	 */
	public int update(Uri uri, ContentValues values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = openWritable(getContext());
		int count;

		// Handled like delete: the whole table, or one row with the caller's where wrapped in
		// parentheses.
		switch (uriMatcher.match(uri)) {
		// If the incoming pattern matches the general pattern for URIs,
		// perform a update on the specified table
		case HISTORIES:
			count = db.update("search_histories",
					values, whereClause, whereArgs);
			break;

		// If the incoming URI matches a single history ID, does the update based
		// on the incoming data, but restricts the where clause to that ID
		case HISTORY_ID:
			/*
			 * Starts a final WHERE clause by restricting it to the desired
			 * history ID.
			 */
			String finalWhere = "_id"
					+ " = "
					+ uri
							.getPathSegments()
							.get(1);
			/*
			 * If there were additional selection criteria, append them to the
			 * final WHERE clause
			 */
			finalWhere = finalWhere
					+ (!TextUtils.isEmpty(whereClause) ? " AND ("
							+ whereClause + ')' : "");

			// Performs the update
			count = db.update("search_histories",
					values, finalWhere, whereArgs);
			break;
		default:
			// If the URI doesn't match any of the known patterns, throw an
			// exception.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		/*
		 * Gets a handle to the content resolver for your application to notify
		 * observers of the change.
		 */
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}

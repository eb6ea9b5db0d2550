package net.solbeno.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import net.solbeno.android.object.SolbenoDB;

/**
 * Exposes the downloads, favorites and favorites_queue tables of SolbenoDB through content URIs
 * under AUTHORITY.
 */
public class ItemContentProvider extends ContentProvider {

	public static final String AUTHORITY = "net.solbeno.android.providers.ItemContentProvider";
	public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/downloads");
	/**
	 * A base for row URIs. Insert appends the new row id to it, e.g. downloads/42.
	 */
	public static final Uri DOWNLOAD_URI_ID = Uri.parse("content://" + AUTHORITY + "/downloads/");
	public static final Uri DOWNLOAD_URI_CTYPE = Uri.parse("content://" + AUTHORITY + "/downloads/ctype");
    public static final Uri FAVORITE_URI_ID = Uri.parse("content://" + AUTHORITY + "/favorites/");
    public static final Uri FAVORITE_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
    public static final Uri FAVORITE_URI_CTYPE = Uri.parse("content://" + AUTHORITY + "/favorites/ctype");
    public static final Uri FAVORITE_URI_QUEUE = Uri.parse("content://" + AUTHORITY + "/favoritesqueue");
    public static final Uri FAVORITE_URI_QUEUE_ID = Uri.parse("content://" + AUTHORITY + "/favoritesqueue/#");
    public static final String[] ID_AND_ITEMID_PROJECTION = new String[] { 
        "_id", 
        "item_id"
    };
    /**
     * Meant for the ctype URIs, which group rows by ctype, so count(*) gives one count per type.
     */
    public static final String[] CTYPE_COUNT_PROJECTION = new String[] { 
        "ctype", 
        "count(*)"
    };
    
    public static final String[] FAVORITE_QUEUE_PROJECTION = new String[] { 
        "_id", 
        "ctype", 
        "item_id", 
        "action"
    };
    
    private static final String SCHEME = "content://";
    private static final String PATH_DOWNLOADS = "/downloads";
    private static final String PATH_DOWNLOAD_BY_CTYPE = "/downloads/ctype";
    private static final String PATH_DOWNLOAD_ID = "/downloads/";
    private static final String PATH_FAVORITE_ID = "/favorites/";
    private static final String PATH_FAVORITES = "/favorites";
    private static final String PATH_FAVORITE_BY_CTYPE = "/favorites/ctype";
    private static final String PATH_FAVORITE_QUEUE = "/favoritesqueue";
    private static final String PATH_FAVORITE_QUEUE_ID = "/favoritesqueue/#";
	public static final String[] RINGTONE_PROJECTION = new String[] {
		"_id",
		"description",
		"tags",
		"category",
		"title",
		"item_id",
		"user",
		"size",
		"downloads",
		"grade",
		"zcode",
		"avatar_url",
		"length",
		"preview_url",
		"download_url"
	};

	public static final String[] WALLPAPER_PROJECTION = new String[] {
		"_id",
		"description",
		"tags",
		"category",
		"title",
		"item_id",
		"user",
		"size",
		"downloads",
		"grade",
		"zcode",
		"avatar_url",
		"small_thumb_url",
		"large_thumb_url",
		"download_url"
	};
    
    /**
     * Match codes. The favorites queue has no single-row pattern, so it can only be handled as a
     * whole table.
     */
    private static final int DOWNLOADS = 0;
    private static final int DOWNLOAD_ID = 1;
    private static final int DOWNLOADS_BY_CTYPE = 2;
    private static final int FAVORITES = 3;
    private static final int FAVORITE_ID = 4;
    private static final int FAVORITES_BY_CTYPE = 5;
    private static final int FAVORITE_QUEUE = 6;
	
	// ID path is the second element of a URI
	public static final int CONTENT_ID_PATH_POSITION = 1;
    
    private static final UriMatcher uriMatcher = buildUriMatcher();
    
	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = AUTHORITY;
		
		// "#" matches digits only, so "downloads/ctype" never collides with the id pattern.
		matcher.addURI(authority, "downloads", DOWNLOADS);
		matcher.addURI(authority, "downloads/#", DOWNLOAD_ID);
		matcher.addURI(authority, "downloads/ctype", DOWNLOADS_BY_CTYPE);
		matcher.addURI(authority, "favorites", FAVORITES);
		matcher.addURI(authority, "favorites/#", FAVORITE_ID);
		matcher.addURI(authority, "favorites/ctype", FAVORITES_BY_CTYPE);
		matcher.addURI(authority, "favoritesqueue", FAVORITE_QUEUE);
		return matcher;
	}
    
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count;

		SQLiteDatabase db = SolbenoDB.openWritable(getContext());


		// Supports deleting a whole table or a single row by id. The ctype URIs fall to default
		// and throw.
		switch(uriMatcher.match(uri)) {
			case DOWNLOADS:
				count = db.delete("downloads", where, whereArgs);
				break;
			case DOWNLOAD_ID:
				Log.d("SOLBENO","Deleting download id: " + uri.getPathSegments().get(CONTENT_ID_PATH_POSITION));
				// The id comes from the second path segment: downloads/42 gives "_id = 42". A
				// caller's where is ANDed on in parentheses, so its OR stays inside the id filter.
				String deleteId = "_id = " + uri.getPathSegments().get(CONTENT_ID_PATH_POSITION);
				if(where != null)
					deleteId = deleteId + " AND (" + where + ")";
				count = db.delete("downloads", deleteId, whereArgs);
				
	            break;
			case FAVORITES:
				count = db.delete("favorites", where, whereArgs);
				break;
			case FAVORITE_ID:
				Log.d("SOLBENO","Deleting favorite id: " + uri.getPathSegments().get(CONTENT_ID_PATH_POSITION));
				String deleteFavoriteId = "_id = " + uri.getPathSegments().get(CONTENT_ID_PATH_POSITION);
				if(where != null)
					deleteFavoriteId = deleteFavoriteId + " AND (" + where + ")";
				count = db.delete("favorites", deleteFavoriteId, whereArgs);
				
	            break;
			case FAVORITE_QUEUE:
				count = db.delete("favorites_queue", where, whereArgs);
	            break;
	            
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// Observers of the given URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// Two operations, first open the database, then check what kind of content we have.

		SQLiteDatabase db = SolbenoDB.openWritable(getContext());

		ContentValues v;
		Uri ins;
		long rowID;

		if(values != null) {
			// The caller's values are copied; null becomes an empty set.
			v = new ContentValues(values);
		} else {
			v = new ContentValues();
		}

		// Only the list URIs accept inserts. The id and ctype URIs throw.
		switch(uriMatcher.match(uri)) {
			case DOWNLOADS:
				rowID = db.insert("downloads", null, v);
				ins = DOWNLOAD_URI_ID;
				break;
			case FAVORITES:
				rowID = db.insert("favorites", null, v);
				ins = FAVORITE_URI_ID;
				break;
			case FAVORITE_QUEUE:
				rowID = db.insert("favorites_queue", null, v);
				// Queue rows come back under the favoritesqueue URI, e.g. favoritesqueue/7.
				ins = FAVORITE_URI_QUEUE;
				break;
			default:
	            throw new IllegalArgumentException("Unknown URI: " + uri);
		}

        // If the insert succeeded, return a content URI for the row
        if (rowID > 0) {
            Uri urlWithId = ContentUris.withAppendedId(ins, rowID);
            getContext().getContentResolver().notifyChange(urlWithId, null);
            return urlWithId;
        }
        // SQLiteDatabase.insert returns -1 on error, which ends up here.
        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		// Create Query object
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String groupBy = null;
		Log.d("SOLBENO", "Running query: "+uri.toString());

		switch(uriMatcher.match(uri)) {
			case DOWNLOADS:
				qb.setTables("downloads");
				break;
			case DOWNLOADS_BY_CTYPE:
				qb.setTables("downloads");
				// These cover the whole table, grouped by ctype. Only a projection with an
				// aggregate such as CTYPE_COUNT_PROJECTION gives meaningful rows.
				groupBy = "ctype";
				break;
			case DOWNLOAD_ID:
				qb.setTables("downloads");
				qb.appendWhere("_id=" + uri.getPathSegments().get(CONTENT_ID_PATH_POSITION));
				break;
			case FAVORITES:
				qb.setTables("favorites");
				break;
			case FAVORITE_ID:
				qb.setTables("favorites");
				qb.appendWhere("_id=" + uri.getPathSegments().get(CONTENT_ID_PATH_POSITION));
				break;
			case FAVORITES_BY_CTYPE:
				qb.setTables("favorites");
				groupBy = "ctype";
				break;
			case FAVORITE_QUEUE:
				qb.setTables("favorites_queue");
				break;
			default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// A "limit" part of the sort order is split off and passed on as the limit
		String limit = null;
		
		if (!TextUtils.isEmpty(sortOrder)) {
			sortOrder = sortOrder.toLowerCase();
			// Example: "title DESC LIMIT 20" becomes sortOrder "title desc " and limit " 20". The
			// whole string is lowercased, and a string that starts with "limit" (pos 0) is left
			// unsplit.
			int pos = sortOrder.indexOf("limit", 0);
			if(pos > 0) {
				limit = sortOrder.substring(pos+"limit".length());
				sortOrder = sortOrder.substring(0, pos);
			}
			
		}

		
		// Get the readable database
		SQLiteDatabase db = SolbenoDB.openReadable(getContext());
		// Run the query
		Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
		// Tell the cursor what Uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;
		SQLiteDatabase db = SolbenoDB.openWritable(getContext());

		// Only single-row URIs can be updated; list URIs throw. Unlike delete and insert, no
		// change notification is sent here.
		switch(uriMatcher.match(uri)) {
		case DOWNLOAD_ID:
			String downloadWhereStr = "_id = " + uri.getPathSegments().get(CONTENT_ID_PATH_POSITION);
			if(where != null)
				downloadWhereStr = downloadWhereStr + " AND (" + where + ")";
			count = db.update("downloads", values, downloadWhereStr, whereArgs);
			break;
			
		case FAVORITE_ID:
			String favoriteWhereStr = "_id = " + uri.getPathSegments().get(CONTENT_ID_PATH_POSITION);
			if(where != null)
				favoriteWhereStr = favoriteWhereStr + " AND (" + where + ")";
			count = db.update("favorites", values, favoriteWhereStr, whereArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		return count;
	}
}

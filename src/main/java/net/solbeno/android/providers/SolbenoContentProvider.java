package net.solbeno.android.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.HashMap;

import net.solbeno.android.Main;
import net.solbeno.android.util.HttpGetRequest;
import net.solbeno.android.util.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search suggestion source: fills one cursor with the columns SearchManager expects, search
 * history rows first, then server suggestions not already listed.
 */
public class SolbenoContentProvider extends ContentProvider {

	private SharedPreferences settings;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		MatrixCursor c = new MatrixCursor(new String[] {"_id",
					SearchManager.SUGGEST_COLUMN_TEXT_1,
					SearchManager.SUGGEST_COLUMN_INTENT_DATA,
					SearchManager.SUGGEST_COLUMN_ICON_1 });

		//Remember suggestions
		HashMap<String, String> dupe = new HashMap<String, String>();

		//Get the search parameter
		if(uri.getPathSegments() != null
				&& uri.getPathSegments().size() == 1){
			// A single path segment means no text has been typed yet, so only the top history
			// entries are listed. With no history the query returns null, not an empty cursor.
			Cursor c2 = fetchAllSearchHistorySuggestions();
			if(c2 != null) {
				// The helpers return null when there are no rows, so the do-while always has a
				// first row to read.
				c2.moveToFirst(); //move to first row
				do{
					String [] fila = {Integer.toString(0),c2.getString(1),c2.getString(1),String.valueOf(android.R.drawable.ic_menu_recent_history)};
					c.addRow(fila);
					dupe.put(c2.getString(1), c2.getString(1));
				} while(c2.moveToNext());
				c2.close();
			}
			else {
				return null;
			}
		}
		else if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1) != null) {

			// Path segment 1 is the typed text. History entries starting with it come before
			// server suggestions.
			Cursor c2 = searchInSearchHistorysuggestions(uri.getPathSegments().get(1));
			if(c2 != null) {
				c2.moveToFirst(); //move to first row
				do{
					String [] fila = {Integer.toString(0),c2.getString(1),c2.getString(1),String.valueOf(android.R.drawable.ic_menu_recent_history)};
					if(!dupe.containsKey(c2.getString(0))) {
						c.addRow(fila);
						dupe.put(c2.getString(1), c2.getString(1));
					}
				}while(c2.moveToNext());
				c2.close();
			}

			try {

				StringBuilder api_query;

				api_query = new StringBuilder();
				api_query.append("suggest");
				api_query.append("?kw=");
				api_query.append(URLEncoder.encode(uri.getPathSegments().get(1)));
				api_query.append("&class=");
				api_query.append(settings.getInt("S_WP_C",18));

				HttpRequest get = new HttpGetRequest(Main.getApiUrl(),api_query.toString(),settings.getString("ZID", ""),1);

				HttpResponse httpResp = get.execute();

				String api_content = EntityUtils.toString(httpResp.getEntity());
				JSONObject obj = new JSONObject(api_content);

				JSONArray array = obj.getJSONArray("suggestions");
				for(int i = 0; i < array.length(); i++)
				{
					// Server rows get the search icon and history rows the recent-history icon, so
					// the two sources look different in the list.
					String [] fila = {Integer.toString(i),array.getString(i),array.getString(i),String.valueOf(android.R.drawable.ic_menu_search)};

					//Don't add duplicates
					if(!dupe.containsKey(array.getString(i))) {

						//Add the column to the cursor
						c.addRow(fila);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or JSON failure returns null for the whole query, dropping the
				// history rows already added.
				c = null;
			}
		}
		else return null;

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	private Cursor fetchAllSearchHistorySuggestions() {
		// The limit rides on the sort clause: the five most frequent entries, highest occurrence
		// first.
		Cursor mCursor = getContext().getContentResolver().query(SearchHistoryProvider.SEARCH_HISTORY_CONTENT_URI,null, null, null, "occurrence DESC LIMIT 5");

		if (mCursor.moveToNext()) {
			return mCursor;
		}
		mCursor.close();
		return null;
	}


	private Cursor searchInSearchHistorysuggestions(String search) {

		// The trailing % makes LIKE a prefix match, e.g. "ab" matches "abc" and "abba".
		Cursor mCursor = getContext().getContentResolver().query(SearchHistoryProvider.SEARCH_HISTORY_CONTENT_URI, null, "word LIKE?",new String[] {search+"%"} , "occurrence DESC");

		if (mCursor.moveToNext()) {
			return mCursor;
		}
		mCursor.close();
		return null;
	}
}

package net.solbeno.android;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.io.IOException;
import java.net.URLEncoder;

import net.solbeno.android.list.CountListAdapter;
import net.solbeno.android.net.NetConstants;
import net.solbeno.android.providers.SearchHistoryProvider;
import net.solbeno.android.util.HttpGetRequest;
import net.solbeno.android.util.SearchHistoryDatabaseHelper;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows per-content-type result counts for a query and keeps a search history capped at 100 words.
 */
public class SearchActivity extends Activity {
	private SharedPreferences settings;
	private String search;
	private CountListAdapter adapter;
	private SearchHistoryDatabaseHelper mSHDBHelper;	
	
	/**
	 * LIKE takes the term with % and _ escaped, so they match only themselves.
	 */
	private boolean checkWordExistence(String keywords)
	{
		keywords = keywords.trim();
		boolean found = false;
		Uri uri = SearchHistoryProvider.SEARCH_HISTORY_CONTENT_URI;
		String selection = "word LIKE ? ESCAPE '\\'";
		String[] selectionArgs = new String []{ keywords.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") };		
		Cursor cursor = managedQuery(uri, null, selection, selectionArgs, null);		
		
		if(cursor !=null && cursor.getCount() >0)
			found = true;
		
		return found;
	}
	
	private void deleteLessUsedWord()
	{
		Uri uri = SearchHistoryProvider.SEARCH_HISTORY_CONTENT_URI;
		
		// The sort string carries a LIMIT. It returns the fewest occurrences first, with ties
		// broken by the oldest timestamp.
		Cursor cursor = managedQuery(uri, null, null, null, "occurrence , timestamp  ASC LIMIT 1");
		
		if(cursor != null && cursor.moveToNext())
		{
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			
			if(id>0) {
				mSHDBHelper.deleteWord(id);
			}
		}
	}

	private void getSearchCount(final String q) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				adapter.setWorking(true);
				adapter.notifyDataSetChanged();
			}
			@Override
			protected String doInBackground(Void... voids) {
				// Single-argument URLEncoder.encode uses the platform default charset.
				String encodedSearch = URLEncoder.encode(q);
				StringBuilder url = new StringBuilder();
				url.append("counts" + "?q=" + encodedSearch);
				url.append("&family_filtered=" + (settings.getBoolean("S_FF", true) ? 1 : 0));
				url.append("&subtype=" + settings.getInt("S_WP_C", 18));
				HttpGetRequest get = new HttpGetRequest(Main.getApiUrl(), url.toString(), settings.getString("ZID", ""), 1);
				HttpResponse response = get.execute();
				// No response broadcasts SEARCH_COUNT_FAILED and returns null. onPostExecute then
				// keeps the current counts and only clears the working flag.
				if (response == null) {
					Intent intent = new Intent("net.solbeno.android.SEARCH_COUNT_FAILED");
					sendBroadcast(intent);
				} else {
					try {
						JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity()));
						// A JSON null comes back as the text "null", which updateCounts turns into
						// zero counts.
						return json.optString("counts");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					updateCounts(result);
				}
				adapter.setWorking(false);
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
	
	private ContentValues getWordOccurrence(String keywords)
	{
		keywords = keywords.trim();
		ContentValues cv = null;
		
		Uri uri = SearchHistoryProvider.SEARCH_HISTORY_CONTENT_URI;
		String selection = "word LIKE ? ESCAPE '\\'";
		String[] selectionArgs = new String []{ keywords.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") };		
		Cursor cursor = managedQuery(uri, null, selection, selectionArgs, null);		
		
		// If several rows match, the last one read wins.
		if(cursor !=null && cursor.moveToFirst())
		{			
			do
			{
				cv = new ContentValues();			
				cv.put("_id" ,cursor.getInt(cursor.getColumnIndex("_id")));
				cv.put("word" ,keywords);
				cv.put("occurrence" ,cursor.getInt(cursor.getColumnIndex("occurrence")));
				
			}while(cursor.moveToNext());
		}
			
		return cv;
	}
	
	private void handleIntent(Intent intent) {	
		// The data string takes precedence over the QUERY extra. With neither, the previous search
		// is reused.
		if (intent.getDataString() != null) {
			search = intent.getDataString();
		} else {
			if(intent.getStringExtra(SearchManager.QUERY) != null) {
				search = intent.getStringExtra(SearchManager.QUERY);
			}
		}
		if (search != null) {
			setTitle("\"" + search + "\"");
			getSearchCount(search);
			
			boolean exists = checkWordExistence(search);
		
			if(exists == false)
			{
				// Keeps the history at about 100 words by removing one least-used word before
				// inserting.
				if(mSHDBHelper.rowsInSearchHistoryTable() >= 100)
				{
					deleteLessUsedWord();
				}
				
				// does not exist, insert.		
				ContentValues cv = new ContentValues();
				cv.put("word", search.trim());	
				cv.put("occurrence", 1);	
				cv.put("timestamp", System.currentTimeMillis());	
				getContentResolver().insert(SearchHistoryProvider.SEARCH_HISTORY_CONTENT_URI, cv);
			}
			else if(exists)
			{
				// update. Occurrence and timestamp only.
				ContentValues cv = getWordOccurrence(search );
				// The row is addressed by its id appended to the history path.
				Uri updateUri = Uri.parse(SearchHistoryProvider.SEARCH_HISTORY_HISTORY_ID_PATH +  cv.getAsString("_id"));
				cv.put("timestamp", System.currentTimeMillis());	
				// Occurrence grows by one, so 3 becomes 4.
				cv.put("occurrence",cv.getAsInteger("occurrence") + 1);
				getContentResolver().update(updateUri,cv,null,null);
			}
		}
	}
	
	private void updateCounts(String countsString) {
		// zero counts for each content type
		if (countsString == null || countsString.equals("null")) {
			// The format is "ctype-count;" pairs. This default gives zero counts for ctypes 1, 4
			// and 50.
			countsString = "1-0;4-0;50-0;";
		}
		((ListView)findViewById(R.id.search_list)).setVisibility(View.VISIBLE);
		adapter.addItems(countsString);
		((ListView)findViewById(R.id.search_list)).setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View item, int position, long id) {
				String tag = (String)item.getTag();
				// Rows tagged "0" do not navigate. Other rows open a browse screen with the row's
				// view id as ctype.
				if (!tag.equals("0")) {
					Intent intent = new Intent();
					intent.putExtra("search", search);
					intent.putExtra("ctype", item.getId());
					intent.putExtra("location", NetConstants.Location.BROWSE);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// A view id of 1 opens wallpapers, and 4 or 50 opens ringtones. Any other id
					// leaves the intent without a class.
					switch (item.getId()) {
						case 1:
							intent.setClassName(SearchActivity.this, BrowseWallpaperActivity.class.getName());
							break;
						case 4:
						case 50:			
							intent.setClassName(SearchActivity.this, BrowseRingtoneActivity.class.getName());
							break;
					}
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		mSHDBHelper = new SearchHistoryDatabaseHelper(getApplicationContext());
		adapter = new CountListAdapter(this);
		((ListView)findViewById(R.id.search_list)).setAdapter(adapter);
		adapter.setWorking(true);
		adapter.notifyDataSetChanged();
		adapter.setType(CountListAdapter.TYPE_SEARCH);
		// Shows zero counts at once, before the network result arrives.
		updateCounts(null);
		handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current for later reads.
		setIntent(intent);
	    handleIntent(intent);
    }
}

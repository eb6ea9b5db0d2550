package net.solbeno.android.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.solbeno.android.Main;
import net.solbeno.android.net.C;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods for updating the Solbeno op backup data.
 */

public class DBUpgrade {

	/**
	 * Each constant's number is what gets sent to the server as the item_key_type parameter.
	 */
	public enum ItemKeyType {
		/** For fetching data using the item ID as the key */
		KEY_ID (0),
		
		/** For fetching data using the file hash as the key */
		KEY_HASH (1);
		
		private final int value;
	   
		private ItemKeyType(int value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			// Produces the bare number, e.g. KEY_HASH gives "1", so this is the form-field value
			// rather than the constant name.
			return "" + value;
		}
	}
	
	/**
	 * Inserts a single item into the SolbenoDB.
	 * @param context Application context.
	 * @param basePath Base path where files are downloaded.
	 * @param type Content type.
	 * @param hash Item key hash.
	 */
    public static Restore fetchMetaAndInsertSingleItem(Context context, String basePath, int type, String hash) {
    	
    	// The map is keyed by the item id from the response, so a response listing the same id
    	// twice collapses to one entry.
    	HashMap<Integer, ContentValues> items;
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	int subtype = prefs.getInt("S_WP_C", 18);

    	// The lookup key is a file hash, so each returned row also carries its "fingerprint" for
    	// renaming the local file.
    	items = getItemMeta(Main.getApiUrl(), "dbupgrade?", type, subtype, hash, prefs.getString("ZID", ""), 
    			ItemKeyType.KEY_HASH);
    	
    	// Null means no response body or no items answer. An empty map means the server knew no item for this hash.
    	// More than one match is treated as a failure, not a guess.
    	if (items == null) return Restore.FAILED;
    	
    	else if (items.size() == 0) return Restore.IGNORE;
    	
    	else if (items.size() == 1) { 
        	int inserted = insertItem(context, basePath, items);
        	if (inserted > 0) return Restore.OK;
        	else return Restore.IGNORE;
    	}
    	
    	else return Restore.FAILED;
    	
    }
    
	/**
	 * Checks the app folder for files that haven't been restored to the DB. 
	 * @param context Application context.
	 * @return HashMap Contains a list of lost files for each type.
	 */
	public static HashMap<Integer, String[]> getFilenamesForLostFiles(Context context) {

    	// Every known content type gets a list up front, so the lookup below gets a list, possibly
    	// empty, even for types with no rows.
    	HashMap<Integer, List<String>> filenamelists = new HashMap<Integer, List<String>>() {
			{
				for (int key : C.CONTENT_TYPES.keySet()) {
					put(key, new ArrayList<String>());
				}
			}
		}; 
		
		String[] qfields =  { "_id", "title", "ctype" };
		Cursor cursor = context.getContentResolver().query(ItemContentProvider.DOWNLOAD_URI, qfields, null, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// The expected on-disk name is title, underscore, row _id, then the type's
				// extension. For example, "Song", 57 and ".mp3" give "Song_57.mp3".
				String filename = cursor.getString(1) + "_" + cursor.getInt(0) + C.CONTENT_TYPES.get(cursor.getInt(2)).get(C.CTYPEKEYS.EXTENSION); 
				filenamelists.get(cursor.getInt(2)).add(filename);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		HashMap<Integer, String[]> lostfiles = new HashMap<Integer, String[]>();
		
		// Iterate over all types.
		for (int type : C.CONTENT_TYPES.keySet()) {
			lostfiles.put(type, FileHelper.findLostFiles(type, filenamelists.get(type)));
		}

		return lostfiles;
		
	}
	
    /**
     * Returns null when no body could be read or it isn't a whole items answer (JSON parsing
     * fails), so an error answer is never taken for an empty one.
     */
    public static HashMap<Integer, ContentValues> getItemMeta(String host, String location, final int type, final int subtype, final String itemKeys, final String zid, final ItemKeyType keyType) {

		HttpRequest httpreq = 
			new HttpPostRequest(host, location, zid, new ArrayList<NameValuePair>() {{
				add(new BasicNameValuePair("ctype", Integer.toString(type)));
				add(new BasicNameValuePair("subtype", Integer.toString(subtype)));
				add(new BasicNameValuePair("item_ids", itemKeys));
				add(new BasicNameValuePair("zid", zid));
				add(new BasicNameValuePair("item_key_type", keyType.toString()));
			}},1);

		String body = null;

		try {
			body = EntityUtils.toString(httpreq.execute().getEntity());
			Log.d("SOLBENO", "Upgrade response: " + body);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		HashMap<Integer, ContentValues> items = new HashMap<Integer, ContentValues>();
		
		if (body != null) {
			try {
				JSONObject json = new JSONObject(body);
				
				// Retrieve all items.
	    		JSONArray items_json = json.getJSONArray("items");
	    		int length = items_json.length();
	    		for (int x = 0; x < length; x++) {
	    			JSONObject json_item = items_json.getJSONObject(x);
	    			SolbenoItemMeta solbeno_item = new SolbenoItemMeta(type, json_item);

	        		ContentValues values = solbeno_item.asContentValues();
	    			
					// The fingerprint is kept only for hash lookups, because only insertItem reads
					// it, to name the restored file.
					if (keyType == ItemKeyType.KEY_HASH) values.put("fingerprint", json_item.optString("fingerprint"));
		    		
					items.put(json_item.getInt("id"), values);
	    		}
	    		
			} catch (JSONException e) {
				e.printStackTrace();
				items = null;
			}
		}
		else {
			items = null;
		}
		
		return items;
    }
    
	/**
	 * Each entry is inserted if no row with the same item_id and ctype exists, and updated
	 * otherwise. The count includes updates.
	 */
	private static int insertItem(Context context, String basePath, HashMap<Integer, ContentValues> values_items) {
		
		int inserted = 0;
		
		// Add more item meta data to the Solbeno DB based on the info received in the request.
		for (Integer item_id : values_items.keySet()) {
			
			ContentValues values = values_items.get(item_id);
			String where = "item_id" + "=?" + " AND " + "ctype" + "=?";
			String[] whereArgs = { values.getAsString("item_id"), values.getAsString("ctype") };
			Cursor existscursor = context.getContentResolver().query(ItemContentProvider.DOWNLOAD_URI, ItemContentProvider.ID_AND_ITEMID_PROJECTION, where, whereArgs, null);
			// The fingerprint must be read before it is removed, so it is not written into the row
			// but can still drive the file rename.
			String fingerprint = (String)values.get("fingerprint");
			values.remove("fingerprint");
			String title = values.getAsString("title");
			int ctype = values.getAsInteger("ctype");
			long download_id = -1;
			String path = null;
			
			if (!existscursor.moveToFirst()) {
				Uri uri = context.getContentResolver().insert(ItemContentProvider.DOWNLOAD_URI, values);
				// The new row id is taken from the second path segment of the returned URI, so
				// that URI must end in the numeric id.
				download_id = Long.parseLong(uri.getPathSegments().get(ItemContentProvider.CONTENT_ID_PATH_POSITION));
				
				path = FileHelper.updateFileName(basePath, fingerprint, title, download_id, ctype);
			}
			else {
				download_id = existscursor.getInt(0);
				Uri uri = ContentUris.withAppendedId(ItemContentProvider.DOWNLOAD_URI_ID, download_id);
				context.getContentResolver().update(uri, values, null, null);
				
				path = FileHelper.updateFileName(basePath, fingerprint, title, download_id, ctype);
			}
			
			// A null path means no file was renamed, so the stored sound file URI is left alone.
			if (path != null) {
				// Update the sound file URI of the restored item.
				SolbenoItemMeta meta = new SolbenoItemMeta();
				meta.setCtype(values.getAsInteger("ctype"));
				meta.setTitle(values.getAsString("title"));
				meta.setDownloadId(download_id);
				meta.setSize((int)new File(path).length());
				SolbenoMediaUtil.updateSoundFileURI(context, meta);
			}
			
			inserted++;
			
			existscursor.close();
			
		}
		
		return inserted;
		
	}

	/**
	 * Backend metadata is refreshed for every downloaded and favorited ctype 4 and ctype 1 item. A
	 * favorite the backend no longer returns is deleted. A download the backend no longer returns
	 * gets locally built signed URLs instead. Returns false, the rest left undone, when the backend
	 * gave no answer for a type.
	 */
	public static boolean upgradeItems(final Context context) {

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		HashMap<Integer, HashMap<Integer, SolbenoItemMeta>> downloadmeta = new HashMap<Integer, HashMap<Integer, SolbenoItemMeta>>() {
			{
				for (int key : C.CONTENT_TYPES.keySet()) {
					put(key, new HashMap<Integer, SolbenoItemMeta>());
				}
			}
		}; 
		HashMap<Integer, HashMap<Integer, SolbenoItemMeta>> favoritemeta = new HashMap<Integer, HashMap<Integer, SolbenoItemMeta>>() {
			{
				for (int key : C.CONTENT_TYPES.keySet()) {
					put(key, new HashMap<Integer, SolbenoItemMeta>());
				}
			}
		}; 
		
		// Get item metadata from updated SolbenoDB.
		String[] qfields =  { "item_id", "ctype", "thumb_url", "_id" };
		Cursor cursor = context.getContentResolver().query(ItemContentProvider.DOWNLOAD_URI, qfields, null, null, null);
		
		/*
		 * This section stores all IDs from both Backgrounds & Ringtones.
		 */
		
		// Holds all backgrounds
		String keys_bg = "";

		// Holds all ringtones
		String keys_rt = "";
		
		if (cursor != null && cursor.moveToFirst()) {
			// Storing all items from SolbenoDB.
			do {
				// Downloads and favorites append to the same key strings, so an item in both lists
				// appears twice, e.g. "12-12-". Every id is followed by "-", including the last.
				if (cursor.getInt(1) == 4) {
					keys_rt += cursor.getInt(0) + "-";
				}
				
				else if (cursor.getInt(1) == 1) {
					keys_bg += cursor.getInt(0) + "-";
				}
				
				SolbenoItemMeta meta = new SolbenoItemMeta();
				meta.setSmallThumbUrl(cursor.getString(2));
				meta.setDownloadId(cursor.getInt(3));
				// Rows of every ctype are collected, but only ctype 4 and ctype 1 are updated
				// further down.
				downloadmeta.get(cursor.getInt(1)).put(cursor.getInt(0), meta);
				
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		
		// Get favorite metadata from updated SolbenoDB.
		String[] qfields2 = { "item_id", "ctype", "_id" };
		Cursor cursor2 = context.getContentResolver().query(ItemContentProvider.FAVORITE_URI, qfields2, null, null, null);
		
		if (cursor2 != null && cursor2.moveToFirst()) {
			do {
				if (cursor2.getInt(1) == 4) {
					keys_rt += cursor2.getInt(0) + "-";
				}
				
				else if (cursor2.getInt(1) == 1) {
					keys_bg += cursor2.getInt(0) + "-";
				}
				
				SolbenoItemMeta meta = new SolbenoItemMeta();
				meta.setFavoriteId(cursor2.getInt(2));
				favoritemeta.get(cursor2.getInt(1)).put(cursor2.getInt(0), meta);
			}
			while (cursor2.moveToNext());
		}
		cursor2.close();
		
		if (!keys_rt.equals("")) {
			// Get item metadata from the back-end.
			HashMap<Integer, ContentValues> values_rt = DBUpgrade.getItemMeta(Main.getApiUrl(), "dbupgrade?", 4, 0, keys_rt, prefs.getString("ZID", ""), ItemKeyType.KEY_ID);
			if (values_rt == null) return false;
			
			HashMap<Integer, SolbenoItemMeta> olddmap = downloadmeta.get(4);
			
			for (int item_id : olddmap.keySet()) {

				Uri uri = ContentUris.withAppendedId(ItemContentProvider.DOWNLOAD_URI_ID, olddmap.get(item_id).getDownloadId());
				ContentValues values;	
				if (values_rt.containsKey(item_id)) {
					values = values_rt.get(item_id);
				} else {
					values = new ContentValues();
					// Fallback row: length 0, and separate signed links for preview (pv=1) and
					// full download (pv=0).
					values.put("length", 0);
					String downloadKey = StringHelper.getDownloadKey(4, item_id);
					String previewurl = StringHelper.getSignedApiUrl(Main.getApiUrl(), "dl?item=" + downloadKey + "&pv=1");
					String downloadurl = StringHelper.getSignedApiUrl(Main.getApiUrl(), "dl?item=" + downloadKey + "&pv=0");
					values.put("preview_url", previewurl);
					values.put("download_url", downloadurl);
				}
				context.getContentResolver().update(uri, values, null, null); 

			}
			
			HashMap<Integer, SolbenoItemMeta> oldfmap = favoritemeta.get(4);
			
			for (int item_id : oldfmap.keySet()) {
				
				Uri uri = ContentUris.withAppendedId(ItemContentProvider.FAVORITE_URI_ID, oldfmap.get(item_id).getFavoriteId());
				if (values_rt.containsKey(item_id)) {
					ContentValues values = values_rt.get(item_id);
					context.getContentResolver().update(uri, values, null, null);
				} else {
					// A favorite with no backend metadata is removed rather than kept with stale
					// data.
					context.getContentResolver().delete(uri, null, null);
				}
			}
		}
		
		if (!keys_bg.equals("")) {
			// Get item metadata from the back-end.
			HashMap<Integer, ContentValues> values_bg = DBUpgrade.getItemMeta(Main.getApiUrl(), "dbupgrade?", 1, prefs.getInt("S_WP_C", 18), keys_bg, prefs.getString("ZID", ""), ItemKeyType.KEY_ID);
			if (values_bg == null) return false;
			
			HashMap<Integer, SolbenoItemMeta> olddmap = downloadmeta.get(1);
			
			for (int item_id : olddmap.keySet()) {

				Uri uri = ContentUris.withAppendedId(ItemContentProvider.DOWNLOAD_URI_ID, olddmap.get(item_id).getDownloadId());
				ContentValues values;

				if (values_bg.containsKey(item_id)) {
					values = values_bg.get(item_id);
				} else {
					values = new ContentValues();
					values.put("small_thumb_url", downloadmeta.get(1).get(item_id).getSmallThumbUrl());
					values.put("large_thumb_url", downloadmeta.get(1).get(item_id).getSmallThumbUrl());
					String downloadKey = StringHelper.getDownloadKey(1, item_id);
					String downloadurl = StringHelper.getSignedApiUrl(Main.getApiUrl(), "dl?item=" + downloadKey);
					values.put("download_url", downloadurl);
				}
				context.getContentResolver().update(uri, values, null, null); 

				
			}
			
			HashMap<Integer, SolbenoItemMeta> oldfmap = favoritemeta.get(1);
			
			for (int item_id : oldfmap.keySet()) {
				Uri uri = ContentUris.withAppendedId(ItemContentProvider.FAVORITE_URI_ID, oldfmap.get(item_id).getFavoriteId());
				if (values_bg.containsKey(item_id)) {
					ContentValues values = values_bg.get(item_id);
					context.getContentResolver().update(uri, values, null, null);
				} 
				else {
					context.getContentResolver().delete(uri, null, null);
				}
			}
		
		}

		return true;
	}
	
	public enum Restore {
		OK, IGNORE, FAILED;
	}
	
}

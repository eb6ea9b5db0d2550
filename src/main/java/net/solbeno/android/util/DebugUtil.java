package net.solbeno.android.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

import net.solbeno.android.providers.ItemContentProvider;

public class DebugUtil {

	public static void getDataFromContentID(Context c, int id) {
		// Used for debug purposes only.
		
		Uri content = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		String[] projection = new String[] {
			"*"
		};
		
		String where = "_id" + "=" + id;
		Cursor cursor = c.getContentResolver().query(content, projection, where, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			String[] columns = cursor.getColumnNames();
			
			for (String column : columns) {
				Log.d("SOLBENO", "Column: " + column + " | " + cursor.getString(cursor.getColumnIndex(column)));
			}
		}
	}
	
	public static String getExperimentalData(Context c) {
		// Used for debug purposes only.
		
		Uri content = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		
		String[] projection = new String[] {
				"_id",
				"_data",
				"title"
		};
		
		// Only media rows whose file path contains that folder segment are reported.
		String where = "_data" + " LIKE \"%/solbeno/%\"";
		Cursor cursor = c.getContentResolver().query(content, projection, where, null, null);
		
		String msg = "";

		if (cursor != null) {
			// msg is rebuilt from its previous value on each row, so the returned text accumulates
			// one line per matched file.
			while (cursor.moveToNext()) {
				int type;
				File file = new File(cursor.getString(1));
				String line = msg + "Content provider ID: " + cursor.getString(0) + " | Path: " + cursor.getString(1) + " | File exists: " + file.exists();
				String filename = cursor.getString(2);
				
				// The folder in the path decides the ctype used for the lookup. Rows in any other
				// folder are skipped.
				if (cursor.getString(1).contains("/ringtones/")) {
					type = 4;
				} 
				else if (cursor.getString(1).contains("/notifications/")) {
					type = 50;
				}
				else {
					msg = "";
					continue;
				}
				
				// The item ID follows the last underscore of the title.
				String annotated_id = filename.substring(filename.lastIndexOf("_") + 1, filename.length());

				String[] projection2 = new String[] { 
					"_id", 
					"media_url" 
				};
				String where2 = "_id" + "=?" + " AND " + "ctype" + "=?";
				String[] whereArgs2 = { annotated_id, Integer.toString(type) };
				Cursor cursor2 = c.getContentResolver().query(ItemContentProvider.DOWNLOAD_URI_ID, projection2, where2, whereArgs2, null);
				
				if (cursor2 != null && cursor2.moveToFirst()) {
					msg = line + " | MediaUrl: " + cursor2.getString(1) + "\n";
				}
				else {
					// Unlike the found case, this line gets no trailing newline.
					msg = line + " | NOT FOUND in SolbenoDB";
				}
			}
		}
		
		Log.d("SOLBENO", msg);
		return msg;
		
	}
	
	public static String getMemoryInfo(ActivityManager activityManager) {
		String msg = "";
		if (activityManager != null) {
			MemoryInfo memoryinfo = new MemoryInfo();
        	activityManager.getMemoryInfo(memoryinfo);
        	msg = "Avail: " + memoryinfo.availMem + ", thresh: " + memoryinfo.threshold + ", lowMem: " + memoryinfo.lowMemory;
		} 
		else {
			// A null manager yields "-" instead of memory figures.
			msg = "-";
		}
		
		return msg;
	}

}

package net.solbeno.android.manager;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;

public class FavoriteManager {
	
	/**
	 * Toggles the favorite state. A favoriteId above 0 means the item is favorited, so it is
	 * deleted and queued with action 2. Otherwise it is inserted and queued with action 1.
	 */
	public static void addOrRemoveFavorite(Context context, SolbenoItemMeta meta) {
		long favId;
		
		if (meta.getFavoriteId() > 0) {
			deleteFavorite(context, meta);
			updateFavoritesQueue(context, meta.getCtype(), meta.getId(), 2);
			meta.setFavoriteId(0);
		}
		else {
			favId = insertFavorite(context, meta);
			updateFavoritesQueue(context, meta.getCtype(), meta.getId(), 1);
			meta.setFavoriteId(favId);
		}
		
        Intent broadcast = new Intent("net.solbeno.android.FAVORITE_COUNT_UPDATE");
        broadcast.putExtra("ctype", meta.getCtype());
        broadcast.putExtra("item_id", meta.getId());
        // Sent after the update, so this is 0 after a removal and the new row id after an
        // addition.
        broadcast.putExtra("favorite_id", meta.getFavoriteId());
        context.sendBroadcast(broadcast);
	}
	
	public static void deleteFavorite(Context context, SolbenoItemMeta meta) {
		Uri userFavItemUri = ContentUris.withAppendedId(
				ItemContentProvider.FAVORITE_URI_ID, 
				meta.getFavoriteId());
		
		context.getContentResolver().delete(userFavItemUri, null, null);
	}
	
	/**
	 * Returns the action of the first queued row for this item, or 0 when there is no row or the
	 * query returns a null cursor.
	 */
	private static int getFavoriteSyncAction(Context context, int ctype, int itemId) {
		Uri queueUri = ItemContentProvider.FAVORITE_URI_QUEUE;
		String[] projection = new String[]{"action"};
		String selection = "ctype"+"="+ctype+" AND "+"item_id"+"="+itemId;
		Cursor c = context.getContentResolver().query(queueUri, projection, selection, null, null);
		
		int action = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				action = c.getInt(0);
			}
			c.close();
		}
		
		return action;
	}
	
	public static long insertFavorite(Context context, SolbenoItemMeta meta) {
		Uri returnedUri = context.getContentResolver().insert(
				ItemContentProvider.FAVORITE_URI, 
				meta.asContentValues());
		
		List<String> pathSegments = returnedUri.getPathSegments();
		// Expects the returned URI to carry the new row id as its second path segment. A null URI,
		// a missing segment or a non-numeric segment throws.
		return Long.parseLong(pathSegments.get(ItemContentProvider.CONTENT_ID_PATH_POSITION));
	}
	
	private static void printSyncQueue(Context context) {
		Log.d("SOLBENO", "=== printSyncQueue() ===");
		Uri syncUri = ItemContentProvider.FAVORITE_URI_QUEUE;
		String[] projection = ItemContentProvider.FAVORITE_QUEUE_PROJECTION;
		Cursor cursor = context.getContentResolver().query(syncUri, projection, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				Log.d("SOLBENO", "rowId: " + cursor.getInt(0) + 
						", ctype: "  + cursor.getInt(1) + 
						", item_id: "  + cursor.getInt(2) + 
						", action: "  + cursor.getInt(3));
			}
			cursor.close();
		}
	}
	
	public static void updateFavoritesQueue(Context context, int ctype, int itemId, int action) {
		// Example: adding queues action 1. Removing before sync finds that 1 and deletes the row
		// instead of queuing 2, so nothing is left to sync. The new action's value is never
		// compared.
		int actionDB = getFavoriteSyncAction(context, ctype, itemId);
		
		if (actionDB != 0) {
			/* a pending action for this item is already queued; the new one cancels it out */
			String where = "ctype"+"="+ctype+" AND "+"item_id"+"="+itemId;
			context.getContentResolver().delete(ItemContentProvider.FAVORITE_URI_QUEUE, where, null);
			
			printSyncQueue(context);
			return;
		}
		
		ContentValues values = new ContentValues();
		values.put("ctype", ctype);
		values.put("item_id", itemId);
		values.put("action", action);
			
		context.getContentResolver().insert(ItemContentProvider.FAVORITE_URI_QUEUE, values);
		printSyncQueue(context);
	}
}

/*
 * Shows how many favorites are stored for each ctype (1, 4 and 50) and lets a logged-in user sync
 * the local favorites with the server. resetCounts reads per-ctype counts from the content
 * provider and feeds them to the inherited adapter; it runs on creation, on each
 * FAVORITE_COUNT_UPDATE broadcast and at the end of a successful sync. syncFavorites starts a
 * background task that runs sync, and the syncTask field keeps a second sync from starting while
 * one runs. sync sends the queued local changes, rewrites the local favorites to match the
 * server's reply, clears the queue and posts resetCounts back to the UI thread.
 */
package net.solbeno.android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SyncAction;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.HttpPostRequest;
import net.solbeno.android.util.HttpRequest;
import net.solbeno.android.util.StringHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteSearchCountActivity extends SearchCountActivity {

	/**
	 * Per-ctype favorite counts, keyed by ctype; rebuilt from scratch by each resetCounts call.
	 */
	Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
	private AlertDialog syncDialog;
	/**
	 * Non-null only while a sync is running; syncFavorites uses it as the guard against starting a
	 * second one.
	 */
	private AsyncTask<Void, Void, Void> syncTask;

	private void resetCounts() {
		Cursor cursor;
		// The three known ctypes are seeded with 0 so that a ctype with no rows in the cursor
		// still shows up as 0 rather than null in the string below.
		counts.clear();
		counts.put(1, 0);
		counts.put(4, 0);
		counts.put(50, 0);
		cursor = getContentResolver().query(
				ItemContentProvider.FAVORITE_URI_CTYPE,
				ItemContentProvider.CTYPE_COUNT_PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Log.d("APP",
						"Count: " + cursor.getInt(0) + "-" + cursor.getInt(1));
				// Column 0 is the ctype and column 1 its count; a ctype other than 1, 4 or 50 is
				// stored in the map but never reaches the adapter string.
				counts.put(cursor.getInt(0), cursor.getInt(1));
			}
			cursor.close();
		}
		// Builds a fixed-order "ctype-count;" string. For example, cursor rows (1,3) and (50,2)
		// give "1-3;4-0;50-2;".
		String itemOrder = "" + 1 + "-"
				+ counts.get(1) + ";"
				+ 4 + "-"
				+ counts.get(4) + ";"
				+ 50 + "-"
				+ counts.get(50) + ";";
		getAdapter().addItems(itemOrder);
		working = false;
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Runs on the background thread from syncFavorites and touches the UI only through the
	 * runOnUiThread at the end. Any IO, JSON or null-pointer failure while fetching returns early,
	 * so the local favorites and the queue are left as they were and the counts are not refreshed.
	 */
	private void sync(String userid) {
		String changes = "";
		List<SyncAction> syncActions = new ArrayList<SyncAction>();
		Cursor cursor = getContentResolver().query(
				ItemContentProvider.FAVORITE_URI_QUEUE,
				ItemContentProvider.FAVORITE_QUEUE_PROJECTION, null, null,
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Queue columns 1, 2 and 3 are read as ctype, item id and action, in that order.
				syncActions.add(new SyncAction(cursor.getInt(1), cursor.getInt(2), cursor
						.getInt(3)));
			}
			cursor.close();
		}
		// Generate changes list (ctype-item_id-action)
		for (SyncAction action : syncActions) {
			// Each entry ends in a comma, so two queued actions give e.g. "1-42-1,4-17-0,". An
			// empty queue sends an empty string.
			changes += action.getCtype() + "-" + action.getItemId() + "-"
					+ action.getAction() + ",";
		}
		// Fetch data
		final int int_userid = Integer.parseInt(userid);
		String auth_key = "";
		// auth_key = (user id * 13)-timestamp-md5(user id + "#sf#" + timestamp)
		final long timestamp = System.currentTimeMillis();
		auth_key += (int_userid * 13) + "-" + timestamp + "-";
		String auth_hash = StringHelper.md5(int_userid + "#sf#"
				+ timestamp);
		auth_key += auth_hash;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The same "ZID" setting is passed again to the request constructor below.
		params.add(new BasicNameValuePair("zid", settings.getString("ZID", "")));
		params.add(new BasicNameValuePair("wallpaper_class", Integer.toString(settings.getInt(
				"S_WP_C", 18))));

		params.add(new BasicNameValuePair("auth_key", auth_key));
		params.add(new BasicNameValuePair("changes", changes));
		Map<String, SolbenoItemMeta> items = new HashMap<String, SolbenoItemMeta>();
		HttpRequest postRequest = new HttpPostRequest(Main.getApiUrl(),
				"syncfavorites?", settings
						.getString("ZID", ""), params, 1);
		try {
			String jsonString = EntityUtils.toString(
					postRequest.execute().getEntity());
			JSONObject jo = new JSONObject(jsonString);
			JSONArray favorites = jo.getJSONArray("favorites");
			int size = favorites.length();
			for (int i = 0; i < size; i++) {
				JSONObject entry = favorites.getJSONObject(i);
				SolbenoItemMeta item = new SolbenoItemMeta();
				int ctype = entry.getInt("ctype");
				item.setCtype(ctype);
				item.setId(entry.getInt("item_id"));
				item.setTitle(entry.getString("title"));
				item.setUsername(entry.getString("username"));
				item.setDownloads(entry.getInt("downloads"));
				item.setGrade(entry.getInt("grade"));
				item.setSize(entry.getInt("size"));
				item.setTags(entry.getString("tags"));
				item.setCategory(entry.getInt("category"));
				item.setDescription(entry.getString("description"));
				item.setZcode(entry.getString("zcode"));
				item.setAvatarUrl(entry.getString("avatar_url"));
				item.setDownloadUrl(entry.getString("download_url"));
				// Only ctype 1 carries thumbnail URLs and only ctypes 4 and 50 carry preview URL
				// and length; other ctypes get just the common fields.
				if (ctype == 1) {
					item.setSmallThumbUrl(entry.getString("small_thumb_url"));
					item.setLargeThumbUrl(entry.getString("large_thumb_url"));
				} else if (ctype == 4
						|| ctype == 50) {
					item.setPreviewUrl(entry.getString("preview_url"));
					item.setLength(entry.getInt("length"));
				}
				// The key has the same "ctype-id" form as the client keys built below, so the two
				// sets can be compared directly.
				items.put("" + ctype + "-" + item.getId(), item);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		Log.d("APP", "Number of items from server: " + items.size());

		// Fetch client items
		Set<String> clientFavorites = new HashSet<String>();
		String[] projection = { "ctype", "item_id" };
		cursor = getContentResolver().query(ItemContentProvider.FAVORITE_URI,
				projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					clientFavorites.add("" + cursor.getInt(0) + "-"
							+ cursor.getInt(1));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		Log.d("APP", "Number of items in client: " + clientFavorites.size());

		// Server favorites that are not stored locally are inserted.
		for (SolbenoItemMeta item : items.values()) {
			if (!clientFavorites.contains("" + item.getCtype() + "-"
					+ item.getId())) {
				Log.d("APP", "Adding item: " + item.getTitle());
				getContentResolver().insert(ItemContentProvider.FAVORITE_URI,
						item.asContentValues());
			}
		}
		// Any local favorite missing from the server reply is deleted, so the reply alone decides
		// the final set. A key such as "4-17" splits back into ctype 4 and item id 17.
		for (String id : clientFavorites) {
			if (!items.containsKey(id)) {
				String[] itemIds = id.split("-");
				int ctype = Integer.parseInt(itemIds[0]);
				int item_id = Integer.parseInt(itemIds[1]);
				getContentResolver().delete(ItemContentProvider.FAVORITE_URI,
						"ctype" + "=" + ctype + " AND " + "item_id"
								+ "=" + item_id, null);
			}
		}
		// The queue is cleared only after the reconcile, so a failed fetch keeps the pending
		// changes for the next sync.
		getContentResolver()
				.delete(ItemContentProvider.FAVORITE_URI_QUEUE, null, null);
		// resetCounts updates the adapter, so it has to run on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resetCounts();
			}
		});
	}

	private void syncFavorites() {
		final String userid = settings.getString(
				"S_LI_UI", null);
		Log.d("APP", "userid:" + userid);
		// Without a stored user id nothing happens, and a second request while syncTask is set is
		// ignored.
		if (userid != null) {
			if (syncTask == null) {
				showSyncProgressDialog();
				syncTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void ... params) {
						sync(userid);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// Clearing the field lets the next menu request start a new sync.
						syncTask = null;
						hideSyncProgressDialog();
					}

				};
				syncTask.execute();
			}
		}
	}

	public void hideSyncProgressDialog() {
		if (syncDialog != null) {
			syncDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewStub stub = (ViewStub) findViewById(R.id.actionbar_single_line_stub);
		stub.setVisibility(View.VISIBLE);
		TextView tv = (TextView) findViewById(R.id.header);
		tv.setText(R.string.favorites);
		resetCounts();
		((ListView) findViewById(R.id.search_list)).setVisibility(View.VISIBLE);
		// Counts are re-read on each FAVORITE_COUNT_UPDATE broadcast; the receiver is unregistered
		// in onDestroy.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"net.solbeno.android.FAVORITE_COUNT_UPDATE")) {
					resetCounts();
				}

			}
		};
		registerReceiver(receiver, new IntentFilter(
				"net.solbeno.android.FAVORITE_COUNT_UPDATE"));

		ImageView home = (ImageView) findViewById(R.id.home_button);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBroadcast(new Intent("net.solbeno.android.ACTION_HOME"));
			}
		});

		ImageView search = (ImageView) findViewById(R.id.search_button);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		motdHtml = settings.getString("S_MOTD_F",
				"");
		// The dialog is shown only when the stored HTML is non-empty and differs from motdId.
		if (!motdHtml.equals("") && !motdHtml.equals(motdId)) {
			motdSetting = "S_MOTD_F";
			showDialog(0);
		}
		AnalyticsTracker.trackPageView("/FavoriteScreen");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		if (syncTask != null) {
			syncTask.cancel(true);
		}
		hideSyncProgressDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// The row view's id is used as the ctype and its tag is compared with "0"; a row tagged
		// "0" does nothing.
		final int ctype = view.getId();
		final Object tag = view.getTag();
		if (!tag.equals("0")) {
			Intent intent;
			switch (ctype) {
			case 1:
				AnalyticsTracker.trackEvent("List", "FavoritedWallpapers", 0);
				intent = new Intent(FavoriteSearchCountActivity.this,
						LocalWallpapersActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("location",
						C.Location.FAVORITES);
				intent.putExtra("ctype", ctype);
				startActivity(intent);
				break;
			case 4:
			case 50:
				String trackAudio = "";
				// Ctypes 4 and 50 open the same activity and differ only in the tracked event name
				// and the ctype extra.
				if (ctype == 50) {
					trackAudio = "NotificationSounds";
				} else {
					trackAudio = "Ringtones";
				}
				AnalyticsTracker.trackEvent("List", "Favorited" + trackAudio, 0);
				intent = new Intent(FavoriteSearchCountActivity.this,
						LocalRingtonesActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("location",
						C.Location.FAVORITES);
				intent.putExtra("ctype", ctype);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sync:
			AnalyticsTracker.trackEvent("Menu", "FavoriteSync", 0);
			syncFavorites();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Login state is taken from "S_LI_UN", while syncFavorites reads "S_LI_UI".
		if (settings.getString("S_LI_UN", null) != null) {
			menu.findItem(R.id.login).setVisible(false);
			menu.findItem(R.id.logout).setVisible(true);
			menu.findItem(R.id.sync).setVisible(true);
		} else {
			menu.findItem(R.id.login).setVisible(true);
			menu.findItem(R.id.logout).setVisible(false);
			menu.findItem(R.id.sync).setVisible(false);
		}
		return true;
	}

	public void showSyncProgressDialog() {
		if (syncDialog == null) {
			View view = View.inflate(this,
					R.layout.sync_favorites_dialog, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// With setCancelable(false) the back key can't dismiss the dialog, so the cancel
			// button is the way to stop a sync.
			builder.setCancelable(false);
			builder.setTitle(R.string.syncing);
			builder.setView(view);
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("APP", "Cancel sync clicked...");
							if (syncTask != null) {
								// A cancelled AsyncTask skips onPostExecute, so this handler
								// clears syncTask and dismisses the dialog itself.
								syncTask.cancel(true);
								syncTask = null;
							}
							dialog.dismiss();
							// Setting the field to null makes the next showSyncProgressDialog
							// build a fresh dialog, not reuse the dismissed one.
							syncDialog = null;
						}
					});
			syncDialog = builder.create();
		}
		syncDialog.show();
	}

}

/*
 * Shows a paged, searchable list of wallpapers, two per row, with ads interleaved. getItems runs
 * an AsyncTask that marks local downloads and favorites, fetches one page of search results (from
 * HttpCache when it holds the URL), and parses them; onPostExecute appends the page through
 * addItemsToAdapter. The scroll listener asks for the next page near the bottom of the list, and
 * loadItemsTask being null is what lets it. Broadcasts update download, favorite and thumbnail
 * state in rows already shown, and resetAndUpdateList clears the list and starts over from the
 * first page.
 */
package net.solbeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.solbeno.android.ads.SolbenoAd;
import net.solbeno.android.list.WallpaperListAdapter;
import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.HttpCache;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.BitmapLoader2;
import net.solbeno.android.util.HttpGetRequest;
import net.solbeno.android.util.HttpRequest;
import net.solbeno.android.util.WallpaperRow;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseWallpaperActivity extends BrowseListActivity{
	
	private WallpaperListAdapter adapter;
	/**
	 * Non-null while a page fetch is pending; the scroll listener and the broadcast receiver check
	 * it so that only one fetch runs at a time.
	 */
	private AsyncTask<Void, Void, List<Object>> loadItemsTask;
	/**
	 * Set when the server returns fewer than 15 items for a page, which stops the scroll listener
	 * from asking for more.
	 */
	private boolean endOfList = false;
	protected BroadcastReceiver receiver;
	/**
	 * Cooldown for the family-filter toast, consumed by isBabesOrHunksInList and reset to zero by
	 * resetAndUpdateList.
	 */
	public int toastCounter = 0;
	public int wallpaperClass;
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
	 * loader bound to the newest activity.
	 */
	public static BitmapLoader2 bitmapLoader;
	
	@Override
	protected void getItems() {
		loadItemsTask = new AsyncTask<Void, Void, List<Object>>() {
			@Override
			protected List<Object> doInBackground(Void... voids) {
				// Builds an item id to row id map for downloaded wallpapers (ctype=1), so each
				// parsed item can be marked without one query per item.
				final Cursor downloads = getContentResolver().query(ItemContentProvider.DOWNLOAD_URI, ItemContentProvider.ID_AND_ITEMID_PROJECTION, "ctype=1", null, null);
				final HashMap<Integer, Integer> downloadedItems = new HashMap<Integer, Integer>();
				if (downloads != null) {
					while (downloads.moveToNext()) {
						downloadedItems.put(downloads.getInt(1), downloads.getInt(0));
					}
					downloads.close();
				}
				
				final Cursor favorites = getContentResolver().query(ItemContentProvider.FAVORITE_URI, ItemContentProvider.ID_AND_ITEMID_PROJECTION, "ctype=1", null, null);
				final HashMap<Integer, Integer> favoritedItems = new HashMap<Integer, Integer>();
				if (favorites != null) {
					while (favorites.moveToNext()) {
						favoritedItems.put(favorites.getInt(1), favorites.getInt(0));
					}
					favorites.close();
				}
				
				
				final StringBuilder sb = new StringBuilder();
				sb.append("search?"+ "q="+URLEncoder.encode(search));
				sb.append("&ctype=1");
				sb.append("&subtype="+settings.getInt("S_WP_C", 18));
				sb.append("&order="+order);
				sb.append("&limit=30");
				// The offset comes from the adapter, so each fetch asks for the page after what is
				// already shown; after resetAndUpdateList clears the adapter, paging starts again
				// from the first page.
				sb.append("&offset="+adapter.getItemCount());
				sb.append("&family_filtered="+(settings.getBoolean("S_FF", true) ? "1" : "0"));
				sb.append("&category_filter="+filter);
				sb.append("&il_ads_failed="+(settings.getBoolean("S_ADS_IL_F", false) ? "1" : "0"));
				
				final HttpRequest httpGet = new HttpGetRequest(Main.getApiUrl(), sb.toString(), settings.getString("ZID", ""), 5);
				
				// The full request URL is the cache key, so a repeated query with the same offset
				// skips the network. A failed request returns null, and onPostExecute turns that
				// into the FAILED loading mode.
				String response = HttpCache.get(httpGet.getRequestUrl());
				if (response == null) {
					try {
						response = EntityUtils.toString(httpGet.execute().getEntity());
						HttpCache.put(httpGet.getRequestUrl(), response);
					} catch (ParseException e) {
					        	e.printStackTrace();
					        	return null;
					} catch (IOException e) {
					        	e.printStackTrace();
					        	return null;
					} catch (NullPointerException e) {
						e.printStackTrace();
						return null;
					}
				}
				
				try {
					final JSONObject data = new JSONObject(response);
					final JSONArray items = data.getJSONArray("items");
					final int itemCount = items.length();
					final List<Object> populatedItems = new ArrayList<Object>();
					for (int i = 0; i < itemCount; i++) {
						final JSONObject jObj = items.getJSONObject(i);
						
						// Any entry with an "ad" key becomes an ad object; all other entries must
						// carry every field read below, or a JSONException drops the whole page.
						if (jObj.has("ad")) {
							populatedItems.add(new SolbenoAd(jObj));
						} else {
							final SolbenoItemMeta wpObj = new SolbenoItemMeta();
							wpObj.setId(jObj.getInt("id"));
							wpObj.setCtype(1);
							wpObj.setTitle(jObj.getString("title"));
							wpObj.setUsername(jObj.getString("username"));
							wpObj.setSize(jObj.getInt("size"));
							wpObj.setDownloads(jObj.getInt("downloads"));
							wpObj.setGrade(Float.parseFloat(jObj.getString("grade")));
							wpObj.setTags(jObj.getString("tags"));
							wpObj.setCategory(jObj.getInt("category"));
							wpObj.setDescription(jObj.getString("description"));
							wpObj.setZcode(jObj.getString("zcode"));
							wpObj.setDownloadUrl(jObj.getString("download_url"));
							wpObj.setAvatarUrl(jObj.getString("avatar_url"));
							wpObj.setSmallThumbUrl(jObj.getString("small_thumb_url"));
							wpObj.setLargeThumbUrl(jObj.getString("large_thumb_url"));
							// Items missing from the maps get -1 for their download and favorite
							// ids.
							wpObj.setDownloadId(downloadedItems.get(jObj.getInt("id")) != null ? downloadedItems.get(jObj.getInt("id")) : -1);
							wpObj.setFavoriteId(favoritedItems.get(jObj.getInt("id")) != null ? favoritedItems.get(jObj.getInt("id")) : -1);
							wpObj.setCategoryName(C.categories.get(1).get(wpObj.getCategory()));
							populatedItems.add(wpObj);
						}
					}
					
					// The limit is 30 but the threshold is 15, so a page of 12 items marks the
					// end, while a page of 20 still allows one more fetch.
					endOfList = itemCount < 15;
					return populatedItems;
				} catch (ParseException e) {
					        	e.printStackTrace();
					        	return null;
				} catch (IOException e) {
					        	e.printStackTrace();
					        	return null;
				} catch (JSONException e) {
					        	e.printStackTrace();
					        	return null;
				} catch (NullPointerException e) {
	 				        	e.printStackTrace();
				        	return null;
				}
			}

			@Override
			protected void onPostExecute(final List<Object> items) {
				// DONE is set first and then replaced by FAILED when the fetch or parse returned
				// null; an empty list just leaves the mode at DONE.
				setLoadingMode(LoadingMode.DONE);
				if (items == null) {
					setLoadingMode(LoadingMode.FAILED);
				} else if (items.size() > 0) {
					addItemsToAdapter(items);
					loadVisibleThumbs();
					
				}
				
				// The hint is skipped when order is 4 and when the family filter is off.
				if(order!=4&&settings.getBoolean("S_FF", true)){
					if(isBabesOrHunksInList()){
						Toast.makeText(BrowseWallpaperActivity.this,"Turn off Family filter in MENU > SETTINGS to see Babes and Hunks", Toast.LENGTH_LONG).show();
					}
				}
				
				if (!search.equals("")) {
					updateTitle("\""+search+"\"",false);
				} else if (order == 4) {
					updateTitle(getString(R.string.wallpapers), false);
				} else {
					updateTitle(getString(R.string.wallpapers), true);
				}
				
				// When order 4 runs out of results, order switches to 0 and endOfList is cleared,
				// so the next scroll fetch goes on with the other order.
				if (order == 4 && endOfList) {
					order = 0;
					endOfList = false;
					Toast.makeText(BrowseWallpaperActivity.this, R.string.featured_ended, Toast.LENGTH_LONG).show();
				}
				
				// Clearing the task here lets the scroll listener start the next fetch.
				loadItemsTask = null;
			}
			
			
		}.execute();
	}
	/**
	 * Returns true only when the counter is zero, the filter has more dash-separated ids than the
	 * category table's size minus five, and it lacks 14 or 15. On a true result the counter
	 * becomes 4, so the next four calls return false while counting down to zero. A call at zero
	 * whose filter test fails also decrements, leaving the counter negative until
	 * resetAndUpdateList zeroes it.
	 */
	private boolean isBabesOrHunksInList() {
		if (toastCounter == 0
				&& filter.split("-").length > (C.categories.get(1).size() - 5)
				&& (!filter.contains("14") || !filter.contains("15"))) {
			toastCounter=4;
			return true;
		}
		toastCounter--;
		return false;
	}
	protected ArrayAdapter<Object> getAdapter() {
		return adapter;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,1);
		// Reads the wallpaper class from S_WP_C with the same default of 18 that getItems sends as
		// subtype.
		wallpaperClass = PreferenceManager.getDefaultSharedPreferences(this).getInt("S_WP_C", 18);
		bitmapLoader = new BitmapLoader2(BrowseWallpaperActivity.this);
		adapter = new WallpaperListAdapter(this,ctype,location);
		((ListView)findViewById(R.id.list)).setAdapter(adapter);
		((ListView)findViewById(R.id.list)).setFocusable(false);
		((ListView)findViewById(R.id.list)).setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				loadVisibleThumbs();
				if (!endOfList
						&& loadItemsTask == null
						&& scrollState == SCROLL_STATE_IDLE) {
					// Example: with 40 entries, a last visible position of 35 is past 34, so the
					// next page is requested.
					if (view.getLastVisiblePosition() > view.getCount() - 6) {
						AnalyticsTracker.trackEvent("Browse",
								"LoadMoreWallpapers",
								0);
						getItems();
					}
					
					// The loading indicator shows only when the very last entry is on screen.
					if (view.getLastVisiblePosition() >= view.getCount() - 1) {
						setLoadingMode(LoadingMode.LOADING);
					}
				}

			}

			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) {
			}
		});
		
		final IntentFilter filter = new IntentFilter();
		filter.addAction("net.solbeno.android.ACTION_BITMAP_LOADED");
		filter.addAction("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE");
		filter.addAction("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS");
		filter.addAction("net.solbeno.android.SETTINGS_CHANGED");
		filter.addAction("net.solbeno.android.ACTION_LOADING_FAILED");
		filter.addAction("net.solbeno.android.FAVORITE_COUNT_UPDATE");
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each branch below searches the rows for the item id and updates only the first
				// match, checking both slots of a row. item1 is never null-checked, unlike item2.
				if (intent.getAction().equals("net.solbeno.android.ACTION_BITMAP_LOADED")) {
					adapter.notifyDataSetChanged();
				} else if (intent.getAction().equals("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE")){
					int ctype = intent.getIntExtra("ctype", 0);
					int itemId = intent.getIntExtra("item_id", 0);
					long downloadId = intent.getLongExtra("download_id", -1);
					String localPath = intent.getStringExtra("local_path");
					Log.i("SOLBENO", "ctype:"+ctype+", itemId:"+itemId+", downloadId:"+downloadId);
					if (ctype == 1) {
						for (int index = 0; index < adapter.getCount(); index++) {
							if (adapter.getItem(index) instanceof WallpaperRow) {
								WallpaperRow wp = (WallpaperRow) adapter.getItem(index);
								if (wp.item1.getId() == itemId) {
									wp.item1.setDownloadId(downloadId);
									wp.item1.setDownloading(false);
									wp.item1.setLocalPath(localPath);
									adapter.notifyDataSetChanged();
									break;
								} else if (wp.item2 != null && wp.item2.getId() == itemId) {
									wp.item2.setDownloadId(downloadId);
									wp.item2.setDownloading(false);
									wp.item2.setLocalPath(localPath);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				} else if (intent.getAction().equals("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS")) {
					int ctype = intent.getIntExtra("ctype", 0);
					int itemId = intent.getIntExtra("item_id", 0);
					Log.i("SOLBENO", "ctype:"+ctype+", itemId:"+itemId);
					if (ctype == 1) {
						for (int index = 0; index < adapter.getCount(); index++) {
							if (adapter.getItem(index) instanceof WallpaperRow) {
								WallpaperRow wp = (WallpaperRow) adapter.getItem(index);
								if (wp.item1.getId() == itemId) {
									wp.item1.setDownloading(true);
									adapter.notifyDataSetChanged();
									break;
								} else if (wp.item2 != null && wp.item2.getId() == itemId) {
									wp.item2.setDownloading(true);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				} else if(intent.getAction().equals("net.solbeno.android.ACTION_LOADING_FAILED")){
					Toast.makeText(getBaseContext(), "Connection failed", Toast.LENGTH_LONG).show();
				}else if (intent.getAction().equals("net.solbeno.android.SETTINGS_CHANGED")) {
					// Settings changes rebuild the list from scratch.
					resetAndUpdateList();
					
				}else if (intent.getAction().equals("net.solbeno.android.FAVORITE_COUNT_UPDATE")) {
					int ctype = intent.getIntExtra("ctype", 0);
					int itemId = intent.getIntExtra("item_id", -1);
					long favoriteId = intent.getLongExtra("favorite_id", -1);
					if (ctype == 1) {
						for (int index = 0; index < adapter.getCount(); index++) {
							if (adapter.getItem(index) instanceof WallpaperRow) {
								WallpaperRow wp = (WallpaperRow) adapter.getItem(index);
								if (wp.item1.getId() == itemId) {
									wp.item1.setFavoriteId(favoriteId);
									adapter.notifyDataSetChanged();
									break;
								} else if (wp.item2 != null && wp.item2.getId() == itemId) {
									wp.item2.setFavoriteId(favoriteId);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
				}
				// Runs after every broadcast, so any of them clears a leftover LOADING indicator
				// while no fetch is pending.
				if (loadItemsTask == null) {
					setLoadingMode(LoadingMode.DONE);
				}
				
			}
		};
		// Registered only after the adapter exists, because the receiver reads and notifies it;
		// onDestroy unregisters it.
		registerReceiver(receiver, filter);
		
		getItems();
	}


	
	protected int getItemCount() {
		return adapter.getCount();
	}
	
	private void addItemsToAdapter(final List<Object> items) {
		// Reuses the last row when it still has a free second slot, so a page that ended on an odd
		// wallpaper is completed by the first wallpaper of the next page.
		WallpaperRow row = (adapter.getCount() > 0 && adapter.getItem(adapter.getCount() - 1) instanceof WallpaperRow) ? (WallpaperRow) adapter.getItem(adapter.getCount() - 1) : null;
		row = row != null && row.item2 == null ? row : null;
		for (Object item : items) {
			if (item instanceof SolbenoItemMeta) {
				if (row == null) {
					row = new WallpaperRow();
					row.item1 = (SolbenoItemMeta) item;
					adapter.add(row);
				} else {
					// An ad does not close the open row. Example: items W1, Ad, W2 add a row
					// holding W1, then the ad; W2 fills that earlier row, which leaves it above
					// the ad.
					row.item2 = (SolbenoItemMeta) item;
					row = null;
				}
			} else {
				adapter.add(item);
			}
		}
		
		adapter.notifyDataSetChanged();
		// The ad keywords are the S_AD_WRD setting plus the search text; with no search the
		// keywords are empty.
		if(search!=null&&!search.equals("")){
			requestAd(settings.getString("S_AD_WRD", "")+" "+search);
		}else{
			requestAd("");
		}
	}
	
	private void loadVisibleThumbs() {
		final int count = getListView().getCount();
		// The range runs from the first visible position to two past the last, and always reaches
		// at least position 5. Example: with positions 0 to 1 visible, the end is 3, raised to 5,
		// so rows 0 to 5 are requested (bounded by the count). The LinkedHashSet drops duplicate
		// URLs and keeps on-screen order.
		int first = getListView().getFirstVisiblePosition();
		int last = getListView().getLastVisiblePosition() + 2;
		first = first < 0 ? 0 : first;
		last = last < 5 ? 5 : last;
		final LinkedHashSet<String> urls = new LinkedHashSet<String>();
		for (int i = first; i <= last && i < count; i++) {
			if (adapter.getItem(i) instanceof WallpaperRow) {
				final WallpaperRow row = (WallpaperRow) adapter.getItem(i);
				urls.add(row.item1.getSmallThumbUrl());
				if (row.item2 != null) {
					urls.add(row.item2.getSmallThumbUrl());
				}
			}
		}
		bitmapLoader.load(urls);
	}
	
	  @Override
	    protected void onDestroy() {
		  super.onDestroy();
		  if (receiver != null) {
			  unregisterReceiver(receiver);
			  receiver = null;
		  }
		  
		  // Cancelling the fetch keeps onPostExecute from touching the adapter of a destroyed
		  // activity, because a cancelled AsyncTask gets onCancelled instead.
		  if (loadItemsTask != null) {
			  loadItemsTask.cancel(true);
			  loadItemsTask = null;
		  }
	 }

	@Override
	void resetAndUpdateList() {
		toastCounter =0;
		// The saved filter is restored only when no search is active and S_WP_F_REM is set.
		if (search.equals("")&&settings.getBoolean("S_WP_F_REM", false)) {
			filter = settings.getString("S_WP_FILTER", "14-15");
		}
		// The cancelled task never reaches onPostExecute, so its page is not added to the cleared
		// adapter; getItems then replaces loadItemsTask.
		if (loadItemsTask != null) {
			loadItemsTask.cancel(true);
		}
		adapter.clear();
		setLoadingMode(LoadingMode.LOADING);
		getItems();
	}

	

}

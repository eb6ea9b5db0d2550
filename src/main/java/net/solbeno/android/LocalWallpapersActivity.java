package net.solbeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import net.solbeno.android.manager.FavoriteManager;
import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.BitmapLoader2;
import net.solbeno.android.util.WallpaperItemView;
import net.solbeno.android.util.WallpaperViewHolder;

/**
 * Lists local wallpapers two per row. It shows either the downloads or the favorites, chosen by
 * location, and pages rows in from ItemContentProvider.
 */
public class LocalWallpapersActivity extends LocalListActivity {

	private static final int ALERT_UNOPTIMIZED_WALLPAPER = 1;
	private ArrayAdapter<WallpaperRow> adapter;
	BitmapLoader2 bitmapLoader;

	public LocalWallpapersActivity() {

	}

	/**
	 * This is a toggle. If anything is marked, all marks are cleared. Otherwise every loaded item
	 * in both columns is marked.
	 */
	@Override
	protected void checkItems() {
		if (marked.size() > 0) {
			marked.clear();
		} else {
			for (int i = 0; i < adapter.getCount(); i++) {
				marked.add(adapter.getItem(i).item1);
				if (adapter.getItem(i).item2 != null) {
					marked.add(adapter.getItem(i).item2);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Pairs consecutive items into rows. Pairing restarts on each call, so a call with 5 items
	 * gives rows (1,2), (3,4), (5,null). Full pages of 30 always fill their rows.
	 */
	private void addItemsToAdapter(Collection<SolbenoItemMeta> col) {
		WallpaperRow wr = null;
		for (SolbenoItemMeta r : col) {

			if (wr == null) {

				wr = new WallpaperRow();
				wr.item1 = r;

				adapter.add(wr);

			} else {
				wr.item2 = r;
				wr = null;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getItemCount() {
		int count = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			count++;
			if (adapter.getItem(i).item2 != null) {
				count++;
			}
		}
		return count;
	}

	@Override
	protected void getItems() {
		Uri uri = null;
		Uri uri2 = null;
		if (location == C.Location.DOWNLOADS) {
			uri = ItemContentProvider.DOWNLOAD_URI;
			uri2 = ItemContentProvider.FAVORITE_URI;
		} else {
			uri = ItemContentProvider.FAVORITE_URI;
			uri2 = ItemContentProvider.DOWNLOAD_URI;
		}
		// Maps item id (column 1) to row id (column 0) in the other table. An item missing from
		// that table gets -1 below.
		Map<Integer, Integer> otherIds = new HashMap<Integer, Integer>();
		Cursor ids = getContentResolver().query(uri2,
				ItemContentProvider.ID_AND_ITEMID_PROJECTION, "ctype=1", null,
				null);
		if (ids != null) {
			while (ids.moveToNext()) {
				otherIds.put(ids.getInt(1), ids.getInt(0));
			}
		}

		ids.close();
		// Fetches at most 30 rows starting at offset. With offset 60 this reads rows 61 to 90 in
		// the chosen sort order.
		String sort = orderSql[order];
		Cursor itemCursor = getContentResolver().query(uri,
				ItemContentProvider.WALLPAPER_PROJECTION, "ctype=1", null,
				sort + " LIMIT " + offset + "," + 30);
		// Keyed by item id, so the cursor order is kept. A repeated id keeps its first position
		// but takes the later row's values.
		Map<Integer, SolbenoItemMeta> items = new LinkedHashMap<Integer, SolbenoItemMeta>();

		while (itemCursor.moveToNext()) {
			SolbenoItemMeta item = new SolbenoItemMeta();
			item.setCtype(1);
			item.setDescription(itemCursor.getString(1));
			item.setTags(itemCursor.getString(2));
			item.setCategory(itemCursor.getInt(3));
			item.setTitle(itemCursor.getString(4));
			item.setId(itemCursor.getInt(5));
			item.setUsername(itemCursor.getString(6));
			item.setSize(itemCursor.getInt(7));
			item.setDownloads(itemCursor.getInt(8));
			item.setGrade(itemCursor.getFloat(9));
			item.setZcode(itemCursor.getString(10));
			item.setAvatarUrl(itemCursor.getString(11));
			item.setSmallThumbUrl(itemCursor.getString(12));
			item.setLargeThumbUrl(itemCursor.getString(13));
			item.setDownloadUrl(itemCursor.getString(14));
			if (location == C.Location.DOWNLOADS) {
				item.setDownloadId(itemCursor.getInt(0));
				item.setFavoriteId(otherIds.get(item.getId()) != null ? otherIds
						.get(item.getId()) : -1);
			} else {
				item.setDownloadId(otherIds.get(item.getId()) != null ? otherIds
						.get(item.getId()) : -1);
				item.setFavoriteId(itemCursor.getInt(0));
			}
			item.setCategoryName(C.categories.get(1)
					.get(item.getCategory()));
			items.put(item.getId(), item);
		}

		itemCursor.close();

		if (items.size() == 0) {
			// The stub is inflated only once. On later empty results the inflated view is just
			// shown again.
			if (emptyView == null) {
				ViewStub empty = (ViewStub) findViewById(R.id.stub_empty_view);
				emptyView = empty.inflate();
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			addItemsToAdapter(items.values());
			// Offset advances by distinct ids added, not by cursor rows read.
			offset += items.size();
			loadVisibleThumbs();
			requestAd("");
		}

		// Compares against items, not adapter rows, so the pairing does not end the list early.
		if (getItemCount() >= count) {
			endOfList = true;
		}

		setLoadingMode(LoadingMode.DONE);

	}

	/**
	 * Linear scan over both columns. Returns null when the id is not among the loaded items.
	 */
	private SolbenoItemMeta getItemFromAdapter(int id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).item1.getId() == id) {
				return adapter.getItem(i).item1;
			} else if ((adapter.getItem(i).item2 != null)
					&& (adapter.getItem(i).item2.getId() == id)) {
				return adapter.getItem(i).item2;
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is the one used when opening WallpaperItemDetail from a tile.
		case ALERT_UNOPTIMIZED_WALLPAPER:
			if (resultCode == RESULT_OK) {
				String name = data.getData().toString();
				// Reloads from the first page so the removed item drops out of the list.
				count--;
				resetAndUpdateList();
				if (location == C.Location.DOWNLOADS) {
					Toast.makeText(this, name + " deleted from downloaded wallpapers", Toast.LENGTH_LONG).show();
				} else if (location == C.Location.FAVORITES) {
					Toast.makeText(this, name + " removed from favorites", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, 1);
		bitmapLoader = new BitmapLoader2(this);
		adapter = new ArrayAdapter<WallpaperRow>(this, 0) {

			private void setupItemView(final SolbenoItemMeta item,
					final WallpaperItemView iv) {
				// INVISIBLE rather than GONE keeps the empty half's space, so a lone last item
				// stays in the left column.
				if (item == null) {
					iv.getParent().setVisibility(View.INVISIBLE);
					return;
				} else {
					iv.getParent().setVisibility(View.VISIBLE);
				}
				// Listeners are reattached on every bind because recycled row views may still hold
				// a previous item's handlers.
				iv.getParent().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(getContext(),
										WallpaperItemDetail.class);
								i.putExtra("item", item);
								i.putExtra("location", location);
								startActivityForResult(i, ALERT_UNOPTIMIZED_WALLPAPER);
							}
						});
				if (bitmapLoader.get(item.getSmallThumbUrl()) != null) {
					iv.getThumb().setImageBitmap(
							bitmapLoader.get(item.getSmallThumbUrl()));
				} else {
					iv.getThumb().setImageResource(
							R.drawable.wallpaper_placeholder);
				}
				iv.getTitle().setText(item.getTitle());
				if (location == C.Location.DOWNLOADS) {
					iv.getDelete().setChecked(marked.contains(item));
					iv.getDelete().setVisibility(View.VISIBLE);
					iv.getDelete().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (marked.contains(item)) {
								iv.getDelete().setChecked(false);
								marked.remove(item);
							} else {
								iv.getDelete().setChecked(true);
								marked.add(item);
							}
						}
					});
					iv.getFavorite().setVisibility(View.GONE);
				} else {
					iv.getDownloaded().setVisibility(
							item.getDownloadId() > -1 ? View.VISIBLE
									: View.GONE);
					iv.getProgress().setVisibility(
							item.isDownloading() ? View.VISIBLE : View.GONE);
					// Favorite state needs an id above 0, while the downloaded marker shows for
					// any id above -1.
					if (item.getFavoriteId() > 0) {
						iv.getFavorite().setImageResource(R.drawable.small_favorite_active);
					} else {
						iv.getFavorite().setImageResource(R.drawable.small_favorite);
					}
					iv.getFavorite().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FavoriteManager.addOrRemoveFavorite(LocalWallpapersActivity.this, item);
						}
					});
				}
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				WallpaperViewHolder holder = null;
				// Inflates only when no view can be recycled. Otherwise the cached holder saves
				// findViewById calls.
				if (v == null) {
					v = View.inflate(LocalWallpapersActivity.this, R.layout.wallpaper_row, null);
					holder = new WallpaperViewHolder();
					holder.setView1(new WallpaperItemView(v.findViewById(R.id.item1)));
					holder.setView2(new WallpaperItemView(v.findViewById(R.id.item2)));
					v.setTag(holder);
				} else {
					holder = (WallpaperViewHolder) v.getTag();
				}
				final WallpaperRow row = getItem(position);
				setupItemView(row.item1, holder.getView1());
				setupItemView(row.item2, holder.getView2());

				return v;
			}

		};

		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		((ListView) findViewById(R.id.list)).setFocusable(false);

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					// Fetches the next page once the last visible row is within the final 5. With
					// 15 rows, that is when the last visible position is 10 or more.
					if (!endOfList && view.getLastVisiblePosition() > view.getCount() - 6) {
						String location2 = "";
						if (location == C.Location.DOWNLOADS) {
							location2 = "Downloads";
						} else {
							location2 = "Favorites";
						}
						AnalyticsTracker.trackEvent("Browse" + location2, "LoadMoreWallpapers", 0);

						getItems();

					}
					// The loading indicator is shown only when the very last row is visible.
					if (!endOfList && view.getLastVisiblePosition() >= view.getCount() - 1) {
						setLoadingMode(LoadingMode.LOADING);
					}
				}

				if (scrollState == SCROLL_STATE_IDLE) {
					loadVisibleThumbs();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("net.solbeno.android.ACTION_BITMAP_LOADED");
		filter.addAction("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE");
		filter.addAction("net.solbeno.android.ACTION_DOWNLOAD_DELETE");
		filter.addAction("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS");
		filter.addAction("net.solbeno.android.FAVORITE_COUNT_UPDATE");

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				int ctype = intent.getIntExtra("ctype", 0);
				int id = intent.getIntExtra("item_id", -1);

				// A loaded thumbnail only needs a rebind, since getView reads from bitmapLoader.
				if (action.equals("net.solbeno.android.ACTION_BITMAP_LOADED")) {
					adapter.notifyDataSetChanged();
				} else if (action.equals("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE")) {
					long downloadId = intent.getLongExtra("download_id", -1);
					String localPath = intent.getStringExtra("local_path");
					if (ctype == 1) {
						SolbenoItemMeta item = getItemFromAdapter(id);
						if (item != null) {
							item.setDownloadId(downloadId);
							item.setLocalPath(localPath);
							adapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS")) {
					if (ctype == 1) {
						SolbenoItemMeta item = getItemFromAdapter(id);
						if (item != null) {
							item.setDownloading(true);
							adapter.notifyDataSetChanged();
						}
					}
				} else if (intent.getAction().equals("net.solbeno.android.FAVORITE_COUNT_UPDATE")) {
					long favoriteId = intent.getLongExtra("favorite_id", -1);
					if (ctype == 1) {
						SolbenoItemMeta item = getItemFromAdapter(id);
						if (item != null) {
							item.setFavoriteId(favoriteId);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
		registerReceiver(receiver, filter);

		// Index 0 of orderSql is the initial sort.
		order = 0;
		if (location == C.Location.DOWNLOADS) {
			updateTitle(getString(R.string.downloaded_wallpapers), false);
		} else {
			updateTitle(getString(R.string.favorited_wallpapers), false);
		}

		getItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		bitmapLoader.stop();
	}

	@Override
	void resetAndUpdateList() {
		// Offset must be 0 before getItems, or the reload would start mid-table.
		offset = 0;
		endOfList = false;
		adapter.clear();
		setLoadingMode(LoadingMode.LOADING);
		if (location == C.Location.DOWNLOADS) {
			updateTitle(getString(R.string.downloaded_wallpapers), false);
		} else {
			updateTitle(getString(R.string.favorited_wallpapers), false);
		}
		getItems();

	}

	class WallpaperRow {

		SolbenoItemMeta item1;
		SolbenoItemMeta item2;

		private WallpaperRow() {
		}

	}

	private void loadVisibleThumbs() {
		int count = getListView().getCount();
		// Window of visible rows plus 2 on each side, covering at least rows 0 to 5. If rows 10 to
		// 14 are visible, rows 8 to 16 are fetched. The set drops duplicate URLs and keeps their
		// order.
		int start = getListView().getFirstVisiblePosition() - 2;
		int end = getListView().getLastVisiblePosition() + 2;
		if (start < 0)
			start = 0;
		if (end < 5)
			end = 5;
		LinkedHashSet<String> urls = new LinkedHashSet<String>();
		for (int i = start; i <= end && i < count; i++) {

			WallpaperRow wr = adapter.getItem(i);
			urls.add(wr.item1.getSmallThumbUrl());
			if (wr.item2 != null) {
				urls.add(wr.item2.getSmallThumbUrl());
			}
		}
		bitmapLoader.load(urls);
	}

}

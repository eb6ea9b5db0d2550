package net.solbeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.solbeno.android.manager.FavoriteManager;
import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;

public class LocalRingtonesActivity extends LocalListActivity {

	private ArrayAdapter<SolbenoItemMeta> adapter;

	private void startItemDetail(SolbenoItemMeta meta) {
		// go to item detail
		Intent detailIntent = new Intent(this, RingtoneItemDetail.class);
		detailIntent.putExtra("item", meta);
		startActivity(detailIntent);
	}

	@Override
	protected void checkItems() {
		// Works as a toggle: if any row is marked, all marks are cleared; otherwise every loaded
		// row is marked.
		if (marked.size() > 0) {
			marked.clear();
		} else {
			for (int i = 0; i < adapter.getCount(); i++) {
				SolbenoItemMeta zim = adapter.getItem(i);
				marked.add(zim);
			}
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected int getItemCount() {
		return adapter.getCount();
	}

	@Override
	protected void getItems() {
		Uri CONTENT_URI;
		Uri FAV_OR_DL_PROVIDER;
		// Each list also reads the other table, so every row can show whether its item is also
		// favorited or downloaded.
		if (location == C.Location.DOWNLOADS) {
			CONTENT_URI = ItemContentProvider.DOWNLOAD_URI;
			FAV_OR_DL_PROVIDER = ItemContentProvider.FAVORITE_URI;
		} else {
			CONTENT_URI = ItemContentProvider.FAVORITE_URI;
			FAV_OR_DL_PROVIDER = ItemContentProvider.DOWNLOAD_URI;
		}
		HashMap<Integer, Integer> alternatives = new HashMap<Integer, Integer>();
		Cursor favCursor = getContentResolver()
				.query(FAV_OR_DL_PROVIDER,
						ItemContentProvider.ID_AND_ITEMID_PROJECTION,
						"ctype=" + ctype, null, null);
		// iterate through cursor and build map
		if (favCursor != null) {
			while (favCursor.moveToNext()) {
				// Maps item id (column 1) to that table's row id (column 0); a repeated item id
				// keeps the last row seen.
				alternatives.put(favCursor.getInt(1), favCursor.getInt(0));
			}
			favCursor.close();
		}

		// Pages of 30 rows starting at offset; orderSql[order] must be a valid index, which is why
		// onCreate sets order before the first load.
		Cursor cursor = getContentResolver().query(CONTENT_URI,
				ItemContentProvider.RINGTONE_PROJECTION, "ctype=" + ctype,
				null, orderSql[order] + " LIMIT " + offset + "," + 30);
		LinkedHashMap<Object, SolbenoItemMeta> pageMetas = new LinkedHashMap<Object, SolbenoItemMeta>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SolbenoItemMeta meta = new SolbenoItemMeta();
				meta.setCtype(ctype);
				meta.setDescription(cursor.getString(1));
				meta.setTags(cursor.getString(2));
				meta.setCategory(cursor.getInt(3));
				meta.setTitle(cursor.getString(4));
				meta.setId(cursor.getInt(5));
				meta.setUsername(cursor.getString(6));
				meta.setSize(cursor.getInt(7));
				meta.setDownloads(cursor.getInt(8));
				meta.setGrade(cursor.getFloat(9));
				meta.setZcode(cursor.getString(10));
				meta.setAvatarUrl(cursor.getString(11));
				meta.setLength(cursor.getInt(12));
				meta.setPreviewUrl(cursor.getString(13));
				meta.setDownloadUrl(cursor.getString(14));
				
				if (location == C.Location.DOWNLOADS) {
					meta.setDownloadId(cursor.getInt(0));
					// -1 means the item has no row in the other table.
					meta.setFavoriteId(alternatives.get(meta.getId()) != null ? alternatives.get(meta.getId()) : -1);
				} else {
					meta.setFavoriteId(cursor.getInt(0));
					meta.setDownloadId(alternatives.get(meta.getId()) != null ? alternatives.get(meta.getId()) : -1);
				}
				
				meta.setCategoryName(C.categories.get(4).get(meta.getCategory()));
				
				// Keyed by item id, so rows sharing an id collapse into one entry at the first
				// one's position, holding the last row's values.
				pageMetas.put(meta.getId(), meta);
			}
			cursor.close();
		}
		if (pageMetas.size() == 0) {
			// The stub can be inflated only once; later empty pages just make the existing view
			// visible again.
			if (emptyView == null) {
				ViewStub stub = (ViewStub) findViewById(R.id.stub_empty_view);
				emptyView = stub.inflate();
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			addItemsToAdapter(pageMetas.values());
			// Advances by the rows actually added, not by 30.
			offset += pageMetas.size();
			requestAd("");
		}

		// count comes from the base class; once the adapter holds that many rows, scrolling stops
		// requesting pages.
		if (getItemCount() >= count) {
			endOfList = true;
		}

		setLoadingMode(LoadingMode.DONE);

	}

	private void addItemsToAdapter(Collection<SolbenoItemMeta> values) {
		Iterator<SolbenoItemMeta> it = values.iterator();
		while (it.hasNext()) {
			SolbenoItemMeta meta = it.next();
			adapter.add(meta);
		}
		adapter.notifyDataSetChanged();
	}

	protected String getTitleString(int ctype) {
		int str = -1;
		if (ctype != 50) {
			if (location == C.Location.DOWNLOADS) {
				str = R.string.downloaded_ringtones;
			} else {
				str = R.string.favorited_ringtones;
			}
		} else {
			if (location == C.Location.DOWNLOADS) {
				str = R.string.downloaded_notification_sounds;
			} else {
				str = R.string.favorited_notification_sounds;
			}
		}
		return getString(str);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Defaults to ctype 4 when the launching intent carries none; ctype 50 is treated as
		// notification sounds everywhere else in this class.
		int ctype = getIntent().getIntExtra("ctype", 4);
		super.onCreate(savedInstanceState, ctype);

		adapter = new ArrayAdapter<SolbenoItemMeta>(this, 0) {

			private void setupView(int position, final SolbenoItemMeta item, final ViewHolder holder) {

				holder.title.setText(item.getTitle());
				holder.category.setText(item.getCategoryName());
				// Adds a space after a comma followed by a letter or digit, e.g. "rock,pop"
				// becomes "rock, pop"; "rock, pop" is left alone.
				holder.tags.setText(item.getTags().replaceAll(",([a-zA-Z0-9])", ", $1"));
				holder.playbutton.setId(position);
				holder.playbutton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// go to ringtone detail
						startItemDetail(item);

					}
				});
				if (item.getCtype() == 50)
					holder.playbutton.setImageResource(R.drawable.ctype_notification_sound);

				if (location == C.Location.DOWNLOADS) {

					holder.delete.setId(position);
					// Keeps the checkbox from taking focus, so tapping the row still reaches the
					// list's item click listener.
					holder.delete.setFocusable(false);
					// Rows are recycled, so the checked state is reset from marked on every bind.
					holder.delete.setChecked(marked.contains(item));
					holder.delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (marked.contains(item)) {
								holder.delete.setChecked(false);
								marked.remove(item);
							} else {
								holder.delete.setChecked(true);
								marked.add(item);
							}

						}
					});
				} else { // Favorites

					// Download ids of 0 or more count as downloaded, but only favorite ids above 0
					// light the favorite icon.
					holder.downloaded.setVisibility(item.getDownloadId() > -1 ? View.VISIBLE : View.GONE);
					holder.progress.setVisibility(item.isDownloading() ? View.VISIBLE : View.GONE);

					if (item.getFavoriteId() > 0) {
						holder.favorite.setImageResource(R.drawable.small_favorite_active);
					} else {
						holder.favorite.setImageResource(R.drawable.small_favorite);
					}
					holder.favorite.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							FavoriteManager.addOrRemoveFavorite(LocalRingtonesActivity.this, item);
						}
					});
				}
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final SolbenoItemMeta item = getItem(position);
				ViewHolder holder;
				if (convertView == null) {
					convertView = View.inflate(getContext(), R.layout.ringtonerow, null);
					holder = new ViewHolder();
					holder.title = (TextView)convertView.findViewById(R.id.title);
					holder.category = (TextView)convertView.findViewById(R.id.category);
					holder.tags = (TextView)convertView.findViewById(R.id.tags);
					holder.playbutton = (ImageView)convertView.findViewById(R.id.play_icon);
					holder.delete = (CheckBox)convertView.findViewById(R.id.delete);
					holder.favorite = (ImageView)convertView.findViewById(R.id.favorite_icon);
					holder.downloaded = (ImageView)convertView.findViewById(R.id.downloaded_icon);
					holder.progress = (ProgressBar)convertView.findViewById(R.id.download_in_progress);

					// Set only when a row is first inflated; recycled rows keep these
					// visibilities.
					if (location == C.Location.DOWNLOADS) {
						holder.delete.setVisibility(View.VISIBLE);
						holder.favorite.setVisibility(View.GONE);
					} else {
						holder.favorite.setVisibility(View.VISIBLE);
						holder.delete.setVisibility(View.GONE);
					}
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				setupView(position, item, holder);

				convertView.setId(item.getId());
				return convertView;
			}

		};
		((ListView)findViewById(R.id.list)).setAdapter(adapter);
		((ListView)findViewById(R.id.list)).setFocusable(false);

		((ListView)findViewById(R.id.list)).setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SolbenoItemMeta meta = adapter.getItem(position);
				startItemDetail(meta);

			}
		});

		((ListView)findViewById(R.id.list)).setOnScrollListener(new OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!endOfList && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

					// load the next page of items
					if (view.getLastVisiblePosition() > (view.getCount() - 10)) {
						String locationStr = (location == C.Location.DOWNLOADS) ? "Downloads" : "Favorites";
						String ctypeStr = (ctype == 50) ? "NotificationSounds" : "Ringtones";

						AnalyticsTracker.trackEvent("Browse" + locationStr, "LoadMore" + ctypeStr, 0);
						getItems();
					}
					// Checked after getItems has already run, so this is normally reached only
					// when the load added no rows.
					if (view.getLastVisiblePosition() >= (view.getCount() - 1)) {
						setLoadingMode(LoadingMode.LOADING);
					}
				}
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("net.solbeno.android.FAVORITE_COUNT_UPDATE");
		intentFilter.addAction("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE");
		intentFilter.addAction("net.solbeno.android.ACTION_DOWNLOAD_DELETE");
		intentFilter.addAction("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS");

		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Missing extras become ctype 0 and item -1, which match no row, so such
				// broadcasts only reset the loading mode.
				int eventCtype = intent.getIntExtra("ctype", 0);
				int eventItem = intent.getIntExtra("item_id", -1);

				Log.d("SOLBENO", "Recieved action: " + action);
				if (action.equals("net.solbeno.android.FAVORITE_COUNT_UPDATE")) {

					long favId = intent.getLongExtra("favorite_id", -1);
					if (eventCtype == ctype) {
						for (int i = 0; i < adapter.getCount(); i++) {
							SolbenoItemMeta meta = adapter.getItem(i);
							// Only the first row with this item id is updated.
							if (meta.getId() == eventItem) {
								meta.setFavoriteId(favId);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} else if (action.equals("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE") || action.equals("net.solbeno.android.ACTION_DOWNLOAD_DELETE")) {
					long downloadId = intent.getLongExtra("download_id", -1);
					String localPath = intent.getStringExtra("local_path");
					if (eventCtype == ctype) {
						for (int i = 0; i < adapter.getCount(); i++) {
							SolbenoItemMeta meta = adapter.getItem(i);
							if (meta.getId() == eventItem) {
								meta.setDownloadId(downloadId);
								meta.setDownloading(false);
								meta.setLocalPath(localPath);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} else if (intent.getAction().equals("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS")) {
					if (eventCtype == ctype) {
						for (int i = 0; i < adapter.getCount(); i++) {
							SolbenoItemMeta meta = adapter.getItem(i);
							if (meta.getId() == eventItem) {
								meta.setDownloading(true);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
				// Runs for every received action, even when no row matched.
				setLoadingMode(LoadingMode.DONE);

			}
		};

		registerReceiver(receiver, intentFilter);
		order = 0;
		updateTitle(getTitleString(this.ctype), false);
		getItems();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Registered in onCreate; the null check covers a receiver that was never created.
			unregisterReceiver(receiver);
		}
	}

	@Override
	void resetAndUpdateList() {

		// Reset before getItems so the query starts again at the first page.
		offset = 0;
		endOfList = false;
		adapter.clear();
		setLoadingMode(LoadingMode.LOADING);
		updateTitle(getTitleString(ctype), false);
		getItems();

	}

	protected ArrayAdapter<SolbenoItemMeta> getAdapter() {
		return adapter;
	}

	class ViewHolder {

		private TextView title;
		private TextView category;
		private TextView tags;
		private ImageView playbutton;
		private CheckBox delete;
		private ImageView favorite;
		private ImageView downloaded;
		private ProgressBar progress;

	}

}

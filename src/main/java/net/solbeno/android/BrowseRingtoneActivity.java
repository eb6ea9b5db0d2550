/*
 * Shows a scrolling list of ringtones or notification sounds for one ctype, fetched from the
 * search API in pages of up to 30 rows, which mix item rows and ad rows. getItems runs an
 * AsyncTask that reads local download and favorite ids, then builds the query URL, uses HttpCache
 * or the network, and parses the JSON. Its onPostExecute appends the rows, sets the title and
 * clears loadItemsTask, which blocks overlapping loads. A scroll listener asks for the next page
 * near the end of the list, and a BroadcastReceiver updates rows in place as downloads and
 * favorites change.
 */
package net.solbeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.solbeno.android.ads.SolbenoAd;
import net.solbeno.android.list.SoundListAdapter;
import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.HttpCache;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.HttpGetRequest;
import net.solbeno.log.Item;
import net.solbeno.log.Layout;
import net.solbeno.log.SearchParams;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseRingtoneActivity extends BrowseListActivity {
	
	/**
	 * Holds both SolbenoItemMeta rows and SolbenoAd rows, so every loop and click handler checks
	 * the row type before casting.
	 */
	private ArrayAdapter<Object> adapter;
	protected BroadcastReceiver receiver;
	/**
	 * Set when a page comes back with fewer than 15 rows; while true, scrolling requests no more
	 * pages.
	 */
	private boolean endOfList = false;
	/**
	 * Non-null only while a page load runs; the scroll listener and the receiver read it to avoid
	 * starting a second load or hiding the loading state too early.
	 */
	private AsyncTask<Void, Void, List<Object>> loadItemsTask = null;

    @Override
    public void onCreate(Bundle icicle) {
    	int ctype;
    	// Defaults to 4 when the intent has no ctype extra; this value goes to the superclass and
    	// the adapter, while later code reads the inherited ctype field.
    	ctype = getIntent().getIntExtra("ctype",
    			4);
        super.onCreate(icicle, ctype);
        
        adapter = new SoundListAdapter(this, R.layout.ringtonerow, R.id.title, ctype,
        		location);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        ((ListView) findViewById(R.id.list)).setFocusable(false);
        
        ((ListView) findViewById(R.id.list)).setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the list has not ended and no load is pending, and only
				// once scrolling stops.
				if (!endOfList && loadItemsTask == null){
					if (scrollState == SCROLL_STATE_IDLE) {
						// Prefetches when the last visible row is within 10 of the end, e.g. with
						// 30 rows, position 21 triggers a load (21 > 20).
						if (view.getLastVisiblePosition() > 
								view.getCount() - 10) {
							String type = "";
							if (BrowseRingtoneActivity.this.ctype == 50) {
								type = "NotificationSounds";
							} else {
								type = "Ringtones";
							}
							AnalyticsTracker.trackEvent("Browse", "LoadMore" + type,0);
							getItems();
						}
						// The loading indicator appears only when the user has actually reached
						// the final row.
						if (view.getLastVisiblePosition() >= 
								view.getCount() - 1) {
							setLoadingMode(LoadingMode.LOADING);
						}
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Clicks on ad rows are ignored here.
				if (adapter.getItem(position) instanceof SolbenoItemMeta) {
					SolbenoItemMeta itemMeta = ((SolbenoItemMeta)adapter.getItem(position));
					Item item = itemMeta.asLogItem((short)0);
                    
                    // The current search, filter, sort name and ctype are both logged with the
                    // click and handed to the detail screen.
                    SearchParams searchParams = new SearchParams();
                    searchParams.setQuery(search);
                    searchParams.setFilter(filter);
                    searchParams.setSorting(C.orderNames.get(order));
                    searchParams.setCtype((byte) BrowseRingtoneActivity.this.ctype);
                    
                    ServiceRegistry.getLogger(BrowseRingtoneActivity.this).clickEvent (
                            item, (short) position, Layout.SIMPLE_LIST, (byte) 0, searchParams);
		        	
					Intent i = new Intent(BrowseRingtoneActivity.this, RingtoneItemDetail.class);
					i.putExtra("item", itemMeta);
                    i.putExtra("searchParams", searchParams);
					startActivity(i);
				}
			}
        });
        // Each branch updates only rows whose ctype matches this screen, and stops at the first
        // row with the matching item id, so a duplicate id later in the list is left as it was.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE") 
                		|| action.equals("net.solbeno.android.ACTION_DOWNLOAD_DELETE")) {
                	int itemId = intent.getIntExtra("item_id", -1);
                    int ctype = intent.getIntExtra("ctype", 0);
                	long downloadId = intent.getLongExtra("download_id", -1);
                	String localPath = intent.getStringExtra("local_path");
					if (ctype == BrowseRingtoneActivity.this.ctype) {
	                	for (int i = 0; i < adapter.getCount(); i++) {
	            			if (adapter.getItem(i) instanceof SolbenoItemMeta) {
	            				SolbenoItemMeta item = (SolbenoItemMeta) adapter.getItem(i);
	            				if (item.getId() == itemId) {
	            					item.setDownloadId(downloadId);
	            					item.setDownloading(false);
	            					item.setLocalPath(localPath);
	            					adapter.notifyDataSetChanged();
	            					break;
	            				}
	            			}
	            		}
					}
					
                } else if (intent.getAction().equals("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS")) {
            		int ctype = intent.getIntExtra("ctype", 0);
            		int itemId = intent.getIntExtra("item_id",0);
            		Log.i("SOLBENO", "ctype:" + ctype + ", itemId:" + itemId);
					if (ctype == BrowseRingtoneActivity.this.ctype) {
	                	for (int i = 0; i < adapter.getCount(); i++) {
	            			if (adapter.getItem(i) instanceof SolbenoItemMeta) {
	            				SolbenoItemMeta item = (SolbenoItemMeta)adapter.getItem(i);
	            				if (item.getId() == itemId) {
	            					item.setDownloading(true);
	            					adapter.notifyDataSetChanged();
	            					break;
	            				}
	            			}
	            		}
					}
            	} else if (intent.getAction().equals("net.solbeno.android.FAVORITE_COUNT_UPDATE")) {
            		int itemId = intent.getIntExtra("item_id", -1);
            		long favoriteId = intent.getLongExtra("favorite_id", -1);
            		int ctype = intent.getIntExtra("ctype", 0);
            		if (ctype  == BrowseRingtoneActivity.this.ctype) {
                    	for (int i = 0; i < adapter.getCount(); i++) {
                			if (adapter.getItem(i) instanceof SolbenoItemMeta) {
                				SolbenoItemMeta item = (SolbenoItemMeta)adapter.getItem(i);                				
                				if (item.getId() == itemId) {
                					item.setFavoriteId(favoriteId);
                					adapter.notifyDataSetChanged();
                					break;
                				}
                			}
                		}
                    }
				} else if (intent.getAction().equals("net.solbeno.android.GET_ITEMS_FAILED")){
					Toast.makeText(getBaseContext(), "Connection failed",
    						Toast.LENGTH_LONG).show();
				}
                // Runs after every handled broadcast, so the loading indicator is cleared unless a
                // page load is still in flight.
                if (loadItemsTask == null)
                	setLoadingMode(LoadingMode.DONE);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE");
        intentFilter.addAction("net.solbeno.android.ACTION_DOWNLOAD_IN_PROGRESS");
        intentFilter.addAction("net.solbeno.android.ACTION_DOWNLOAD_DELETE");
        intentFilter.addAction("net.solbeno.android.FAVORITE_COUNT_UPDATE");
        intentFilter.addAction("net.solbeno.android.GET_ITEMS_FAILED");
        // Stays registered until onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);
        
        // Loads the first page; offset is 0 because the adapter is still empty.
        getItems();
    }
    

	@Override
	protected void getItems() {
		// Downloaded and favorite ids are read before the request so each parsed item can be
		// marked in the same pass.
		loadItemsTask = new AsyncTask<Void, Void, List<Object>>() {
			@Override
			protected List<Object> doInBackground(Void... args) {
		        //Get downloaded items of this ctype
				Cursor downloadCursor = getContentResolver().query(ItemContentProvider.DOWNLOAD_URI, 
						ItemContentProvider.ID_AND_ITEMID_PROJECTION, 
						"ctype=" + ctype, null, null);        	
	        	// Maps item id (column 1) to the local row id (column 0); a repeated item id keeps
	        	// the last row read.
	        	HashMap<Integer, Integer> downloadCursorIds = new HashMap<Integer,Integer>();
	        	if (downloadCursor != null)
	        		while (downloadCursor.moveToNext())
	        			downloadCursorIds.put(downloadCursor.getInt(1), downloadCursor.getInt(0));
	        	
	        	if (downloadCursor != null)
	        		downloadCursor.close();
	        	HashMap<Integer, Integer> favoriteCursorIds = new HashMap<Integer,Integer>();
	        	//Get favorite items of this ctype
	        	Cursor favoriteCursor = getContentResolver().query(ItemContentProvider.FAVORITE_URI, ItemContentProvider.ID_AND_ITEMID_PROJECTION, 
	        			"ctype=" + ctype, null, null);
	        	if (favoriteCursor != null)
	        		while (favoriteCursor.moveToNext())
	        			favoriteCursorIds.put(favoriteCursor.getInt(1), favoriteCursor.getInt(0));
	        	
	        	if (favoriteCursor != null)
	        		favoriteCursor.close();
	        	
	        	StringBuilder query = new StringBuilder();
	        	query.append("search?q=" + URLEncoder.encode(search));
	        	query.append("&ctype=" + ctype);
		        query.append("&order=" + order);
		        int items = 0; // the server counts items: in-list ad rows are not among them
		        for (int i = 0; i < adapter.getCount(); i++)
		        	if (adapter.getItem(i) instanceof SolbenoItemMeta) items++;
		        // E.g. 30 items plus 2 ad rows in the adapter gives offset=30.
		        query.append("&offset=" + items); 
		        query.append("&limit=30");
		        // Family filtering is on unless the S_FF setting says otherwise.
		        query.append("&family_filtered=" + (settings.getBoolean("S_FF", true) ? "1" : "0"));
		        query.append("&category_filter=" + filter);
		        if (settings.getBoolean("S_ADS_IL_F", false))
		        	query.append("&il_ads_failed=1");
		        else
		        	query.append("&il_ads_failed=0");
		        	
		        HttpGetRequest request = new HttpGetRequest(Main.getApiUrl(), 
		        		query.toString(), 
		        		settings.getString("ZID", ""), 5);	    
		        
				// The full request URL is the cache key; a hit skips the network, and only fetched
				// responses are stored.
				String result = HttpCache.get(request.getRequestUrl());
	        	if (result == null){
					try {
						result = EntityUtils.toString(request.execute().getEntity());
						HttpCache.put(request.getRequestUrl(), result);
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
				JSONObject json;
		        JSONArray jArray;
		        int length;
		        // Any failure to parse the response or find its items array returns null, which
		        // onPostExecute shows as FAILED.
		        try { 
					json = new JSONObject(result);
					jArray = json.getJSONArray("items");		            
					length = jArray.length(); 
		        } catch (ParseException e) {
					e.printStackTrace();
		            return null;
		        } catch (JSONException e) {
					e.printStackTrace();
		            return null;
		        }catch (NullPointerException e) {
					e.printStackTrace();
		            return null;
		        }
		        				
	            SolbenoItemMeta item;
	            SolbenoAd ad;
	            List<Object> list = new ArrayList<Object>();
	            // One malformed row aborts the whole page by returning null, so no partial page is
	            // added.
	            for (int i = 0; i < length; i++) {
	                try {
	                    JSONObject o = jArray.getJSONObject(i);
	                    // Rows carrying an "ad" key become SolbenoAd objects; all others must have
	                    // every required item field.
	                    if (o.has("ad")) {
	                    	ad = new SolbenoAd(o);
	                    	list.add(ad);
	                    } else {
		                    item = new SolbenoItemMeta();
		                    item.setCtype(ctype);
		                    item.setId(o.getInt("id"));
		                    item.setTitle(o.getString("title"));
		                    item.setUsername(o.getString("username"));
		                    item.setSize(o.getInt("size"));
		                    item.setDownloads(o.getInt("downloads"));
		                    item.setGrade(Float.parseFloat(o.getString("grade")));
		                    item.setTags(o.getString("tags"));
		                    item.setCategory(o.getInt("category"));
		                    item.setDescription(o.getString("description"));
		                    // Without a zcode, ctype and id are joined as text, e.g. ctype 4 and
		                    // id 123 give "4123".
		                    item.setZcode(o.optString("zcode", ctype +"" +o.getInt("id")));
		                    item.setAvatarUrl(o.optString("avatar_url"));
		                    item.setDownloadUrl(o.optString("download_url"));
		                    item.setPreviewUrl(o.optString("preview_url"));
		                    item.setLength(o.getInt("length"));
		                    // -1 marks an item with no local download record; the favorite id
		                    // below uses the same rule.
		                    item.setDownloadId(downloadCursorIds.get(o.getInt("id")) != null ? downloadCursorIds.get(o.getInt("id")) : -1);
		                    item.setFavoriteId(favoriteCursorIds.get(o.getInt("id")) != null ? favoriteCursorIds.get(o.getInt("id")) : -1);
		                    String category = C.categories.get(ctype).get(item.getCategory());
		                    item.setCategoryName(category);
		                    list.add(item);
	                    }
	                } catch (ParseException e) {
						e.printStackTrace();
						return null;
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					}catch (NullPointerException e) {
						e.printStackTrace();
						return null;
					} 
	            }
	            // The count includes ad rows, so a page of 12 items and 3 ads (15 rows) does not
	            // end the list.
	            endOfList = length < 15;
				return list;
			}
            @Override
            protected void onPostExecute(List<Object> list) {
            	// DONE is set first and then overridden by FAILED when the background step
            	// returned null.
            	setLoadingMode(LoadingMode.DONE);
            	if (list == null){
            		setLoadingMode(LoadingMode.FAILED);
            	} else if (list.size() > 0){
            		addItemsToAdapter(list);
            	}
            	// Set page title
            	String title = "";
		        boolean useStats = false;
    	        // With a search, the title names the query and stats are not shown; without one,
    	        // the title is the category name and stats are shown.
    	        if(!search.equals("")) {
    	        	if(ctype == 50) {
    	        		title = String.format(getString(R.string.notification_sounds_for_x),search);
    	        	} else {
    	        		title = "\"" +search +"\"";
    	        	}
			    } else if (ctype == 50){
    	        	title = getString(R.string.notification_sounds);
    	        	useStats = true;
    	        } else { 
    	        	title = getString(R.string.ringtones);
    	        	useStats = true;
    	        }
			    // Order 4 never shows stats, whatever the search.
			    if (order == 4){
			    	useStats = false;
			    }						    		
				updateTitle(title, useStats);
				//Display a message to user when the featured list has ended
				if (order == 4 && endOfList){
				   order = 2;
				   endOfList = false;
				   Toast.makeText(BrowseRingtoneActivity.this, R.string.featured_ended, Toast.LENGTH_LONG).show();
				}
            	// Cleared last so scroll events during this method still see a load in progress.
            	loadItemsTask = null;
            }
		}.execute();
	}

    /**
     * Rows are appended in server order, then an ad is requested once per appended page.
     */
    private void addItemsToAdapter(List<Object> list){
    	for (Object obj: list){
    		adapter.add(obj);
        }
    	adapter.notifyDataSetChanged();
    	if (search != null && !search.equals("")) {
    		String searchWord = settings.getString("S_AD_WRD", "");
    		// Stored keywords and the search are joined by a space, e.g. "music" and "bell" give
    		// "music bell".
    		searchWord += " " + search;
    		requestAd(searchWord);
    	} else {
    		requestAd("");
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Unregistering stops broadcasts from touching the adapter after the screen is gone.
    	if (receiver != null){
	    	this.unregisterReceiver(receiver);
	    	receiver = null;
    	}
    	if (loadItemsTask != null){
	    	// A cancelled AsyncTask does not run onPostExecute, so no rows are added or title set
	    	// afterwards.
	    	loadItemsTask.cancel(true);
	    	loadItemsTask = null;
    	}
    }
    
    @Override
    void resetAndUpdateList() {
    	// Restores the saved filter, defaulting to "18", only for a plain browse with no search
    	// and when the S_RT_F_REM setting is on.
    	if(search.equals("") && settings.getBoolean("S_RT_F_REM", false)){
    		filter = settings.getString("S_RT_FILTER", "18");
    	}
    	// The old task is cancelled before clearing so its results cannot be appended to the new
    	// list; getItems then replaces loadItemsTask.
    	if (loadItemsTask != null)
    		loadItemsTask.cancel(true);
        adapter.clear();
        setLoadingMode(LoadingMode.LOADING);
        getItems();
    } 
    
    /**
     * Marks the first row with this item id as downloaded; unlike the receiver, it does not check
     * ctype and narrows the id to int.
     */
    public void updateDownloadStatus(int itemId, long downloadId){
    	for(int i = 0; i < adapter.getCount(); i++){
    		if (adapter.getItem(i) instanceof SolbenoItemMeta){
				SolbenoItemMeta item = (SolbenoItemMeta) adapter.getItem(i);
				if(item.getId() == itemId){
					Log.d("SOLBENO", "item: " +item.getTitle());
					item.setDownloadId((int)downloadId);
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}    	
    }
    
    /**
     * Gives callers the live adapter, so changes they make show in the list.
     */
    protected ArrayAdapter<Object> getAdapter(){
    	return adapter;
    }

}

/*
 * Home screen list showing a count for each category, fetched from the API at startup, on retry
 * and after a settings change. getItemCount runs the HTTP request off the main thread and reports
 * the outcome only by broadcast. The receiver registered in onCreate fills the adapter and
 * switches between the list, the spinner and the connection-lost panel. It also sets up the banner
 * ad and stores the interstitial provider names and refresh interval, which onResume and
 * checkAndLoadAd later use to decide whether to load and show an interstitial.
 */
package net.solbeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.IOException;

import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.ConnectionReceiver;
import net.solbeno.android.util.AdHelper;
import net.solbeno.android.util.HttpGetRequest;
import net.solbeno.android.util.InterstitialAdLoader;
import net.solbeno.android.util.StringHelper;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchCountActivity extends SearchCountActivity {

	private String search;
	private ProgressBar loading_box;
	private RelativeLayout connection_lost;
	private InterstitialAdLoader adLoader;
	private ConnectionReceiver connectionReceiver;
	/**
	 * Filled from the providers extra of a startup broadcast and null until then; checkAndLoadAd
	 * creates no ad loader while it is null.
	 */
	protected String[] providerNames;
	
	@Override
	public void onBackPressed()
    {
		// Back does not call the superclass, so this activity is not finished here; a quit
		// broadcast is sent instead for a listener to act on.
		Intent intent = new Intent("net.solbeno.android.ACTION_QUIT");
		sendBroadcast(intent);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    { 
		super.onCreate(savedInstanceState);
        
        ((ViewStub) findViewById(R.id.actionbar_main_stub)).setVisibility(View.VISIBLE);
        
        loading_box = (ProgressBar)findViewById(R.id.loading_box);
        connectionReceiver = new ConnectionReceiver(findViewById(R.id.connection_status));
        registerReceiver(connectionReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.solbeno.android.STARTUP_RECEIVED");
        filter.addAction("net.solbeno.android.STARTUP_FAILED");
        filter.addAction("net.solbeno.android.SETTINGS_CHANGED");
        receiver = new BroadcastReceiver(){

			public void onReceive(Context context, Intent intent) {
				
				String action = intent.getAction();
				if(action.equals("net.solbeno.android.STARTUP_FAILED"))
				{
					loading_box.setVisibility(View.GONE);
					((ListView)findViewById(R.id.search_list)).setVisibility(View.GONE);
					// A ViewStub can be inflated only once, so the inflated panel is kept and
					// later failures just make it visible again.
					if(connection_lost == null)
					{
						connection_lost = (RelativeLayout)((ViewStub) findViewById(R.id.stub_connection_lost)).inflate();
					}
					else
						connection_lost.setVisibility(View.VISIBLE);
					
					// Retry hides the panel, starts a new count request and shows the spinner
					// until the next startup broadcast arrives.
					connection_lost.findViewById(R.id.connection_retry).setOnClickListener(new OnClickListener(){

						public void onClick(View v) {
							connection_lost.setVisibility(View.GONE);
							getItemCount();
							loading_box.setVisibility(View.VISIBLE);
						}});
					
				}
				else if(action.equals("net.solbeno.android.STARTUP_RECEIVED"))
				{
					String res = intent.getStringExtra("counts");
					// A missing extra or the text null falls back to a placeholder with three
					// entries whose counts are N/A, so the list still shows its rows.
					if(res == null || res.equals("null"))
						res = "1-N/A;4-N/A;50-N/A;";
					getAdapter().setWorking(false);
					getAdapter().addItems(res);
					getAdapter().notifyDataSetChanged();
					loading_box.setVisibility(View.GONE);
					((ListView)findViewById(R.id.search_list)).setVisibility(View.VISIBLE);
					
					// The banner helper is created on the first successful load and reused; every
					// load calls updateAd with the current settings.
					if(adHelper == null)
			        	adHelper = new AdHelper(HomeSearchCountActivity.this,"android_320x50_fixed_home");
			    	adHelper.updateAd(settings, null);
			    	
			    	// Both extras must be present. The comma-separated provider list feeds the
			    	// interstitial loader, and the refresh time, in seconds, is saved as the
			    	// interval checkAndLoadAd reads.
			    	if(intent.hasExtra("providers") && intent.hasExtra("refresh_time")){
			    		String provStr = intent.getStringExtra("providers");
			    		providerNames = StringHelper.splitString(provStr,",");
			    		for(int i=0; i<providerNames.length;i++){
				    		Log.d("MAINAPP", i+" provider: "+providerNames[i]);
			    		}
			    		String refTimeStr =  intent.getStringExtra("refresh_time");
			    		int refreshTime = Integer.parseInt(refTimeStr);
			    		settings.edit().putInt("S_AD_INT_R_INTERVAL",refreshTime).commit(); 
			    	}
			    	
			    	
			   }
				else if(action.equals("net.solbeno.android.SETTINGS_CHANGED"))
				{
					// Refetching after a settings change makes the family filter and subtype
					// settings apply to the counts.
					getItemCount();
				}
			}	
        };
        registerReceiver(receiver, filter);
        
        ((ImageView)findViewById(R.id.search_button)).setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				onSearchRequested();
			}
		});
        
        AnalyticsTracker.trackPageView("/HomeScreen");
        
    }

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
		
		if(receiver != null)
		{
			unregisterReceiver(receiver);
			receiver = null;
		}
		/**
		 * Clean up the interstitial ad loader.
		 */
        if(adLoader != null 
        		&& adLoader.getCurrentProvider().equals("millennial"))
        	adLoader.destroy();
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
    {
    	Intent intent = new Intent();
    	intent.putExtra("search", getSearch());
    	intent.putExtra("ctype", v.getId());
		// These flags suppress the transition animation and, if the target is already in the
		// stack, clear the activities above it instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
    	// The view id, not the position, picks the target. The cases 1, 4 and 50 are the same
    	// numbers that prefix the entries of the fallback counts string. Cases 4 and 50 open the
    	// same ringtone browser and differ only in the ctype extra.
    	switch(v.getId())
		{
			case 1:
				AnalyticsTracker.trackEvent("List", "BrowseWallpaper", 0);
	    		intent.setClassName(this, BrowseWallpaperActivity.class.getName());
	    		intent.putExtra("location", C.Location.BROWSE);
	    		break;
	    	case 4:
	    		AnalyticsTracker.trackEvent("List", "BrowseRingtone", 0);
	    		intent.setClassName(this, BrowseRingtoneActivity.class.getName());
	    		intent.putExtra("location", C.Location.BROWSE);
	    		break;
	    	case 50:
	    		AnalyticsTracker.trackEvent("List", "BrowseNotificationSound", 0);
	    		intent.setClassName(this, BrowseRingtoneActivity.class.getName());
	    		intent.putExtra("location", C.Location.BROWSE);
	    		break;
		}
    	
    	startActivity(intent);
    }
    
	private void getItemCount() 
	{
		// onPreExecute and onPostExecute run on the main thread and toggle the adapter's working
		// state. The counts themselves go out by broadcast from the background thread, so the
		// receiver registered in onCreate does the list update.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				super.onPreExecute();
				
				getAdapter().setWorking(true);
				getAdapter().notifyDataSetChanged();
			};
			
			@Override
			protected Void doInBackground(Void... params) 
			{
				HttpResponse res = null;
				
				// With default settings the query reads counts?q=&family_filtered=1&subtype=18.
				StringBuilder sb = new StringBuilder();
				sb.append("counts?q=");
				sb.append("&family_filtered=");
				sb.append((HomeSearchCountActivity.this.settings.getBoolean("S_FF", true) ? 1 : 0));
				sb.append("&subtype=");
				sb.append(HomeSearchCountActivity.this.settings.getInt("S_WP_C", 18));

	    		// A null response counts as a failed connection. The JSON, state and IO errors
	    		// caught below also broadcast the failure, so the UI leaves its loading state in
	    		// those cases too.
	    		if((res = new HttpGetRequest(Main.getApiUrl(), sb.toString(),HomeSearchCountActivity.this.settings.getString("ZID", ""), 1).execute()) == null)
					{
						Intent intent = new Intent("net.solbeno.android.STARTUP_FAILED");
						HomeSearchCountActivity.this.sendBroadcast(intent);
					}
					else
					{
						try 
						{
							String counts = new JSONObject(EntityUtils.toString(res.getEntity())).optString("counts");
							Intent intent = new Intent("net.solbeno.android.STARTUP_RECEIVED");
							intent.putExtra("counts", counts);
							HomeSearchCountActivity.this.sendBroadcast(intent);
						} 
						catch (JSONException e) { e.printStackTrace(); HomeSearchCountActivity.this.sendBroadcast(new Intent("net.solbeno.android.STARTUP_FAILED")); } 
						catch (IllegalStateException e) { e.printStackTrace(); HomeSearchCountActivity.this.sendBroadcast(new Intent("net.solbeno.android.STARTUP_FAILED")); } 
						catch (IOException e) { e.printStackTrace(); HomeSearchCountActivity.this.sendBroadcast(new Intent("net.solbeno.android.STARTUP_FAILED")); }
					}
					
				return null;
			}

			@Override
			protected void onPostExecute(Void result) 
			{
				getAdapter().setWorking(false);
				getAdapter().notifyDataSetChanged();
			}

		};

		task.execute();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The ad is prepared before displayAd is called. displayAd runs only once a loader exists,
		// which needs providerNames from an earlier startup broadcast.
		checkAndLoadAd();
		
		/**
		 * Play and show add if ready
		 */
        if(adLoader != null){
        	adLoader.displayAd();
         }
        
	
	}	
	
	protected void checkAndLoadAd()
	{
		// The stored timestamp is in seconds, the interval in seconds too
		long lastShown =  settings.getLong("S_AD_INT_TIMESTAMP",0);
		int interval = settings.getInt("S_AD_INT_R_INTERVAL", (60*60*24));
		long now = System.currentTimeMillis();
		
		// lastShown is turned into milliseconds before subtracting. With the default interval of
		// 86400 seconds, an ad last shown 25 hours ago gives a delta of 90,000,000 ms, which is
		// above 86,400,000, so ready is true.
		long deltaTimeInMillis = now - 1000L * lastShown;
		boolean ready;
		if(deltaTimeInMillis > 1000L * interval){
			ready = true;
		}
		else{
			ready = false;
		}
    	Log.d("MAINAPP"," - checkAndLoadAd - ready = "+ready);
		// A zero timestamp means no ad time has been stored yet, so loading goes ahead whatever
		// ready is.
		if(lastShown == 0 || ready){
	        // The loader is created once and reused; later passes only ask it to prepare another
	        // ad.
	        if(adLoader == null && providerNames != null)
	        {
	        	adLoader = new InterstitialAdLoader(this,providerNames);
	        	Log.d("MAINAPP"," new InterstitialAdLoader()"+adLoader.getClass().getSimpleName());
	        }
	        if(adLoader != null)
	        {
		        adLoader.prepareAd();
		        Log.d("MAINAPP"," - adLoader.prepareAd() "+adLoader.getCurrentProvider().getClass().getSimpleName());
	        }
		}
	}

	protected String getSearch() 
	{
		return search;
	}

	protected void setSearch(String search) 
	{
		this.search = search;
	}
};

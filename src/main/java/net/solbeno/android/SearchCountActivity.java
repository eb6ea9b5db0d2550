package net.solbeno.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import net.solbeno.android.list.CountListAdapter;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.AdHelper;
import net.solbeno.android.util.OnBackPressed;

/**
 * Shared base for the count-list screens. Each subclass supplies onItemClick, and this class sets
 * up the list, the ad banner and the motd dialog.
 */
public abstract class SearchCountActivity extends Activity implements
		OnItemClickListener, OnBackPressed {
	protected AdHelper adHelper;
	protected String motdHtml;
	protected String motdSetting;
	protected String motdId;
	protected SharedPreferences settings;
	private String counts;
	private CountListAdapter adapter;
	protected BroadcastReceiver receiver;
	protected boolean working = true;

	protected CountListAdapter getAdapter() {
		return adapter;
	}

	protected SharedPreferences getSettings() {
		return settings;
	}
	
	/**
	 * Back does not finish this activity. It broadcasts ACTION_HOME, and whoever receives that
	 * broadcast decides what happens next.
	 */
	public void onBackPressed() {
		sendBroadcast(new Intent("net.solbeno.android.ACTION_HOME"));
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCompat.onAttachedToWindow(this);
		if (savedInstanceState != null && savedInstanceState.containsKey("counts")) {
			Log.d("SOLBENO", "savedInstanceState contains counts");
			counts = savedInstanceState.getString("counts");
			getAdapter().addItems(counts);
			getAdapter().notifyDataSetChanged();
			((ListView) findViewById(R.id.search_list)).setVisibility(View.VISIBLE);
		}

		setContentView(R.layout.count_activity);
		// If no motd id has been stored yet, motdId is "-1".
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		motdId = settings.getString("S_MOTD_ID", "-1");

		adapter = new CountListAdapter(this);
		((ListView) findViewById(R.id.search_list)).setAdapter(adapter);
		((ListView) findViewById(R.id.search_list)).setOnItemClickListener(this);

		// The home variant gets no ad, and adHelper stays null. Download and favorite screens each
		// get their own ad id. Any other subclass builds an AdHelper with a null id.
		if (!(this instanceof HomeSearchCountActivity)) {
			String adId = null;
			if (this instanceof DownloadSearchCountActivity) {
				adId = "android_320x50_fixed_home_dl";
			} else if (this instanceof FavoriteSearchCountActivity) {
				adId = "android_320x50_fixed_home_fav";
			}
			adHelper = new AdHelper(this, adId);
			adHelper.updateAd(settings, null);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		final QuickTip tip = new QuickTip(this, R.style.QuickTipTheme);
		// This read defaults to "" when nothing is stored, while onCreate defaults to "-1".
		String currentMotdId = settings.getString("S_MOTD_ID", "");
		tip.initMotd(motdHtml, motdSetting, currentMotdId);
		return tip;
	}


	@Override
	public abstract void onItemClick(AdapterView<?> parent, View view,
			int position, long id);
	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d("SOLBENO", "onRestoreInstanceState SearchCountActivity");
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the counts string saved under "counts". Items are added to the adapter and the
		// adapter is notified before the list is made visible.
		if (savedInstanceState.containsKey("counts")) {
			counts = savedInstanceState.getString("counts");
			getAdapter().addItems(counts);
			getAdapter().notifyDataSetChanged();
			((ListView) findViewById(R.id.search_list)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only screens that built an AdHelper in onCreate refresh their ad here.
		if (adHelper != null) {
			adHelper.updateAd(settings, null);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// When embedded in a parent activity, the parent handles search so there is a single
		// search UI.
		if (getParent() != null) {
			return getParent().onSearchRequested();
		}
		return super.onSearchRequested();
	}

}

/*
 * Shows the "More" screen as a list whose tapped row position is compared with the int constants
 * below. A tap either starts another activity, opens a system share chooser, or shows an HTML
 * dialog that is built once and then reused. onCreate wires the header buttons, the ad helper and
 * the list adapter. onPause dismisses the reused dialog and onDestroy drops it, and both the home
 * button and the back key send the same home broadcast.
 */
package net.solbeno.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.solbeno.android.list.MoreListAdapter;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.AdHelper;

public class MoreActivity extends Activity implements OnItemClickListener {
	/**
	 * Row positions handled by onItemClick; they must follow the order in which MoreListAdapter
	 * lists its rows, so for example the fourth row (position 3) opens the upload dialog.
	 */
	public static final int	SETTINGS			= 0;
	public static final int	HELP_FAQ			= 1;
	public static final int	ABOUT				= 2;
	public static final int	UPLOAD_YOUR_STUFF	= 3;
	public static final int    FOLLOW_US           = 4;
	public static final int    TELL_A_FRIEND       = 5;

	
	private MoreListAdapter adapter;
	private SharedPreferences settings;
	
	private AdHelper adHelper;
	
	/**
	 * Built lazily on first use and cached until onDestroy sets it back to null.
	 */
	private Dialog upload_your_stuff_dialog;
	
	/**
	 * Builds the dialog only while the cached field is null and then shows it; later calls reuse
	 * the same views, so the HTML message is loaded once per activity instance.
	 */
	private void uploadYourStuffDialog() {		
		if (upload_your_stuff_dialog == null) {
			TextView title = new TextView(this);
			title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			title.setText(R.string.upload_your_stuff_dialog_title);
			title.setTextSize(20);
			title.setPadding(10, 10, 0, 0);
			
			View content = View.inflate(this, R.layout.reset_app_dialog, null);
			WebView web = (WebView)content.findViewById(R.id.reset_app_text);
			// The message string resource is rendered as HTML with a null base URL rather than set
			// as plain text.
			web.loadDataWithBaseURL(null, getString(R.string.upload_your_stuff_dialog_msg), "text/html", "utf-8", null);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setCustomTitle(title);
			builder.setView(content);
			builder.setInverseBackgroundForced(true);
			builder.setPositiveButton(R.string.close, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			upload_your_stuff_dialog = builder.create();
		}
		
		upload_your_stuff_dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK return makes the list redraw its rows; any other result code leaves it
		// as is.
		if (resultCode == RESULT_OK)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * There is no call to super, so back does not finish this activity; it sends the same home
	 * broadcast as the home button.
	 */
	@Override
	public void onBackPressed() {
		sendBroadcast(new Intent("net.solbeno.android.ACTION_HOME"));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCompat.onAttachedToWindow(this);
		setContentView(R.layout.more_activity);
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		((TextView)findViewById(R.id.header)).setText(R.string.more);
		
		// The helper is handed the default preferences and a null second argument; onDestroy later
		// calls destroy on it.
		adHelper = new AdHelper(this,"android_320x50_fixed_home_more");
		adHelper.updateAd(settings, null);
		
		((ImageView)findViewById(R.id.search_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});
		
		((ImageView)findViewById(R.id.home_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent("net.solbeno.android.ACTION_HOME"));
			}
		});
		
		AnalyticsTracker.trackPageView("/MoreScreen");
		
		// The list reports taps to onItemClick with the row position, which is then compared with
		// the constants above.
		adapter = new MoreListAdapter(this);
		((ListView)findViewById(R.id.list)).setAdapter(adapter);
		((ListView)findViewById(R.id.list)).setOnItemClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dropping the cached dialog releases its views, which were built with this activity as
		// their context.
		upload_your_stuff_dialog = null;
		
		if (adHelper != null)
			adHelper.destroy();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
		Intent intent;
		// Each case logs an analytics event first; a position outside 0 to 5 matches no case and
		// does nothing.
		switch (position) {
			case SETTINGS:
				AnalyticsTracker.trackEvent("List", "Settings", 0);
				intent = new Intent(MoreActivity.this, SettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				break;
			case HELP_FAQ:
				AnalyticsTracker.trackEvent("List", "HelpAndFAQ", 0);
				intent = new Intent(MoreActivity.this, HelpFaqActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				break;
			case FOLLOW_US:
				AnalyticsTracker.trackEvent("List", "FollowUs", 0);
				intent = new Intent(MoreActivity.this, FollowUsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				break;
			case TELL_A_FRIEND:
	                
                AnalyticsTracker.trackEvent("List", "TellAFriend", 0);
	                
                // An implicit ACTION_SEND text intent wrapped in a chooser, so the user picks the
                // app that shares the subject and body; no activity of this app is started.
                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
    				
                String subject = getResources().getString(R.string.tell_a_friend_subject);
                String body = getResources().getString(R.string.tell_a_friend_body);
                String title = getResources().getString(R.string.tell_a_friend_title);
    				
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, title));
	        		    
				break;
			case UPLOAD_YOUR_STUFF:
				
				AnalyticsTracker.trackEvent("List", "UploadYourStuff", 0);
				uploadYourStuffDialog();
				
				break;
			
			case ABOUT:
				AnalyticsTracker.trackEvent("List", "About", 0);
				intent = new Intent(MoreActivity.this, AboutActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Dismissing here keeps the cached dialog from staying on screen after the activity leaves
		// the foreground; it is shown again only by a new tap.
		if (upload_your_stuff_dialog != null)
			upload_your_stuff_dialog.dismiss();
	}
}

/*
 * Launcher tab activity that sets up the locale, crash handler and analytics, then checks that
 * external storage is writable before starting up. It may restore an encrypted database backup,
 * asks for the terms to be accepted once per app version, and then posts device and settings data
 * to the startup API in a background task. The server's JSON reply is stored in shared preferences
 * and rebroadcast to other screens as intents, and it can open a forced or an optional upgrade
 * dialog and queue startup tasks. A receiver registered in onCreate lets other screens switch to
 * the home tab, ask to quit, check the MOTD or submit app data. onDestroy cancels a pending
 * connection, writes an encrypted database backup and stops analytics.
 */
package net.solbeno.android;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.solbeno.android.log.LogUtils;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.Encryption;
import net.solbeno.android.object.HttpCache;
import net.solbeno.android.report.CrashReportExceptionHandler;
import net.solbeno.android.task.BackgroundTaskRunner;
import net.solbeno.android.task.CacheCleanUpTask;
import net.solbeno.android.task.DBCleanupTask;
import net.solbeno.android.task.RenameNotificationsFolderTask;
import net.solbeno.android.task.ScanMediaFilesTask;
import net.solbeno.android.task.StartupTaskRunner;
import net.solbeno.android.util.DBUpgrade;
import net.solbeno.android.util.DebugUtil;
import net.solbeno.android.util.HttpPostRequest;
import net.solbeno.android.util.SharedPreferencesCompat;
import net.solbeno.android.util.StringHelper;
import net.solbeno.log.Logger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends TabActivity
{
	/**
	 * Default shared preferences, assigned in onCreate; every other method reads it, so none of
	 * them may run before onCreate.
	 */
	protected SharedPreferences settings;
	/**
	 * One editor shared by onCreate, the startup reply handler and the database upgrade task;
	 * values staged by one path are written by whichever SharedPreferencesCompat.apply call comes
	 * next.
	 */
	SharedPreferences.Editor settingsEditor;
	/**
	 * Fallback until onCreate reads the package info; compared with S_TOS_VER_ACC to decide
	 * whether the terms dialog must be shown again.
	 */
	String versionName = "N/A";
	/**
	 * Sent as version_code in the startup post if the package lookup in onCreate fails.
	 */
	int versionCode = 20000;

	// Dialog ids
	private final int DIALOG_TOS                   = 1;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog's switch, so each must be distinct.
	 */
	private final int DIALOG_FORCE_UPGRADE         = 2;
	private final int DIALOG_UPGRADE_AVAILABLE     = 3;
	private final int DIALOG_SDCARD_MISSING        = 4;
	private final int DIALOG_QUIT                  = 5;
	private final int DIALOG_REBUILD_FROM_SD_CARD  = 6;
	private final int DIALOG_MOTD                  = 7;

	// Tab tags
	private final String TAB_HOME = "HOME";
	/**
	 * Tags given to the tabs in setupTabHost; the ACTION_HOME receiver selects a tab by TAB_HOME.
	 */
	private final String TAB_DOWNLOADS = "DOWNLOADS";
	private final String TAB_FAVORITES = "FAVORITES";
	private final String TAB_MORE = "MORE";

	/**
	 * Set from the startup reply; if true, the optional upgrade dialog is shown after the startup
	 * broadcast.
	 */
	boolean upgrade_available;

    /**
     * The running startup request. onPostExecute resets it to null on the paths that do not return
     * early, and onDestroy cancels it if it is still set.
     */
    AsyncTask<Void, Void, String> connectTask;

    /**
     * MD5 hash of the release signing certificate.
     */
    final static String RELEASE_KEY_MD5 = "8c2035fe214e53fc0f26632a600c0be4";

	/**
	 * Created and registered only when external storage is writable; otherwise it stays null and
	 * onDestroy skips unregistering.
	 */
	private BroadcastReceiver receiver;
	
	/**
	 * Set in onCreate from the registered logger's client and read by other classes through
	 * getEncodedClientInfo.
	 */
	private static String encodedClientInfo;
	/**
	 * Base URL for the startup call, also handed to the crash handler in onCreate.
	 */
	private static String apiurl = "http://api.service.example/api/android2/";
	/**
	 * Filled by setUserAgent in onCreate; sent in the startup post and given to the crash handler,
	 * so it is null before onCreate runs.
	 */
	private static String useragent;
	private static String contentApiUrl = "http://api.service.example/api/content/";
	

	/**
	 * Starts the startup handshake: shows the connecting header, then runs an AsyncTask that posts
	 * device data in doInBackground and handles the JSON reply on the UI thread in onPostExecute.
	 */
	private void connect() {
		((TextView)this.findViewById(R.id.connecting_hdr)).setText(R.string.connecting);

		connectTask = new AsyncTask<Void, Void, String>() {

            // Kept so stopTrying, called from the UI thread, can stop the HTTP post that
            // doInBackground is running.
            private HttpPostRequest request;

            @Override
    		protected String doInBackground(Void... params) {
    			// Screen size is sent as "width x height", for example 480 by 800 pixels gives
    			// "480x800".
    			final DisplayMetrics metrics = new DisplayMetrics();
        		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        		final String memory_info = DebugUtil.getMemoryInfo((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        		// Anonymous ArrayList subclass whose initializer adds the post fields in this
        		// order while reading the current settings and version fields.
        		List<NameValuePair> postParams = new ArrayList<NameValuePair>() 
        		{{
        			add(new BasicNameValuePair("zid", settings.getString("ZID",  "")));
        			add(new BasicNameValuePair("application_code", Integer.toString(1)));
                    // Family filter defaults to on, so a fresh install sends "1".
                    String familyFilterValue = settings.getBoolean("S_FF", true) ? "1" : "0";
        			add(new BasicNameValuePair("family_filter", familyFilterValue));
        			add(new BasicNameValuePair("version_name", versionName));
        			add(new BasicNameValuePair("version_code", Integer.toString(versionCode)));
        			// The reply can replace S_WP_C through its optional wallpaper_class key, and
        			// the next startup sends that value back.
        			add(new BasicNameValuePair("wallpaper_class", Integer.toString(settings.getInt("S_WP_C", 18))));
        			add(new BasicNameValuePair("build_brand", android.os.Build.BRAND));
        			add(new BasicNameValuePair("build_model", android.os.Build.MODEL));
        			add(new BasicNameValuePair("build_release", android.os.Build.VERSION.RELEASE));
        			add(new BasicNameValuePair("build_product", android.os.Build.PRODUCT));
        			add(new BasicNameValuePair("resolution", metrics.widthPixels + "x" + metrics.heightPixels));
        			// onCreate increments S_START before any path reaches connect, so the first
        			// launch reports 1.
        			add(new BasicNameValuePair("startups", Integer.toString(settings.getInt("S_START", 0))));
        			// Stays false until the first successful reply sets install_registered to
        			// true.
        			add(new BasicNameValuePair("install_registered", Boolean.toString(settings.getBoolean("install_registered", false))));
        			add(new BasicNameValuePair("useragent", getUserAgent()));
        			add(new BasicNameValuePair("install_source", settings.getString("S_INS_SRC", "")));
        			add(new BasicNameValuePair("memory_info", memory_info));
        		}};
                // A package whose signature does not match the release key sends an extra debug=1
                // field.
                if (!signedWithReleaseKey()) {
                    postParams.add(new BasicNameValuePair("debug", "1"));
                }

        		request = new HttpPostRequest(getApiUrl(), "startup?", settings.getString("ZID", ""), postParams, 10);
        		HttpResponse http_response = request.execute();

        		/* Determine clock skew against the server time. */

        		if (http_response != null) {
            		// Clock skew is the server Date minus device time. For example, a server
            		// 30,000 ms ahead gives diff 30000, which is below the threshold, while 90000
            		// passes it.
            		Header date_header = http_response.getLastHeader("Date");
            		if (date_header != null) {
            			String server_date_string = date_header.getValue();
                        long server_date = StringHelper.parseHttpDate(server_date_string);
                        long device_date = System.currentTimeMillis();
            			long diff = server_date - device_date;
            			Log.d("SOLBENO", "Server/Client time difference: " + diff + " ms (Date: " + server_date_string +
            					" parsed: " + server_date + " device: " + device_date);
            			// Threshold: one minute.
            			if (Math.abs(diff) >= 60000) {
            				Log.d("SOLBENO", "Adjusting clock by " + diff + " ms in log messages");
            				// Hands the difference to the shared logger so its log message
            				// timestamps are shifted by that amount.
            				ServiceRegistry.getLogger(Main.this).setClockAdjustment(diff);
            			}
            		}
        		}

        		String response = null;

        		try {
        			// If the request returned no response, getEntity throws a NullPointerException
        			// that is caught here, so response stays null and onPostExecute takes the
        			// failure path.
        			response = EntityUtils.toString(http_response.getEntity());
        		} catch (ParseException e) {
        			e.printStackTrace();
        		} catch (IOException e) {
        			e.printStackTrace();
        		} catch (NullPointerException e) {
        			e.printStackTrace();
        		}

        		// A null result means failure: no response, an unreadable body or a cancelled
        		// request.
        		return response;
            }

            @Override
            protected void onCancelled() {
                // Stopping the HTTP request as well as the task makes a cancel from onDestroy also
                // abort the network call.
                stopTrying();
                super.onCancelled();
            }

            @Override
    		protected void onPostExecute(String response) {
    			// Failure path: hides the spinner, shows the cancel button and the try-again text,
    			// and broadcasts both a connection-failed and a startup-failed intent.
    			if (response == null) {
    				((ProgressBar)findViewById(R.id.progressbar)).setVisibility(ProgressBar.INVISIBLE);
    				((Button)findViewById(R.id.connecting_cancel_button)).setVisibility(Button.VISIBLE);
    				((TextView)findViewById(R.id.connecting_hdr)).setText(R.string.could_not_connect);
    				((TextView)findViewById(R.id.try_again)).setVisibility(View.VISIBLE);
    				// The receiver registered in onCreate handles this by starting
    				// ConnectionActivity.
    				sendBroadcast(new Intent("net.solbeno.android.ACTION_CONNECTION_FAILED"));
    				Intent intent = new Intent("net.solbeno.android.STARTUP_FAILED");
    				sendBroadcast(intent);
    			} else {
    				try {
	    				Log.d("SOLBENO", "RESPONSE:" + response);
	    				// Each required key is read with a getter that throws JSONException when
	    				// the key is absent. In that case the catch below shows the
	    				// connection-lost header, and values already staged stay in the shared
	    				// editor until the next apply.
	    				JSONObject json = new JSONObject(response);

						// These values, including the zid the server returns, are only staged here
						// and are written by the apply call further down.
						settingsEditor.putInt("S_AD_RE_INT", json.getInt("ad_refresh_interval"))
						.putString("S_AD_WRD", json.getString("ad_words"))
						.putString("S_AD_SRC", json.getString("ad_source"))
						.putString("current_version", json.getString("current_version"))
						.putBoolean("install_registered", true)
						.putString("ZID", json.getString("zid"));

						Log.d("SOLBENO", "zid:" + json.getString("zid"));
						// Kept in the field so the optional upgrade dialog can be shown after the
						// startup broadcast.
						upgrade_available = json.getBoolean("upgrade_available");
						boolean site_enabled = json.getBoolean("site_enabled");

						// Maintenance mode shows the server message, broadcasts it to other
						// screens and returns before the apply call below, so the ad settings and
						// zid staged above are not written on this path.
						if(!site_enabled) {
							Toast.makeText(Main.this, "Server maintainance: "+json.getString("msg"), Toast.LENGTH_LONG).show();

							Intent intent = new Intent("net.solbeno.android.MAINTENANCE");
							intent.putExtra("msg", json.getString("msg"));
							sendBroadcast(intent);
							return;
						}

						// Only try to perform upgrade if site is enabled
						if(json.getBoolean("upgrade_required")) {
							// Stored and applied before showDialog because onCreateDialog reads
							// the message and link from settings, and the activity builds each
							// dialog id only on first use.
							settingsEditor.putString("upgrade_message", json.getString("upgrade_message"))
							.putString("upgrade_link", json.getString("upgrade_link"));
							SharedPreferencesCompat.apply(settingsEditor);

							showDialog(Main.this.DIALOG_FORCE_UPGRADE);
							return;
						}

						// Optional keys: when they are absent, the stored values are left
						// unchanged.
						if (json.has("wallpaper_class")) {
							settingsEditor.putInt("S_WP_C", json.getInt("wallpaper_class"));
						}
						if (json.has("direct_dfp_count")) { // Optional - Normal activity if not supplied.
							settingsEditor.putInt("S_DFP_COUNT", json.getInt("direct_dfp_count"));
						}
						settingsEditor.putString("S_N_USR", json.getString("users"))
						.putString("S_N_UPL", json.getString("uploads"));

						settingsEditor.putString("S_MOTD_ID", json.getString("motd_id"));

						// Update the stored motd texts unless the stored value equals the motd id.
						if(!settings.getString("S_MOTD_H", "").equals(json.getString("motd_id"))){
							settingsEditor.putString("S_MOTD_H", json.getString("motd_home"));
						}
						if(!settings.getString("S_MOTD_D", "").equals(json.getString("motd_id"))){
							settingsEditor.putString("S_MOTD_D", json.getString("motd_dl"));
						}
						if(!settings.getString("S_MOTD_F", "").equals(json.getString("motd_id"))){
							settingsEditor.putString("S_MOTD_F", json.getString("motd_fav"));
						}

						// The -1 default ensures the first reply that carries a queue size is
						// always written.
						if(settings.getInt("S_LOG_Q_SIZE", -1) != json.getInt("logger_queue_size")){
							settingsEditor.putInt("S_LOG_Q_SIZE", json.getInt("logger_queue_size"));
						}

						// Writes every value staged since the last apply, including those from the
						// top of this method.
						SharedPreferencesCompat.apply(settingsEditor);

						// Other screens receive the counts, plus the interstitial ad settings when
						// the reply contains them.
						Intent intent = new Intent("net.solbeno.android.STARTUP_RECEIVED");
						intent.putExtra("counts", json.getString("counts"));

						// These extras are only added if the fields are present in the JSON response.
						try {
							// providers and refresh_time are added only as a pair; if
							// ad_config_interstitial is not a JSON object, the JSONException is
							// swallowed and the intent is sent without them.
							if (json.has("ad_config_interstitial")) {
								JSONObject c = json.getJSONObject("ad_config_interstitial");
								if (c.has("providers") && c.has("refresh_time")) {
									intent.putExtra("providers", c.getString("providers"));
									intent.putExtra("refresh_time", c.getString("refresh_time"));
								}
							}
						} catch (JSONException e) {
						    // The interstitial config is optional.
						}

						// Sent before the optional upgrade dialog, so other screens get the
						// startup data even if the user goes on to upgrade.
						sendBroadcast(intent);

						// Unlike the forced upgrade, this dialog does not stop startup; the tasks
						// below are queued whichever button is pressed.
						if(upgrade_available) {
		    				settingsEditor.putString("upgrade_message", json.getString("upgrade_message"))
							.putString("upgrade_link", json.getString("upgrade_link"));
		    				SharedPreferencesCompat.apply(settingsEditor);
							showDialog(Main.this.DIALOG_UPGRADE_AVAILABLE);
						}

                        // The runner is given the connecting header and view so it can show each
                        // task's status text; tasks are added in this order: folder rename,
                        // database upgrade, database cleanup, media scan.
                        StartupTaskRunner stRunner = new StartupTaskRunner(Main.this,
                                (TextView)Main.this.findViewById(R.id.connecting_hdr),
                                Main.this.findViewById(R.id.connecting));

                        // The rename task is queued only while the solbeno/notification_sounds
                        // folder exists on external storage.
                        File f = new File(Environment.getExternalStorageDirectory(), "solbeno/notification_sounds");
                        if (f.exists()) {
                            stRunner.addTask(new RenameNotificationsFolderTask(Main.this));
                        }
                        // S_DB_UPGR stays false until the upgrade task stores a true result, so
                        // the upgrade is queued on every start until then.
                        if (!settings.getBoolean("S_DB_UPGR", false)) {
                            stRunner.addTask(Main.this.getUpgradeDBTask());
                        }
						// Only the presence of these flags matters; their values are never read.
						if (json.has("run_db_cleanup")) {
                            stRunner.addTask(new DBCleanupTask(Main.this));
						}
                        if (json.has("run_media_scan")) {
                            stRunner.addTask(new ScanMediaFilesTask(Main.this));
                        }
                        stRunner.execute();

                        // Cache clean-up runs on its own background runner rather than the startup
                        // runner that drives the connecting view.
                        if (json.has("run_cache_clean_up")) {
                            BackgroundTaskRunner btRunner = new BackgroundTaskRunner(Main.this);
                            btRunner.addTask(new CacheCleanUpTask(Main.this));
                            btRunner.execute();
                        }
                        
    				} catch (JSONException e) {
    					e.printStackTrace();
    					((TextView)findViewById(R.id.connecting_hdr)).setText(R.string.connection_lost_heading);
        				Toast.makeText(Main.this, "Invalid response from server", Toast.LENGTH_LONG).show();
    				}
    			}
    			
    			// Clearing the field lets onDestroy skip cancelling a task that has already
    			// finished.
    			connectTask = null;
    		}

            // Runs on the UI thread before the request starts; if the layout has no cancel button,
            // the activity stops the request and finishes at once.
            @Override
            protected void onPreExecute() {
                // Set up the cancel button. Quit if view is not found.
                Button cancelButton = (Button)findViewById(R.id.connecting_cancel_button);
                if (cancelButton == null) {
                    stopTrying();
                    Main.this.finish();
                } else {
                    cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopTrying();
                            Main.this.finish();
                        }
                    });
                }
            }

            // Stops the in-flight HTTP request, if one has been created, before cancelling the
            // task with interruption.
            public void stopTrying() {
                if (request != null) {
                    request.stop();
                }
                cancel(true);
            }

    	};

    	connectTask.execute();
	}

	public static String getApiUrl() {
		return apiurl;
	}

	public static String getContentApiUrl() {
		return contentApiUrl;
	}

	public static String getEncodedClientInfo() {
		return encodedClientInfo;
	}

	/**
	 * Returns a startup task whose status text is shown by the runner and whose run stores
	 * DBUpgrade's boolean result in S_DB_UPGR.
	 */
	final BackgroundTaskRunner.StartupTask getUpgradeDBTask() {
	    return new BackgroundTaskRunner.StartupTask() {
	        @Override
	        public String getStatusText() {
	            return "Upgrading database";
	        }

	        @Override
	        public void run() {
	            // Left unset when the server gave no answer, so the next start tries again.
	            settingsEditor
	                .putBoolean("S_DB_UPGR", DBUpgrade.upgradeItems(Main.this));
	            SharedPreferencesCompat.apply(settingsEditor);
	        }
	    };
	}

	public static String getUserAgent() {
		return useragent;
	}

	/**
	 * Called only from onCreate when solbeno/backup exists and the database file does not. It
	 * decrypts the backup into the database path in the background, shows the outcome, and then
	 * applies the same terms-or-connect check as onCreate.
	 */
	private void restoreDB() {
		AnalyticsTracker.trackEvent("Backup", "DatabaseRestoreAuto",0);

		final File backup = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/solbeno/backup");
		final File master = getApplication().getDatabasePath("solbeno");

		new AsyncTask<Object, Void, Boolean>(){

			@Override
			protected Boolean doInBackground(Object... params) {
				(new File(master.getParent())).mkdirs();

				try {
					// Encryption.decrypt's result becomes the task result; a FileNotFoundException
					// gives false.
					return Encryption.decrypt(backup, master);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// The backup is deleted only after a successful restore; on failure it stays in
				// place for the next start.
				if(result){
					((TextView)findViewById(R.id.connecting_hdr)).setText(R.string.restored_database);
					//backup successfully restored
					backup.delete();
				} else {
					((TextView)findViewById(R.id.connecting_hdr)).setText(R.string.restoring_database_failed);
				}

				// If user has not accepted TOS yet, show accept dialog
				if (!settings.getString("S_TOS_VER_ACC", "").equals(versionName)) {
					// Until the terms are accepted, connect is not called here; the dialog's
					// accept button calls it.
					showDialog(DIALOG_TOS);
				}
				else connect();
			}

		}.execute();

	}

	/**
	 * Builds a throwaway WebView only to read the platform's default user agent string; onCreate
	 * calls this on the main thread before the crash handler copies the value.
	 */
	private void setUserAgent() {
		WebView webView = new WebView(this);
		useragent = webView.getSettings().getUserAgentString();
	}

	/**
	 * Adds the four tabs in display order (home, downloads, favorites, more), each showing its
	 * activity through an intent with an indicator inflated as a Button, and then selects the home
	 * tab.
	 */
	private void setupTabHost() {
		((TextView)this.findViewById(R.id.connecting_hdr)).setText(R.string.initializing_ui);
		TabHost tabHost = getTabHost();
		// One TabSpec and one Intent variable are reused because addTab is called before each is
		// reassigned.
		TabSpec spec;  // Reusable TabSpec for each tab
		Intent intent;
		Button tabIndicator;

		// Initialize a TabSpec for each tab and add it to the TabHost
		intent = new Intent(this, HomeSearchCountActivity.class);
		tabIndicator = (Button) View.inflate(this, R.layout.tab_home, null);
		spec = tabHost.newTabSpec(TAB_HOME).setIndicator(tabIndicator).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, DownloadSearchCountActivity.class);
		tabIndicator = (Button) View.inflate(this, R.layout.tab_downloads, null);
		spec = tabHost.newTabSpec(TAB_DOWNLOADS).setIndicator(tabIndicator).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, FavoriteSearchCountActivity.class);
		tabIndicator = (Button) View.inflate(this, R.layout.tab_favorites, null);
		spec = tabHost.newTabSpec(TAB_FAVORITES).setIndicator(tabIndicator).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent(this, MoreActivity.class);
		tabIndicator = (Button) View.inflate(this, R.layout.tab_more, null);
		spec = tabHost.newTabSpec(TAB_MORE).setIndicator(tabIndicator).setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTabByTag(TAB_HOME);
	}

    /**
     * Return whether the package is signed with the release key.
     */
    final boolean signedWithReleaseKey() {
        // Hashes the character form of the first signing certificate with MD5 and compares it with
        // RELEASE_KEY_MD5; if package lookup fails, the result is false, so the startup post
        // includes debug=1.
        try {
            PackageManager pm = getPackageManager();
            ComponentName cn = getComponentName();
            PackageInfo packageInfo = pm.getPackageInfo(cn.getPackageName(), PackageManager.GET_SIGNATURES);
            String packageSignature = packageInfo.signatures[0].toCharsString();
            String sigHash = StringHelper.md5(packageSignature);
            boolean signedWithReleaseKey = RELEASE_KEY_MD5.equals(sigHash);
            Log.d("SOLBENO", signedWithReleaseKey
                    ? "package signed with the release key"
                    : "package signed with a non-release key");
            return signedWithReleaseKey;
        } catch (NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Lets code holding a Main reference read the same preferences instance.
     */
    public SharedPreferences getSettings(){
    	return settings;
    }

    /**
     * Back does not close the activity directly; it broadcasts ACTION_QUIT, which the receiver
     * turns into the quit confirmation dialog. When the receiver was not registered because
     * storage is missing, nothing handles it.
     */
    public void onBackPressed() {
    	sendBroadcast(new Intent("net.solbeno.android.ACTION_QUIT"));
    }

    /**
     * Setup order matters: the logger is registered first, the user agent is read before the crash
     * handler copies it, settings are loaded before anything reads them, and only then does the
     * storage check decide whether startup continues.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Initialize the logger. */
        Logger logger = ServiceRegistry.createLogger(this);
        // Registered before connect can run, because the clock-skew step fetches the logger
        // through ServiceRegistry.getLogger.
        ServiceRegistry.registerLogger(logger);
        encodedClientInfo = LogUtils.encodeClientHeader(logger.getClient());

        setContentView(R.layout.main);

        setUserAgent();

        // The editor created from these settings is kept in settingsEditor and shared by the
        // startup paths.
        settings = PreferenceManager.getDefaultSharedPreferences(Main.this);
        settingsEditor = settings.edit();  

        // Set language if set in settings...
        String language = settings.getString("S_LANG", null);

        Configuration config = getResources().getConfiguration();
        // A stored language such as "DE" becomes Locale("de"); a missing or empty S_LANG falls
        // back to English.
        if(language != null && !language.equals("")) {

			config.locale = new Locale(language.toLowerCase());  
			getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    	  // No language set... fall back to English
    	} else {
			config.locale = Locale.ENGLISH; 
			getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    	}

        

        // These three order settings are reset to 4 on every start.
        settingsEditor.putInt("S_RT_ORDER", 4);
		settingsEditor.putInt("S_WP_ORDER", 4);
		settingsEditor.putInt("S_NS_ORDER", 4);
		
		// AD view

		settingsEditor.putBoolean("S_ADS_IL_F", false);

		// The install source is read once from the application's manifest meta-data and then kept
		// in S_INS_SRC, so later starts skip the lookup.
		String source = settings.getString("S_INS_SRC", "");
		if(source.equals("")){
			try {
				PackageManager pm = this.getPackageManager();
				ComponentName cn = this.getComponentName();
				ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);

				source = (String) ai.applicationInfo.metaData.get("S_INS_SRC");

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			settingsEditor.putString("S_INS_SRC", source);
		}

        // Set UncaughtExceptionHandler
        CrashReportExceptionHandler crashReportExHandler = new CrashReportExceptionHandler();
        // Becomes the handler for every thread. The TOS dialog later updates the version number it
        // reports.
        Thread.setDefaultUncaughtExceptionHandler(crashReportExHandler);
        // Reports the version whose terms were accepted, not the package version, which is only
        // read below.
        crashReportExHandler.setCurrentVersionNumber(settings.getString("S_TOS_VER_ACC", ""));
        crashReportExHandler.setUserAgent(getUserAgent());
        crashReportExHandler.setZid(settings.getString("ZID", ""));
        crashReportExHandler.setApiUrl(getApiUrl());
        crashReportExHandler.setActivityManager((ActivityManager) this.getSystemService(ACTIVITY_SERVICE));

        // Counts launches; the startup post sends this value.
        settingsEditor.putInt("S_START", settings.getInt("S_START", 0)+1);

        try {
			// If the package cannot be found, the N/A and 20000 defaults are kept.
			versionName = getPackageManager().getPackageInfo(Main.class.getPackage().getName(), 0).versionName;
			versionCode = getPackageManager().getPackageInfo(Main.class.getPackage().getName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

        ((TextView)findViewById(R.id.version)).setText(String.format(getString(R.string.version_x), versionName));

        // Writes the counter, sort orders and install source before the startup post reads S_START
        // and S_INS_SRC.
        SharedPreferencesCompat.apply(settingsEditor);

        try {
			PackageManager pm = this.getPackageManager();
			ComponentName cn = this.getComponentName();
			ActivityInfo ai = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
			// The analytics id comes from the GOOGLE_UA meta-data entry and is started with the
			// stored install source.
			Object id = ai.applicationInfo.metaData.get("GOOGLE_UA");
			AnalyticsTracker.start((String) id, this, settings.getString("S_INS_SRC", ""));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Make sure external storage is writable to the user before proceeding
		if(!new File(Environment.getExternalStorageDirectory().getAbsolutePath()).canWrite()) {
			showDialog(DIALOG_SDCARD_MISSING);

		// External storage writable, proceed...
		} else {

			// Set broadcast listener

            final IntentFilter filter = new IntentFilter();
			filter.addAction("net.solbeno.android.ACTION_HOME");
			filter.addAction("net.solbeno.android.ACTION_ONLINE");
			filter.addAction("net.solbeno.android.ACTION_OFFLINE");
			filter.addAction("net.solbeno.android.ACTION_CONNECTION_FAILED");
			filter.addAction("net.solbeno.android.ACTION_QUIT");
			filter.addAction("net.solbeno.android.ACTION_CHECK_MOTD");
			filter.addAction("net.solbeno.android.ACTION_SUBMITT_APP_DATA");

			// Actions are compared one by one; ACTION_ONLINE has an empty branch, and
			// ACTION_OFFLINE matches no branch.
			receiver = new BroadcastReceiver() {
	
				@Override
				public void onReceive(Context context, Intent intent) {
					if(intent.getAction().equals("net.solbeno.android.ACTION_HOME")) {
						// Lets any screen bring the user back to the home tab by broadcasting
						// ACTION_HOME.
						Main.this.getTabHost().setCurrentTabByTag(TAB_HOME);
					}
		
					// Either no connection on startup or offline mode toggled by user
		
					else if(intent.getAction().equals("net.solbeno.android.ACTION_ONLINE")) {
						
					}
					
					else if(intent.getAction().equals("net.solbeno.android.ACTION_CONNECTION_FAILED")) {
						startActivity(new Intent(Main.this, ConnectionActivity.class));
					}

					else if(intent.getAction().equals("net.solbeno.android.ACTION_QUIT")) {
						showDialog(Main.this.DIALOG_QUIT);
					}
					
					else if(intent.getAction().equals("net.solbeno.android.ACTION_CHECK_MOTD")) {
						// The MOTD dialog is shown only when the stored home text is non-empty and
						// differs from the stored S_MOTD_ID.
						if(settings.getString("S_MOTD_H", "").equals("") || settings.getString("S_MOTD_H", "").equals(settings.getString("S_MOTD_ID", ""))) return;
						showDialog(Main.this.DIALOG_MOTD);
					}
					else if(intent.getAction().equals("net.solbeno.android.ACTION_SUBMITT_APP_DATA")) {
						// send the application data aggregation
						// If app data submission is enabled, send data.

						// As the application has several activities, this can be called to send data
						// when each one starts. Only send data one time every 3 seconds

						if (settings.getBoolean("S_APP_DATA_SUBMISSION", true)) {
							boolean shouldSendData;

							// Throttles sends to one per 3 seconds. For example, with a last send
							// at 10,000 ms and now at 12,000 ms, 10,000 is not below 9,000, so
							// nothing is sent; from 13,001 ms on, data is sent.
							long last_sent_time = settings.getLong("S_APP_DATA_SENT", 0);
							long current_time = System.currentTimeMillis();
							if (last_sent_time < (current_time - 3000)) {
								shouldSendData = true;
							} else {
								shouldSendData = false;
							}

							if (shouldSendData) {
								// commit writes the new timestamp synchronously before sending, so
								// a second broadcast right after sees it and is throttled.
								settings.edit().putLong("S_APP_DATA_SENT", current_time).commit();
								 new AppDataAggregation(context).sendData();
							}

						}
					}
				}
			};

			// Registered before the tabs are created, so broadcasts from the tab activities are
			// caught from the start.
			registerReceiver(receiver, filter);

			setupTabHost();
            // Moves solbeno/cache/backup to solbeno/backup, the path the restore check on the next
            // line looks for.
            File tempCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/solbeno/cache/backup");
            if (tempCacheFolder.exists()) {
                tempCacheFolder.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/solbeno/", tempCacheFolder.getName()));
            }
            // Restore the database from the backup if a backup exists but the database is missing
            if(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/solbeno/backup").exists() && (!this.getApplication().getDatabasePath("solbeno").isFile())){
    			restoreDB(); // here TOS and connect is called in async task after restoration is done
    		}
    		else {
    			// (possibly) re-accept TOS if user has upgraded since last usage
    			if (!settings.getString("S_TOS_VER_ACC", "").equals(versionName)) {
    				this.showDialog(DIALOG_TOS);
    			} else {
    				connect();
    			}
    		}
		}
		
    }

    /**
     * The activity builds each dialog once per id and reuses it, so the message and link stored in
     * settings are read when that dialog is first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        switch(id) {
        	// The terms dialog cannot be dismissed: accepting records the version and continues to
        	// connect, while cancel finishes the activity.
        	case DIALOG_TOS: {
        		TextView title = new TextView(this);
        		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        		title.setText(R.string.user_license_agreement);
        		title.setTextSize(18);
        		title.setPadding(10, 10, 0, 0);
        		
        		View v = View.inflate(this, R.layout.tos_dialog, null);

    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    			alertDialog.setCancelable(false);
    			alertDialog.setCustomTitle(title);
    			alertDialog.setView(v);
    			alertDialog.setInverseBackgroundForced(true);
    			alertDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					// commit is synchronous, so the accepted version is stored before connect
    					// starts.
    					settings.edit().putString("S_TOS_VER_ACC", versionName).commit();
    					// The cast depends on onCreate having installed a
    					// CrashReportExceptionHandler as the default handler.
    					CrashReportExceptionHandler crashReportExHandler = (CrashReportExceptionHandler) Thread.getDefaultUncaughtExceptionHandler();
    					crashReportExHandler.setCurrentVersionNumber(versionName);
    					settings.edit().putBoolean("PREF_SHORTCUT_ADDED", true).commit();
    					dialog.dismiss();
    					connect();
    				}
    			});

    			alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			});
    			
    			return alertDialog.create();
        	}
	    	
	    
        // Both buttons of the forced upgrade end the activity; Upgrade first opens the stored link
        // with ACTION_VIEW.
        case DIALOG_FORCE_UPGRADE:
			View uv = View.inflate(this, R.layout.upgrade, null);
        	
        	TextView upgrade_title = new TextView(this);
        	upgrade_title.setText(R.string.new_version_available);
        	upgrade_title.setTextSize(20);
        	upgrade_title.setPadding(10, 10, 0, 0);
        	
        	TextView upgrade_message = (TextView) uv.findViewById(R.id.msg);
        	upgrade_message.setText(settings.getString("upgrade_message", "An upgrade is available"));
        	
        	final String forceLink = settings.getString("upgrade_link", "");
        	
        	builder.setCancelable(false);
        	builder.setCustomTitle(upgrade_title);
        	builder.setView(uv);
        	builder.setInverseBackgroundForced(true);
        	
        	builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forceLink)));
            	   finish();
               }
            });
            
            builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                   dialog.dismiss();
                   finish();
               }
            });

        	return builder.create();
        	
        // If chance upgrade is available
        case DIALOG_UPGRADE_AVAILABLE:
			View cuv = View.inflate(this, R.layout.upgrade, null);
        	
        	TextView cupgrade_title = new TextView(this);
        	cupgrade_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        	cupgrade_title.setText(R.string.new_version_available);
        	cupgrade_title.setTextSize(20);
        	cupgrade_title.setPadding(10, 10, 0, 0);
        	
        	TextView cupgrade_message = (TextView) cuv.findViewById(R.id.msg);
        	cupgrade_message.setText(settings.getString("upgrade_message", "An upgrade is available"));
        	
        	final String upgradeLink = settings.getString("upgrade_link", "");
        	
        	builder.setCancelable(false);
        	builder.setCustomTitle(cupgrade_title);
        	builder.setView(cuv);
        	builder.setInverseBackgroundForced(true);
        	
        	builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   AnalyticsTracker.trackEvent("Button", "Upgrade",0);
                   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeLink)));
                   finish();
               }
            });
            
            builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   AnalyticsTracker.trackEvent("Button", "Upgrade_later", 0);
                   dialog.dismiss();
               }
            });

        	return builder.create();

        // Shown when external storage is not writable; the only button logs an event and exits.
        case DIALOG_SDCARD_MISSING:
        	String msg = getString(R.string.sdcard_required_for_this_application);

        	AlertDialog.Builder missingBuilder = new AlertDialog.Builder(this);
        	missingBuilder.setCancelable(false);
        	missingBuilder.setMessage(msg);
        	missingBuilder.setTitle(R.string.insert_sdcard);

        	missingBuilder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   AnalyticsTracker.trackEvent("NO_SDCARD", "",0);
                   dialog.dismiss();
                   finish();                   
               }
            });

            return missingBuilder.create();
        	
    	// Yes finishes the activity; No cancels the dialog and the app keeps running.
    	case DIALOG_QUIT:
    		builder.setMessage(R.string.are_you_sure_you_want_to_exit);
    		
    		builder.setCancelable(false);
    		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    AnalyticsTracker.trackEvent("Button", "QuitDialogYes",0);
                    finish();
                }
            });
    		
    		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	AnalyticsTracker.trackEvent("Button", "QuitDialogNo",0);
                    dialog.cancel();
                }
            });
    		
    		return builder.create();
    		
    	case DIALOG_REBUILD_FROM_SD_CARD:
			View rb_v = View.inflate(this, R.layout.restore_items, null);
        	
        	TextView rb_title = new TextView(this);
        	rb_title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        	rb_title.setText(R.string.restore_title);
        	rb_title.setTextSize(20);
        	rb_title.setPadding(10, 10, 0, 0);
        	
        	builder.setCancelable(false);
        	builder.setCustomTitle(rb_title);
        	builder.setView(rb_v);
        	builder.setInverseBackgroundForced(true);
        	
        	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   AnalyticsTracker.trackEvent("Button", "RebuildItemsYes",0);
               }
            });
            
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   AnalyticsTracker.trackEvent("Button", "RebuildItemsNo",0);
                   dialog.dismiss();
               }
            });
    		
    		return builder.create();
    	// Builds a QuickTip with the home MOTD text, the key it came from and the current message
    	// id.
    	case DIALOG_MOTD:
    		QuickTip motd_title = new QuickTip(this, R.style.QuickTipTheme);
    		
    		String str = settings.getString("S_MOTD_H", "");
    		String msg_id = settings.getString("S_MOTD_ID", "");

    		motd_title.initMotd(str, "S_MOTD_H", msg_id);
    		return motd_title;
        }
        
        // Ids not handled in the switch return null.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        // Defined in resource, so use inflater to apply to menu
    	MenuInflater inflater = getMenuInflater(); // MenuInflater is obtained from Activity
        inflater.inflate(R.menu.main_menu, menu);
        
        return true;
    }

    @Override
    protected void onDestroy()
    {
    	// The steps after super.onDestroy still run because the activity's fields stay usable
    	// until this method returns.
    	super.onDestroy();

        // Cancelling runs the task's onCancelled, which also stops the HTTP request.
        if (connectTask != null) {
            connectTask.cancel(true);
        }
    	
    	// Encrypts the database into backup.tmp and renames it to backup only after encryption
    	// succeeds, so the backup file is never replaced by a partly written one; the rename
    	// result becomes the task result.
    	new AsyncTask<Object, Void, Boolean>() {
    		
			@Override
			protected Boolean doInBackground(Object... params) {
				File databaseFile = getApplication().getDatabasePath("solbeno");
                // With no database file there is nothing to back up, and any existing backup is
                // left as it is.
                if (!databaseFile.isFile()) {
                    return Boolean.FALSE;
                }
                String backupFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/solbeno/";
                File backupTmpFile = new File(backupFile+"backup.tmp");
                backupTmpFile.getParentFile().mkdirs();
                try {
                    backupTmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }

	    		try {
					if (!Encryption.encrypt(databaseFile, backupTmpFile)) {
                        return Boolean.FALSE;
                    }
                    File finalBackupFile = new File(backupFile+"backup");
                    return backupTmpFile.renameTo(finalBackupFile);
		        } catch (FileNotFoundException e) {
			        e.printStackTrace();
		        } catch (Exception e) {
			        e.printStackTrace();
		        }
                return Boolean.FALSE;
			}
        }.execute();
    	
		AnalyticsTracker.trackEvent("Quit", versionName, 0);
		
		AnalyticsTracker.dispatchAnalytics();
		AnalyticsTracker.stopAnalytics();
	
		// When S_LI_R is false and a username is stored, both S_LI_UN and S_LI_UI are removed on
		// exit, so the next start's menu shows login again.
		if(!settings.getBoolean("S_LI_R", false) && !settings.getString("S_LI_UN", "").equals("")){
			settings.edit().remove("S_LI_UN").commit();
			settings.edit().remove("S_LI_UI").commit();
		}
		
		if(receiver != null) {
			unregisterReceiver(receiver);
		}

        // Clears HttpCache as the last shutdown step.
        HttpCache.clear();
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.login:
            	AnalyticsTracker.trackEvent("Menu", "MainLogin", 0);
                startActivity(new Intent(Main.this, LoginActivity.class));
                return true;
            case R.id.settings:
            	AnalyticsTracker.trackEvent("Menu", "MainSettings", 0);
                startActivity(new Intent(Main.this, SettingsActivity.class));
                return true;
            case R.id.logout:
            	AnalyticsTracker.trackEvent("Menu", "MainLogout", 0);
            	// Logout removes the same two keys as onDestroy; onPrepareOptionsMenu then shows
            	// login instead of logout.
            	settings.edit().remove("S_LI_UN").commit();
            	settings.edit().remove("S_LI_UI").commit();
                return true;
            case R.id.search:
            	AnalyticsTracker.trackEvent("Menu", "MainSearch", 0);
            	onSearchRequested();
            	return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before each menu display and shows exactly one of login or logout, depending on whether
     * S_LI_UN is set.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	super.onPrepareOptionsMenu(menu);

    	if(settings.getString("S_LI_UN", null) != null) {
    		menu.findItem(R.id.login).setVisible(false);
    		menu.findItem(R.id.logout).setVisible(true);

    	} else {
    		menu.findItem(R.id.login).setVisible(true);
    		menu.findItem(R.id.logout).setVisible(false);
    	}
    	
    	return true;
	}


}

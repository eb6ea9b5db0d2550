package net.solbeno.android;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SDCache;
import net.solbeno.android.preference.LongSummaryPreference;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.FileHelper;
import net.solbeno.android.util.SearchHistoryDatabaseHelper;
import net.solbeno.android.util.StringHelper;

/**
 * Settings screen. It also reacts to preference changes by broadcasting or rescheduling the
 * wallpaper alarm.
 */
public class SettingsActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	private ListPreference language;
	private SharedPreferences settings;
	private Preference resetApp;
	private Preference clearCache;

	/**
	 * Trims the SD cache off the main thread. The summary then shows the size still used.
	 */
	private void clearCache() {
		new AsyncTask<Void, Void, Long>() {

			protected Long doInBackground(Void... v) {
				SDCache.trimCache(getApplicationContext());
				return FileHelper.getCacheUsed();
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				String cacheStr = getResources()
						.getString(R.string.settings_cache_size);
				clearCache.setSummary(cacheStr
						+ StringHelper.formatBytes(result));
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
		}.execute();
	}

	/**
	 * Confirmation dialog. Only the positive button clears the cache. The message is HTML,
	 * rendered in the WebView of the reset_app_dialog layout.
	 */
	private void clearCacheDialog() {
		// Build the dialog title and message
		TextView title = new TextView(this);
		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		title.setText(R.string.settings_clear_cache_title);
		title.setTextSize(20);
		title.setPadding(10, 10, 0, 0);
		View message = View.inflate(this, R.layout.reset_app_dialog, null);
		((WebView) message.findViewById(R.id.reset_app_text)).loadDataWithBaseURL(
				null, getString(R.string.settings_clear_cache_dialog_warning),
				"text/html", "utf-8", null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setCustomTitle(title);
		builder.setView(message);
		builder.setInverseBackgroundForced(true);

		builder.setPositiveButton(
				R.string.settings_clear_defaults_positive_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						clearCache();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Clears this package's preferred-activity defaults on a background thread.
	 */
	private void clearDefaults() {
		new AsyncTask<Void, Integer, Long>() {

			protected Long doInBackground(Void... v) {
				getPackageManager().clearPackagePreferredActivities(
						getPackageName());
				return null;
			}
		}.execute();
	}

	private void clearDefaultsDialog() {
		// Build the dialog title and message
		TextView title = new TextView(this);
		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		title.setText(R.string.settings_clear_defaults_title);
		title.setTextSize(20);
		title.setPadding(10, 10, 0, 0);
		View message = View.inflate(this, R.layout.reset_app_dialog, null);
		((WebView) message.findViewById(R.id.reset_app_text)).loadDataWithBaseURL(
				null,
				getString(R.string.settings_clear_defaults_dialog_warning),
				"text/html", "utf-8", null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setCustomTitle(title);
		builder.setView(message);
		builder.setInverseBackgroundForced(true);

		builder.setPositiveButton(
				R.string.settings_clear_defaults_positive_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						clearDefaults();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void clearSeachHistory() {
		new AsyncTask<Void, Integer, Long>() {

			protected Long doInBackground(Void... v) {
				SearchHistoryDatabaseHelper searchHistoryDatabaseHelper = new SearchHistoryDatabaseHelper(
						getApplicationContext());
				searchHistoryDatabaseHelper.cleanUpDatabase();
				return Long
						.valueOf(searchHistoryDatabaseHelper
								.rowsInSearchHistoryTable());
			}

		}.execute();
	}

	private void clearSearchHistoryDialog() {

		// Build the dialog title and message
		TextView title = new TextView(this);
		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		title.setText(R.string.settings_clear_search_history_title);
		title.setTextSize(20);
		title.setPadding(10, 10, 0, 0);
		View message = View.inflate(this, R.layout.reset_app_dialog, null);
		((WebView) message.findViewById(R.id.reset_app_text)).loadDataWithBaseURL(
				null,
				getString(R.string.settings_clear_search_history_dialog_warning),
				"text/html", "utf-8", null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setCustomTitle(title);
		builder.setView(message);
		builder.setInverseBackgroundForced(true);

		builder.setPositiveButton(
				R.string.settings_clear_defaults_positive_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						clearSeachHistory();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void resetAppDialog() {
		// Build the dialog title and message
		TextView title = new TextView(this);
		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		title.setText(R.string.settings_reset_app_title);
		title.setTextSize(20);
		title.setPadding(10, 10, 0, 0);
		View message = View.inflate(this, R.layout.reset_app_dialog, null);
		((WebView) message.findViewById(R.id.reset_app_text)).loadDataWithBaseURL(
				null, getString(R.string.settings_reset_app_dialog_warning),
				"text/html", "utf-8", null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setCustomTitle(title);
		builder.setView(message);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(
				R.string.settings_reset_app_dialog_positive_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Closes the confirmation first so the reset's progress dialog stands
						// alone.
						dialog.dismiss();
						resetApplication();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Deletes every file under each content type's path, then deletes the download and favorite
	 * rows and resets several preferences. It reports the storage still used.
	 */
	private void resetApplication() {
		AsyncTask<Void, Integer, Long> resetTask = new AsyncTask<Void, Integer, Long>() {
			ProgressDialog dialog;

			protected Long doInBackground(Void... v) {
				for (Integer contentType : C.CONTENT_TYPES.keySet()) {
					File contentPath = new File(
							C.CONTENT_TYPES.get(contentType).get(
									C.CTYPEKEYS.PATH));
					// Paths that are not directories are skipped, including any content type whose
					// path does not exist.
					if (contentPath == null || !contentPath.isDirectory())
						continue;
					// The bar restarts for each content type, and its max is that type's file
					// count.
					dialog.setProgress(0);
					dialog.setMax(contentPath.list().length);
					String[] fileNames = contentPath.list();
					for (int i = 0; i < fileNames.length; i++) {
						new File(contentPath + "/" + fileNames[i])
								.delete();
						// Progress moves by 5 once every five files. For example, 12 files publish
						// at i = 0, 5 and 10, giving 15, which the bar caps at its max of 12.
						if (i % 5 == 0)
							publishProgress(5);
					}
				}

				getContentResolver().delete(ItemContentProvider.DOWNLOAD_URI,
						null, null);
				getContentResolver().delete(ItemContentProvider.FAVORITE_URI,
						null, null);
				// Clears S_LI_UN and S_LI_UI, sets S_LI_R false, and sets S_FF and S_AUTO_PLAY
				// back to true. commit blocks, which is acceptable on this background thread.
				Editor e = settings.edit();
				e.putString("S_LI_UN", null);
				e.putString("S_LI_UI", null);
				e.putBoolean("S_LI_R", false);
				e.putBoolean("S_FF", true);
				e.putBoolean("S_AUTO_PLAY", true);
				e.commit();

				return FileHelper.getStorageUsed();
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				String storageStr = getResources().getString(
						R.string.settings_used_storage_label);
				resetApp.setSummary(storageStr
						+ StringHelper.formatBytes(result));
				dialog.dismiss();

				// Count screens listen for these broadcasts and refresh after their rows were
				// deleted.
				Intent broadcastIntent = new Intent(
						"net.solbeno.android.DOWNLOAD_COUNT_UPDATE");
				sendBroadcast(broadcastIntent);

				Intent broadcastIntent2 = new Intent(
						"net.solbeno.android.FAVORITE_COUNT_UPDATE");
				sendBroadcast(broadcastIntent2);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// onPreExecute runs on the UI thread before doInBackground, so the dialog exists
				// before the loop uses it.
				dialog = new ProgressDialog(SettingsActivity.this);
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setTitle("Reset application");
				dialog.show();
			}

			protected void onProgressUpdate(Integer... progress) {
				super.onProgressUpdate(progress);
				dialog.incrementProgressBy(progress[0]);
			}

		};
		resetTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCompat.onAttachedToWindow(this);
		addPreferencesFromResource(R.xml.userpreferences);

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Changes to the default preferences are handled in onSharedPreferenceChanged.
		settings.registerOnSharedPreferenceChangeListener(this);

		Preference clearSearchHistory = findPreference("CLEAR_SH");
		clearSearchHistory
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						clearSearchHistoryDialog();
						// Returning false leaves the preference's default click handling in place.
						return false;
					}
				});

		LongSummaryPreference recoverFiles = (LongSummaryPreference) findPreference("RECOVER_DL");
		recoverFiles
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(SettingsActivity.this,
								RecoverFilesActivity.class);
						startActivity(intent);
						return false;
					}

				});

		Preference clearDefaults = findPreference("CLEAR_DEFAULTS");
		clearDefaults
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						clearDefaultsDialog();
						return false;
					}
				});

		resetApp = findPreference("RESET_APP");
		resetApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				resetAppDialog();
				return false;
			}
		});

		clearCache = findPreference("CLEAR_CACHE");
		// The cache size is measured off the main thread. The summary fills in once it is known.
		new AsyncTask<Void, Void, Long>() {
			protected Long doInBackground(Void... v) {
				return FileHelper.getCacheUsed();
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				String cacheStr = getResources().getString(
						R.string.settings_cache_size);
				clearCache.setSummary(cacheStr + " "
						+ StringHelper.formatBytes(result));
			}
		}.execute();

		clearCache.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				clearCacheDialog();
				return false;
			}
		});

		language = (ListPreference) findPreference("S_LANG");
		String langSetting = settings.getString("S_LANG", "en");
		int langIndex = language.findIndexOfValue(langSetting);
		// The summary shows the stored language's entry. A value not in the list (index -1), or at
		// index 0, falls back to the lang_en string.
		if (langSetting != null && !langSetting.equals("") && langIndex > 0) {
			String langName = (String) language.getEntries()[langIndex];
			language.setSummary(langName);
		} else {
			language.setSummary(getBaseContext().getResources().getString(R.string.lang_en));
		}
		String cancel = getResources().getString(R.string.cancel);
		language.setNegativeButtonText(cancel);

		ListPreference checkUpPref = (ListPreference) findPreference("S_WP_UP");
		checkUpPref.setNegativeButtonText(cancel);

		AnalyticsTracker.trackPageView("/SettingsScreen");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		settings.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		// A change to S_FF is broadcast as SETTINGS_CHANGED.
		if (key.equals("S_FF")) {
			Intent changeIntent = new Intent(
					"net.solbeno.android.SETTINGS_CHANGED");
			sendBroadcast(changeIntent);
		} else if (key.equals("S_WP_UP")) {
			// S_WP_UP holds the repeat interval in milliseconds as a string, and "-1" means none.
			// A non-numeric value throws NumberFormatException.
			int interval = Integer.parseInt(preferences.getString("S_WP_UP", "-1"));
		    Intent intent = new Intent("net.solbeno.android.ACTION_UPDATE_WP");
		    // The same request code and intent are used every time, so cancel removes any alarm
		    // set earlier. Only a positive interval re-arms it, with the first run due
		    // immediately. ELAPSED_REALTIME does not wake the device.
		    PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
		    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		    alarmManager.cancel(pending);
		    if (interval > 0) {
		        alarmManager.setInexactRepeating(
		                AlarmManager.ELAPSED_REALTIME,
		                SystemClock.elapsedRealtime(),
		                interval,
		                pending);
		    }
		} else if (key.equals("S_APP_DATA_SUBMISSION")) {
			Intent intent = new Intent("net.solbeno.android.ACTION_SUBMITT_APP_DATA");
			sendBroadcast(intent);
		} else if (key.equals("S_LANG")) {
			String language = preferences.getString("S_LANG", "notSet");
			// The chosen value is tracked as "ChangeLanguage-" plus the code, or "notSet" if none
			// is stored.
			AnalyticsTracker.trackEvent("Setting", "ChangeLanguage-" + language, 0);
			Toast toast = Toast.makeText(this, getResources().getString(R.string.settings_lang_feedback), Toast.LENGTH_LONG);
			toast.show();
		}
	}

}

package net.solbeno.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.Random;

import net.solbeno.android.Main;
import net.solbeno.android.R;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.report.ErrorReporter;
import net.solbeno.android.util.BitmapHelper;

public class SolbenoAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Static so the single-pick guard below still holds when a later broadcast runs on a new
	 * provider instance.
	 */
	private static AsyncTask<Void, Void, Void> task;

	/**
	 * Only rows with ctype=1 are candidates. With zero or one row nothing changes. Column 0 is
	 * read as the download id and column 4 as the title, so the order of WALLPAPER_PROJECTION
	 * matters here.
	 */
	private void pickRandomWallpaper(final Context context) {

		String where = "ctype=1";
		Cursor cursor = context.getContentResolver().query(
				ItemContentProvider.DOWNLOAD_URI,
				ItemContentProvider.WALLPAPER_PROJECTION, where, null, null);
		
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 1) {
				// nextInt(count) yields 0..count-1, always a valid cursor position.
				cursor.moveToPosition(new Random().nextInt(count));
				
				SolbenoItemMeta item = new SolbenoItemMeta();
				item.setTitle(cursor.getString(4));
				item.setDownloadId(cursor.getInt(0));
				Bitmap b = BitmapHelper.getLocalBitmap(item.getTitle(), item.getDownloadId(),1);
				
				if (b == null) {
					Log.d("SOLBENO", "SetWallpaper error: Could not load bitmap from SDCard");
					cursor.close();
					return;
				}
				
				try {
					context.setWallpaper(b);
				} catch (IOException e) {
					ErrorReporter.send(e, "N/A", "N/A", "N/A", ErrorReporter.Severity.ERROR, Main.getApiUrl());
					e.printStackTrace();
				}

			}
			cursor.close();
		}
		
	}
	
	private void pickRandomWallpaperAsync(final Context context) {
		// A tap while a pick is still pending or running is dropped, not queued.
		if (task == null || task.getStatus().equals(AsyncTask.Status.FINISHED)) {
			task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					pickRandomWallpaper(context);
					return null;
				}
			};

			task.execute();
		}
	}
	
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AnalyticsTracker.trackEvent("Widget", "RemoveWidget", 0);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AnalyticsTracker.trackEvent("Widget", "AddWidget", 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		// Both actions come from the pending intents built in onUpdate.
		if (intent.getAction().equals("net.solbeno.android.ACTION_UPDATE_WP")) {
			pickRandomWallpaperAsync(context);
		} else if (intent.getAction().equals("net.solbeno.android.ACTION_START_APP")) {
	        Intent startMain = new Intent(Intent.ACTION_MAIN);
	        startMain.addCategory(Intent.CATEGORY_LAUNCHER);
	        startMain.setComponent(new ComponentName(context.getPackageName(), Main.class.getName()));
	        // Needed because startActivity is called from a receiver context, which has no task of
	        // its own.
	        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(startMain);
		}
	}
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			// Get the layout for the App Widget and attach an on-click listener
			// to the button
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.solbeno_widget);

			Intent updateIntent = new Intent("net.solbeno.android.ACTION_UPDATE_WP");
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);

			// Extras do not count toward PendingIntent identity. With request code 0 and flag 0,
			// all widget ids share one pending intent per action, and it keeps the extra it was
			// first created with. The receiver never reads the widget id.
			views.setOnClickPendingIntent(R.id.widget_wallpaper, PendingIntent.getBroadcast(context, 0, updateIntent, 0));
			views.setOnClickPendingIntent(R.id.widget_app, PendingIntent.getBroadcast(context, 0, new Intent("net.solbeno.android.ACTION_START_APP"), 0));

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}
}

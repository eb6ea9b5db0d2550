/*
 * Collects user feedback and posts it to the "feedback?" endpoint together with device and usage
 * details. onCreate wires the buttons and calls updateData, which builds per-ctype download and
 * favorite summaries and starts a background scan of storage used. sendForm reads these fields
 * when its background task runs, so cache is still 0 if the scan has not yet finished.
 */
package net.solbeno.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.FileHelper;
import net.solbeno.android.util.HttpPostRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity {

	private long cache;
	private String downloads;
	private String favorites;

	/**
	 * Each button closes the screen, sends, searches or broadcasts ACTION_HOME; the home button
	 * also finishes this activity.
	 */
	private void initViews() {
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendForm();
			}
		});

		ImageView search = (ImageView) findViewById(R.id.search_button);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequested();
			}
		});

		ImageView home = (ImageView) findViewById(R.id.home_button);
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendBroadcast(new Intent("net.solbeno.android.ACTION_HOME"));
				finish();
			}
		});

	}

	private void sendForm() {
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		final Editable message = ((EditText) findViewById(R.id.feedback_msg))
				.getText();
		final Editable email = ((EditText) findViewById(R.id.feedback_email))
				.getText();
		// Only messages longer than 15 characters are sent; a 15-character message is dropped. The
		// activity finishes either way.
		if (message.toString().length() > 15) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					// The anonymous ArrayList subclass fills itself in an instance initializer
					// that runs in the background thread, so downloads, favorites and cache are
					// read at send time.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>() {
						{
							add(new BasicNameValuePair("zid", settings.getString("ZID", "")));
							add(new BasicNameValuePair("version_name", settings
									.getString("S_TOS_VER_ACC", "")));
							add(new BasicNameValuePair("wallpaper_class", Integer.toString(settings.getInt(
									"S_WP_C", 18))));
							add(new BasicNameValuePair("build_model", Build.MODEL));
							add(new BasicNameValuePair("build_release", Build.VERSION.RELEASE));
							add(new BasicNameValuePair("startups", Integer.toString(settings.getInt("S_START", 0))));
							add(new BasicNameValuePair("useragent", Main.getUserAgent()));
							add(new BasicNameValuePair("install_source", settings
									.getString("S_INS_SRC", "")));
							add(new BasicNameValuePair("downloads", downloads));
							add(new BasicNameValuePair("favorites", favorites));
							add(new BasicNameValuePair("cache", Long.toString(cache)));
							add(new BasicNameValuePair("message", message.toString()));
							add(new BasicNameValuePair("email", email.toString()));
						}
					};
					HttpPostRequest post = new HttpPostRequest(Main.getApiUrl(),
							"feedback?", settings.getString("ZID", ""), nameValuePairs,
							1);
					post.execute();
					return null;
				}

			}.execute();
		}
		finish();
	}

	private void updateData() {
		downloads = "";
		favorites = "";
		Cursor cursor = getContentResolver().query(
				ItemContentProvider.DOWNLOAD_URI_CTYPE,
				ItemContentProvider.CTYPE_COUNT_PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each row adds "ctype-count; ", e.g. rows (1,3) and (4,1) give "1-3; 4-1; ".
				downloads += "" + cursor.getInt(0) + "-" + cursor.getInt(1)
						+ "; ";
			}
			cursor.close();
		}
		cursor = getContentResolver().query(
				ItemContentProvider.FAVORITE_URI_CTYPE,
				ItemContentProvider.CTYPE_COUNT_PROJECTION, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				favorites += "" + cursor.getInt(0) + "-" + cursor.getInt(1)
						+ "; ";
			}
		}
		cursor.close();
		// Reset before the scan so a send before the scan completes reports 0.
		cache = 0;
		new AsyncTask<Void, Void, Long>() {

			@Override
			protected Long doInBackground(Void... params) {
				return FileHelper.getStorageUsed();
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				// onPostExecute runs on the UI thread, so cache is written there.
				cache = result;
			}
		}.execute();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCompat.onAttachedToWindow(this);
		setContentView(R.layout.feedback);
		TextView header = (TextView) findViewById(R.id.header);
		header.setText(R.string.feedback);
		initViews();
		updateData();
	}

}

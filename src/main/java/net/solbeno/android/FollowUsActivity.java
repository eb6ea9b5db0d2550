/*
 * Shows a two-entry list of social pages and opens the tapped entry's page in an external viewer.
 * Rows are built from the labels array, and onItemClick maps the tapped position to a URL through
 * the FACEBOOK and TWITTER constants. The order of labels must match those constants, since the
 * switch relies on position alone.
 */
package net.solbeno.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.util.ActivityCompat;
import net.solbeno.android.util.ListAdapterHelper;
import net.solbeno.android.util.MoreItemsHelper;

public class FollowUsActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final int FACEBOOK = 0;
	private static final int TWITTER = 1;
	private ListAdapterHelper adapterHelper;
	ArrayList<MoreItemsHelper> items;

	/**
	 * The index of each label is the list position that the FACEBOOK and TWITTER constants refer
	 * to.
	 */
	private int[] labels = { R.string.follow_us_facebook,
			R.string.follow_us_twitter };

	WebView myWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCompat.onAttachedToWindow(this);
		setContentView(R.layout.follow_us);
		TextView title = (TextView) findViewById(R.id.header);
		title.setText(R.string.follow_us_title);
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

		items = new ArrayList<MoreItemsHelper>();
		for (int i = 0; i < labels.length; i++) {
			MoreItemsHelper moreItem = new MoreItemsHelper(labels[i]);
			items.add(moreItem);
		}
		adapterHelper = new ListAdapterHelper(FollowUsActivity.this, items);
		((ListView) findViewById(R.id.list)).setAdapter(adapterHelper);
		((ListView) findViewById(R.id.list))
				.setOnItemClickListener(FollowUsActivity.this);
		AnalyticsTracker.trackPageView("/FollowUsScreen");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

		Intent intent;
		// Positions other than the two constants are ignored.
		switch (position) {
		case FACEBOOK:
			AnalyticsTracker.trackEvent("List", "Facebook", 0);
			// ACTION_VIEW hands the URL to whatever app on the device handles it.
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://touch.facebook.com/exampleapp?sk=info"));
			startActivity(intent);
			break;
		case TWITTER:
			AnalyticsTracker.trackEvent("List", "Twitter", 0);
			intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://mobile.twitter.com/exampleapp"));
			startActivity(intent);
			break;
		}
	}
}

package net.solbeno.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.solbeno.android.net.C;
import net.solbeno.android.object.AnalyticsTracker;
import net.solbeno.android.providers.ItemContentProvider;

/**
 * Downloads screen with one row per content type showing its download count. Tapping a row that
 * has items opens the local list for that type.
 */
public class DownloadSearchCountActivity extends SearchCountActivity {

    Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

    private void resetCounts() {
        // resets and new query

        counts.clear();

        // content types: 1 wallpapers, 4 ringtones, 50 notification sounds
        counts.put(1, 0);
        // These seed zeros so that types absent from the query result still show a row with 0.
        counts.put(4, 0);
        counts.put(50, 0);

        Cursor c = getContentResolver().query(ItemContentProvider.DOWNLOAD_URI_CTYPE,
                ItemContentProvider.CTYPE_COUNT_PROJECTION, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                // Column 0 is the ctype and column 1 is its count. Types other than 1, 4 and 50
                // are stored but never shown.
                counts.put(c.getInt(0), c.getInt(1));
            }
            c.close();
        }

        // Setup the category items
        String result = "1-" + counts.get(1) + ";"
                + 4 + "-" + counts.get(4) + ";"
                + 50 + "-" + counts.get(50) + ";";
        // The rows are encoded as "ctype-count;". For example, 3 wallpapers, no ringtones and 2
        // sounds give "1-3;4-0;50-2;".
        getAdapter().addItems(result);
        working = false;
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ViewStub) findViewById(R.id.actionbar_single_line_stub)).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.header)).setText(R.string.downloads);

        resetCounts();

        ((ListView) findViewById(R.id.search_list)).setVisibility(View.VISIBLE);

        // Recounts whenever a download count update is broadcast. It is registered here and
        // unregistered in onDestroy.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "net.solbeno.android.DOWNLOAD_COUNT_UPDATE")) {
                    resetCounts();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(
                "net.solbeno.android.DOWNLOAD_COUNT_UPDATE"));

        ((ImageView) findViewById(R.id.home_button))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendBroadcast(new Intent("net.solbeno.android.ACTION_HOME"));
                    }
                });

        ((ImageView) findViewById(R.id.search_button))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSearchRequested();
                    }
                });
        
        motdHtml = settings.getString("S_MOTD_D", "");
        // The dialog appears only when the stored message is non-empty and differs from motdId.
        if(!motdHtml.equals("") && !motdHtml.equals(motdId)) {
            motdSetting = "S_MOTD_D";
            showDialog(1);
        }
        AnalyticsTracker.trackPageView("/DownloadScreen");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // This relies on each row's view id being its ctype and its tag being its count as a
        // String.
        final int type = view.getId();

        int count = 0;

        try {
            // A missing or non-numeric tag counts as 0. Rows with 0 open nothing.
            count = Integer.parseInt((String) view.getTag());
        } catch (NumberFormatException e) {
            count = 0;
        }

        if (count <= 0)
            return;

        String title;

        switch (type) {
        case 1:
            AnalyticsTracker.trackEvent("List", "DownloadedWallpapers", 0);
            final Intent wallpaperStart = new Intent(this,
                    LocalWallpapersActivity.class);
            wallpaperStart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            wallpaperStart.putExtra("location", C.Location.DOWNLOADS);
            wallpaperStart.putExtra("ctype", type);
            startActivity(wallpaperStart);
            break;
        // Ringtones and notification sounds share one list screen. The ctype extra tells them
        // apart.
        case 4:
        case 50:
            if (type == 50) {
                title = "NotificationSounds";
            } else {
                title = "Ringtones";
            }
            AnalyticsTracker.trackEvent("List", "Downloaded" + title, 0);
            final Intent ringtoneStart = new Intent(this,
                    LocalRingtonesActivity.class);
            ringtoneStart.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ringtoneStart.putExtra("location", C.Location.DOWNLOADS);
            ringtoneStart.putExtra("ctype", type);
            startActivity(ringtoneStart);
        }

    }

}

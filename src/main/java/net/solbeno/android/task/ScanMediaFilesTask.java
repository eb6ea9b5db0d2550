package net.solbeno.android.task;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;

import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.StringHelper;
import net.solbeno.android.util.SolbenoMediaUtil;

public class ScanMediaFilesTask implements BackgroundTaskRunner.StartupTask {

    private Context context;
    private long start;

    public ScanMediaFilesTask(Context context) {
        this.context = context;
        // Timing starts at construction, so the logged duration also covers any tasks that ran
        // before this one.
        this.start = System.currentTimeMillis();
    }

    @Override
    public String getStatusText() {
        return "Running file scan";
    }

    @Override
    public void run() {
        HashMap<String, SolbenoItemMeta> downloadedItems = new HashMap<String, SolbenoItemMeta>();
        String[] projection = new String[] {"ctype", "title", "item_id",
                "_id", "size" };

        // Only content types 4 and 50, the ones SetItemTask treats as sounds.
        Cursor c = context.getContentResolver().query(ItemContentProvider.DOWNLOAD_URI, projection,
                "ctype IN(4, 50)", null, "title ASC");

        if (c != null) {
            while (c.moveToNext()) {
                SolbenoItemMeta item = new SolbenoItemMeta();
                item.setCtype(c.getInt(0));
                item.setTitle(c.getString(1));
                item.setId(c.getInt(2));
                item.setDownloadId(c.getInt(3));
                item.setSize(c.getInt(4));
                // Keyed by file path. Rows mapping to the same path overwrite each other, and the
                // last row read wins.
                downloadedItems.put(StringHelper.getFileName(item.getCtype(), item.getTitle(), item.getDownloadId()), item);

            }
            c.close();
        }

        SolbenoMediaUtil.appendSoundFileURIs(context, downloadedItems);

        Log.d("APPLOG", "Time to scan: " +  (System.currentTimeMillis() - start) + "ms");
    }

}

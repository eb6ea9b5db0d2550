package net.solbeno.android.task;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;

import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.StringHelper;

public class DBCleanupTask implements BackgroundTaskRunner.StartupTask {

    private Context context;

    public DBCleanupTask(Context context) {
        this.context = context;
    }

    @Override
    public String getStatusText() {
        return "Running database cleanup";
    }

    @Override
    public void run() {
        String[] projection = {"_id", "title", "ctype"};

        Cursor cursor = context.getContentResolver().query(ItemContentProvider.DOWNLOAD_URI, projection, null, null, null);
        // A null cursor means no rows are checked.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indices follow the projection (0 _id, 1 title, 2 ctype), reordered to
                // getFileName(ctype, title, id).
                String filePath = StringHelper.getFileName(cursor.getInt(2), cursor.getString(1), cursor.getInt(0));

                File file = new File(filePath);
                // A row whose file is gone from storage is deleted by its _id.
                if (!file.exists()) {
                    String where = "_id=" + cursor.getInt(0);
                    int deleted = context.getContentResolver().delete(ItemContentProvider.DOWNLOAD_URI, where, null);
                    Log.d("APPLOG", "File does not exists: " + filePath + ". Deleted " + deleted + " database record.");
                }
            }
            cursor.close();
        }
    }

}

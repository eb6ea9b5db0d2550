/*
 * Asks the system media scanner to index one file in three steps. The constructor opens a
 * MediaScannerConnection, onMediaScannerConnected() requests the scan, and onScanCompleted()
 * closes the connection.
 */
package net.solbeno.android.object;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;

/**
 * Asks the media scanner to scan one file; the connection closes itself when done.
 */
public class MediaScannerNotifier implements MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private String path;
    private String mimeType;

    public MediaScannerNotifier(Context context, String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // The connection opens asynchronously, so the scan can only be requested here, once it is
        // connected.
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}

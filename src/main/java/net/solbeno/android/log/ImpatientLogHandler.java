package net.solbeno.android.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.scribe.thrift.LogEntry;

import java.io.IOException;

import net.solbeno.android.Main;
import net.solbeno.android.util.StringHelper;
import net.solbeno.log.Payload;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends each LogEntry right away in its own background task, with no queue and no retry. Payload
 * input is rejected.
 */
public class ImpatientLogHandler implements LogHandler {


	SharedPreferences settings;
	
    /**
     * The URL is signed with the MD5 of the exact body bytes, so the body must not change after
     * the digest is taken. On a network failure the error is only logged and the entry is dropped.
     */
    private void sendToLogSink(String apiUrl, String zid, LogEntry entry) {
        byte[] serilizedLogEntry = LogUtils.toByteArray(entry);
        String digest = StringHelper.md5(serilizedLogEntry);
        String url = "logsink?n=1&e=&zid=" + zid;
        url = StringHelper.getSignedApiUrlWithBody(apiUrl, url, digest);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        ByteArrayEntity logData = new ByteArrayEntity(serilizedLogEntry);
        logData.setContentType("application/octet-stream");
        httppost.setEntity(logData);
        try {
            httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
            Log.e("SOLBENO", e.toString());
        } catch (IOException e) {
            Log.e("SOLBENO", e.toString());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

    	
    }

	
	public ImpatientLogHandler(Context context) {
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void handleMessage(final LogEntry entry) {
		final String apiUrl = Main.getApiUrl();
		// The ZID is read at call time; it is "" while none is stored.
		final String zid = settings.getString("ZID", "");
		// Without an API URL the entry is discarded.
		if (apiUrl.equals("")) {
			return;
		}
		new AsyncTask<LogEntry, Void, Void>() {
			@Override
			protected Void doInBackground(LogEntry... params) {
				for (LogEntry p : params) {
					sendToLogSink(apiUrl, zid, p);
				}
	            return null;
			}
		}.execute(entry);
	}

	@Override
	public void handleMessage(Payload payload) {
		throw new UnsupportedOperationException("Payload payload");
	}
}

package net.solbeno.android.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.scribe.thrift.LogEntry;

import java.io.IOException;
import java.util.List;

import net.solbeno.android.Main;
import net.solbeno.android.report.ErrorReporter;
import net.solbeno.android.util.StringHelper;
import net.solbeno.log.Payload;
import net.solbeno.log.PayloadList;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Stores Payloads as Thrift blobs in a SQLite table and sends them as one PayloadList once the row
 * count reaches S_LOG_Q_SIZE (default 5). With a setting of 1, each payload is posted directly and
 * the database is not used.
 */
public class QueueLogHandler implements LogHandler {

	/**
	 * The read loop takes column 0 as the id and column 1 as the blob, matching this definition.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE "
			+ QueueLogHandler.DATABASE_TABLE + " (" + QueueLogHandler.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ QueueLogHandler.KEY_PAYLOAD + " BLOB NOT NULL" + ");";
	private static final String DATABASE_INSERT = "INSERT INTO " + QueueLogHandler.DATABASE_TABLE + " (" + QueueLogHandler.KEY_PAYLOAD + ") VALUES(?)";

	private static final String DATABASE_NAME = "payloadLogQueue.db";
	private static final String DATABASE_TABLE = "payloadLogQueue";

	private static final int DATABASE_VERSION = 1;
	
	private static final String KEY_ID = "id";
	private static final String KEY_PAYLOAD = "payloadBlob";
	
	private SQLiteDatabase db;
	private Helper helper;

	private int queueSize = 0;

	SharedPreferences settings;

	private static class Helper extends SQLiteOpenHelper {

		public Helper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w("SOLBENO", "CREATING " + DATABASE_NAME + ": " + DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("SOLBENO", "Upgrading " + DATABASE_NAME + " from version " +
					oldVersion + " to " + newVersion);
		}
	}

	public QueueLogHandler(Context context) {
		this.helper = new Helper(context, DATABASE_NAME, DATABASE_VERSION); 
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Closes the handle last opened by this object. The send and enqueue paths close their own
	 * handles.
	 */
	public void close() {
		db.close();
	}

	private void buildPostRequest() {
		buildPostRequest(null);
	}

	/**
	 * With a payload, sends just that payload. With null, drains every queued row into one list.
	 */
	private void buildPostRequest(final Payload additionalPayload) {
		final String apiUrl = Main.getApiUrl();
		final String zid = settings.getString("ZID", "");
		// Do some checks
		final PayloadList plist = new PayloadList();
		// Without an API URL this returns before reading, so queued rows stay for a later call.
		if (apiUrl.equals("")) {
			return;
		}
		if (additionalPayload == null) {
			// Open a database connection
			try {
				db = helper.getWritableDatabase();
			} catch (SQLiteException e) {
				// Report the failure and skip sending the queue
				ErrorReporter.send(e, "N/A", zid, Main.getUserAgent(), ErrorReporter.Severity.ERROR, Main.getApiUrl());
				// When the database cannot be opened, nothing is sent and the rows stay queued.
				return;
			}
			Cursor payloadCursor = db.rawQuery("SELECT * FROM " + DATABASE_TABLE, null);
			if (payloadCursor.moveToFirst()) {
				StringBuilder idSb = new StringBuilder();
				do {
					int pid = payloadCursor.getInt(0);
					plist.addToPayloads(LogUtils.toPayload(payloadCursor.getBlob(1)));
					if (idSb.length() > 0) {
						idSb.append(",");
					}
					idSb.append(pid);
				} while (payloadCursor.moveToNext());
				// Deletes only the ids read above, joined with commas, e.g. "id IN (3,4,7)".
				db.delete(DATABASE_TABLE, KEY_ID + " IN ("+ idSb.toString() +")", null);
			}
			payloadCursor.close();
			db.close();
		}
		else {
			plist.addToPayloads(additionalPayload);
		}
		// The list is serialized and signed inside the background task. A failed request is logged,
		// and the queued rows it carried go back into the queue.
		new AsyncTask<LogEntry, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(LogEntry... params) {
				HttpClient httpclient = new DefaultHttpClient();
				byte[] serilizedPayloadList = LogUtils.toByteArray(plist);
				String digest = StringHelper.md5(serilizedPayloadList);
				String url = "logsink?e=&zid=" + zid;
				url = StringHelper.getSignedApiUrlWithBody(apiUrl, url, digest);
				HttpPost httppost = new HttpPost(url);
				// Sends the device SDK level alongside the body.
				httppost.addHeader("X-Android-Api", Integer.toString(android.os.Build.VERSION.SDK_INT));
				ByteArrayEntity payloadData = new ByteArrayEntity(serilizedPayloadList);
				payloadData.setContentType("application/octet-stream");
				httppost.setEntity(payloadData);
				try {
					return httpclient.execute(httppost).getStatusLine().getStatusCode() == HttpStatus.SC_OK;
				} catch (ClientProtocolException e) {
					Log.e("SOLBENO", e.toString());
				} catch (IOException e) {
					Log.e("SOLBENO", e.toString());
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
	            return false;
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				if (!sent && additionalPayload == null && plist.isSetPayloads()) {
					try {
						db = helper.getWritableDatabase();
						for (Payload p : (List<Payload>) plist.getFieldValue(PayloadList._Fields.PAYLOADS)) {
							db.execSQL(DATABASE_INSERT, new Object[] { LogUtils.toByteArray(p) });
						}
						db.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	@Override
	public void handleMessage(LogEntry entry) {
		throw new UnsupportedOperationException("Payload payload");
	}

	@Override
	public void handleMessage(Payload payload) {
		// The threshold is read on every call, so a change to the setting applies to the next
		// payload.
		int threshold = settings.getInt("S_LOG_Q_SIZE", 5);
		if (threshold == 1) {
			buildPostRequest(payload);
		}
		else {
			try {
				db = helper.getWritableDatabase();
				db.execSQL(DATABASE_INSERT, new Object[] { LogUtils.toByteArray(payload) });
				Cursor countCursor = db.rawQuery("SELECT count(*) FROM " + DATABASE_TABLE, null);
				// queueSize comes from a fresh count(*) after each insert, so rows left from
				// earlier runs count too.
				if (countCursor != null && countCursor.moveToFirst()) {
					queueSize = countCursor.getInt(0);
				}
				countCursor.close();
				db.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// If the insert failed, queueSize keeps its last value.
			if (queueSize >= threshold) {
				buildPostRequest();
				// Reset after draining; the next insert recounts the table anyway.
				queueSize = 0;
			}
		}
	}

	public QueueLogHandler open() throws SQLException {
		db = helper.getWritableDatabase();
		return this;
	}
}

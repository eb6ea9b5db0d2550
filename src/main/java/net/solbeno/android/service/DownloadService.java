package net.solbeno.android.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import net.solbeno.android.ServiceRegistry;
import net.solbeno.android.object.MediaScannerNotifier;
import net.solbeno.android.object.SolbenoItemMeta;
import net.solbeno.android.providers.ItemContentProvider;
import net.solbeno.android.util.FileHelper;
import net.solbeno.android.util.HttpGetRequest;
import net.solbeno.android.util.HttpRequest;
import net.solbeno.android.util.StringHelper;
import net.solbeno.android.util.SolbenoMediaUtil;
import net.solbeno.log.Logger;
import net.solbeno.log.SearchParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Intents are handled one at a time on a single worker thread. Each one downloads an item, records
 * it through ItemContentProvider, saves the file and broadcasts the outcome.
 */
public class DownloadService extends IntentService {
	
	/**
	 * Set at the start of each onHandleIntent. The helpers use it, so they must not run before
	 * that.
	 */
	Logger logger;
	
	public DownloadService() {
		super("Solbeno DownloadService");
	}
	
	private Uri createContentUri(SolbenoItemMeta object) {
		ContentValues values = new ContentValues();
		values.put("ctype", object.getCtype());
		values.put("item_id",object.getId());
		values.put("title", object.getTitle());
		values.put("user", object.getUsername());
		values.put("downloads", object.getDownloads());
		values.put("grade", object.getGrade());
		values.put("size", object.getSize());
		values.put("tags", object.getTags());
		values.put("category", object.getCategory());
		values.put("description", object.getDescription());
		values.put("zcode", object.getZcode());
		values.put("avatar_url", object.getAvatarUrl());
		values.put("download_url", object.getDownloadUrl());

		// ctype 1: wallpaper, 4 and 50: sound items
		if(object.getCtype() == 1) {
			values.put("small_thumb_url", object.getSmallThumbUrl());
			values.put("large_thumb_url", object.getLargeThumbUrl());
		}
		else if (object.getCtype() == 4 || object.getCtype() == 50)
		{
			values.put("preview_url", object.getPreviewUrl());
			values.put("length", object.getLength());
		}
		
		// onHandleIntent parses path segment 1 of the returned URI as the download id.
		return getContentResolver().insert(ItemContentProvider.DOWNLOAD_URI,values);
	}
	
	private InputStream openUrlStream(String versionName, String apiUrl, String url, String zid) {

		int maxTries = 3;

		// Strips apiUrl from the download URL to get the request path, e.g. apiUrl "A/" and url
		// "A/x/y" give "x/y". A URL not containing apiUrl is passed whole.
		HttpRequest request = new HttpGetRequest(apiUrl,url.replace(apiUrl, ""),zid,maxTries);
		logger.debug("DownloadService uri: %s", request.getRequestUrl());
		try {
			HttpResponse response = request.execute();
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Null on failure. The caller then creates no row and broadcasts download_id -1.
		return null;
	}
	
	private String saveToSdcard(SolbenoItemMeta object, InputStream is)
	{
		// The file name includes the download id, so setDownloadId has to be called before this.
		String filename = StringHelper.getFileName(object.getCtype(), object.getTitle(), object.getDownloadId());

		try {
			FileHelper.writeStream(filename, is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Sound types are registered through SolbenoMediaUtil. Everything else is announced to the
		// media scanner by path.
		if (object.getCtype() == 4 || object.getCtype() == 50) {
			SolbenoMediaUtil.insertSoundFile(getApplicationContext(),object);
		}
		else {
			new MediaScannerNotifier(getApplicationContext(), filename, null);
		}

		return filename;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		logger = ServiceRegistry.getLogger(this);

		logger.debug("In onHandleIntent thread id = %d", Thread.currentThread().getId());
		
		logger.info("DOWNLOADING : %s", intent.getStringExtra("download_url"));
		
		// -1 means no row was created and is sent as-is in the broadcast.
		long downloadId = -1;
		short wpClass = 0;

		SolbenoItemMeta meta = (SolbenoItemMeta) intent.getSerializableExtra("item");
		
		SearchParams searchParams = (SearchParams) intent.getSerializableExtra("searchParams");
		
		int ctype = meta.getCtype();
		
		if(ctype == 1)
		{
			// Only wallpapers carry wp_class. A missing extra gives -1, which stays -1 after the
			// cast to short.
			wpClass = (short) intent.getIntExtra("wp_class", -1);
		}
		
		int itemId = meta.getId();
		
		InputStream iStream = openUrlStream(intent.getStringExtra("versionName"), intent.getStringExtra("apiUrl"), meta.getDownloadUrl(),intent.getStringExtra("zid"));
		
		Uri contentUri = null;
		
		if(iStream != null)
		{
			contentUri = createContentUri(meta);
			// A non-numeric segment 1 throws NumberFormatException and aborts the intent before
			// any broadcast.
			downloadId = Long.parseLong(contentUri.getPathSegments().get(ItemContentProvider.CONTENT_ID_PATH_POSITION));
		}
		
		String localPath = null;
		
		if (downloadId > -1)
		{
			meta.setDownloadId(downloadId);
			localPath = saveToSdcard(meta, iStream);
		}
			
		// If the file could not be saved, the row is removed so no entry stays without a file. The
		// broadcast still carries its old id.
		if (localPath == null && contentUri != null) {
			getContentResolver().delete(contentUri, null, null);
		}
		
		//Sets up a new intent in order to broadcast that download is complete
		Intent broadcastIntent = new Intent("net.solbeno.android.ACTION_DOWNLOAD_COMPLETE");
		
		broadcastIntent.putExtra("ctype", ctype);
		broadcastIntent.putExtra("item_id", itemId);
		broadcastIntent.putExtra("download_id", downloadId);
		broadcastIntent.putExtra("local_path", localPath);
		
		// Sent for both success and failure. Receivers tell them apart by a null local_path.
		sendBroadcast(broadcastIntent);
		
		sendBroadcast(new Intent("net.solbeno.android.DOWNLOAD_COUNT_UPDATE"));
		
		//log download event
		logger.downloadEvent(meta.asLogItem(wpClass), searchParams);

	}
}

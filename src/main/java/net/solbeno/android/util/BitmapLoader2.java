/*
 * load() replaces the pending url queue with the urls not yet in memory and starts a worker thread
 * if none is running. The worker takes one url at a time and tries SDCache first. On a miss it
 * downloads the bitmap and stores it there. It then puts the bitmap in the memory cache and
 * broadcasts. get() reads only the memory cache. The queue lock guards the queue, worker and
 * stopped, and stop() ends loading for good.
 */
package net.solbeno.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import net.solbeno.android.object.SDCache;

import org.apache.http.HttpResponse;

/**
 * Loads thumbnails on one background thread into a small memory cache, backed by SDCache.
 * Each loaded bitmap is announced with ACTION_BITMAP_LOADED so lists can rebind.
 */
public class BitmapLoader2 implements Runnable {

    private static final int CACHE_SIZE = 60;

    private final Context context;
    /**
     * With access order, the least recently used entry is evicted; putting a 61st bitmap drops the
     * one read or written longest ago. Because access order makes get() change the map, the
     * synchronized wrapper is needed while the UI thread and the worker both use it.
     */
    private final Map<String, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    return size() > CACHE_SIZE;
                }
            });
    // Urls still to load; each load call replaces it, so only the latest visible rows are fetched.
    private final LinkedList<String> queue = new LinkedList<String>();
    private Thread worker;
    private boolean stopped;

    public BitmapLoader2(Context context) {
        // Holding the application context keeps the loader from holding an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Memory cache lookup only; null if the bitmap is not loaded yet.
     */
    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void load(Collection<String> urls) {
        synchronized (queue) {
            queue.clear();
            for (String url : urls) {
                if (url != null && !cache.containsKey(url)) {
                    queue.add(url);
                }
            }
            // A worker that found the queue empty has already cleared worker under this same lock.
            // A new worker is then started here, so no queued url is left waiting.
            if (worker == null && !stopped && !queue.isEmpty()) {
                worker = new Thread(this, "BitmapLoader2");
                worker.start();
            }
        }
    }

    public void stop() {
        synchronized (queue) {
            // Nothing resets stopped, so load() never starts a worker after this.
            stopped = true;
            queue.clear();
        }
    }

    @Override
    public void run() {
        while (true) {
            String url;
            synchronized (queue) {
                if (stopped || queue.isEmpty()) {
                    worker = null;
                    return;
                }
                url = queue.removeFirst();
            }
            // The queue can hold duplicates from one load() call, or a url that was loaded after
            // it was queued; both are skipped here.
            if (cache.containsKey(url)) {
                continue;
            }
            Bitmap bitmap = SDCache.get(url);
            if (bitmap == null) {
                bitmap = downloadBitmap(url);
                if (bitmap != null) {
                    SDCache.put(url, bitmap);
                }
            }
            if (bitmap != null) {
                cache.put(url, bitmap);
                context.sendBroadcast(new Intent("net.solbeno.android.ACTION_BITMAP_LOADED"));
            }
        }
    }

    /**
     * Blocking download of an absolute url; null on any failure.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpResponse response = new HttpGetRequest(null, url, null).execute();
        if (response == null || response.getEntity() == null) {
            return null;
        }
        InputStream is = null;
        try {
            is = response.getEntity().getContent();
            // decodeStream yields null for data it cannot decode, which callers treat the same as
            // a failed download.
            return BitmapFactory.decodeStream(new FlushedInputStream(is));
        } catch (IOException e) {
            Log.w("SOLBENO", "Could not load bitmap " + url, e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

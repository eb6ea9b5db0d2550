// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial. It serves no ad: every
// load() ends with onInterstitialFailed(), posted to the main thread, so show() has nothing to show.
// Only when the system property standin.adfill (a comma list) names "mopub" does load() end with
// onInterstitialLoaded(), and show() then shows a plain placeholder dialog.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

public class MoPubInterstitial {
  /** Callbacks of a load. */
  public interface InterstitialAdListener {
    void onInterstitialLoaded(MoPubInterstitial interstitial);

    void onInterstitialFailed(MoPubInterstitial interstitial);
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Activity activity;
  private InterstitialAdListener listener;
  private boolean loaded;

  private final Runnable result = new Runnable() {
    @Override
    public void run() {
      loaded = Arrays.asList(System.getProperty("standin.adfill", "").split(",")).contains("mopub");
      if (listener != null && loaded) {
        listener.onInterstitialLoaded(MoPubInterstitial.this);
      } else if (listener != null) {
        listener.onInterstitialFailed(MoPubInterstitial.this);
      }
    }
  };

  public MoPubInterstitial(Activity activity, String adUnitId) {
    this.activity = activity;
  }

  public void setInterstitialAdListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  public void load() {
    handler.post(result);
  }

  public void show() {
    if (!loaded) {
      Log.w("MoPub", "No interstitial is loaded; nothing to show.");
      return;
    }
    loaded = false;
    new AlertDialog.Builder(activity).setMessage("MoPub interstitial (stand-in placeholder)")
        .setPositiveButton("Close", null).show();
  }

  public void destroy() {
    handler.removeCallbacks(result);
  }
}

// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial. It serves no ad: every
// load() ends with onInterstitialFailed(), posted to the main thread, so show() has nothing to show.
// With -Dstandin.adfill=true a load succeeds instead (onInterstitialLoaded), and show() reports a blank one.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPubInterstitial {
  /** Callbacks of a load. */
  public interface InterstitialAdListener {
    void onInterstitialLoaded(MoPubInterstitial interstitial);

    void onInterstitialFailed(MoPubInterstitial interstitial);
  }

  private final Handler handler = new Handler(Looper.getMainLooper());
  private InterstitialAdListener listener;
  private boolean loaded;

  private final Runnable failure = new Runnable() {
    @Override
    public void run() {
      loaded = Boolean.getBoolean("standin.adfill");
      if (listener != null && loaded) {
        listener.onInterstitialLoaded(MoPubInterstitial.this);
      } else if (listener != null) {
        listener.onInterstitialFailed(MoPubInterstitial.this);
      }
    }
  };

  public MoPubInterstitial(Activity activity, String adUnitId) {
  }

  public void setInterstitialAdListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  public void load() {
    handler.post(failure);
  }

  public void show() {
    if (loaded) {
      System.out.println("[standin] MoPub interstitial shown (blank)");
    } else {
      Log.w("MoPub", "No interstitial is loaded; nothing to show.");
    }
  }

  public void destroy() {
    handler.removeCallbacks(failure);
  }
}

// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial. It serves no ad: every
// load() ends with onInterstitialFailed(), posted to the main thread, so show() has nothing to show.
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

  private final Runnable failure = new Runnable() {
    @Override
    public void run() {
      if (listener != null) {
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
    Log.w("MoPub", "No interstitial is loaded; nothing to show.");
  }

  public void destroy() {
    handler.removeCallbacks(failure);
  }
}

// Stand-in for the AdMob SDK's com.google.ads.InterstitialAd. It serves no ad: every loadAd() ends
// with onFailedToReceiveAd(NO_FILL), posted to the main thread, so show() has nothing to show.
// With -Dstandin.adfill=true a load succeeds instead (onReceiveAd), and show() reports a blank one.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AdListener listener;
  private boolean loaded;

  private final Runnable failure = new Runnable() {
    @Override
    public void run() {
      loaded = Boolean.getBoolean("standin.adfill");
      if (listener != null && loaded) {
        listener.onReceiveAd(InterstitialAd.this);
      } else if (listener != null) {
        listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
      }
    }
  };

  public InterstitialAd(Activity activity, String adUnitId) {
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    handler.post(failure);
  }

  public void show() {
    if (loaded) {
      System.out.println("[standin] AdMob interstitial shown (blank)");
    } else {
      com.google.ads.util.a.b("No interstitial is loaded; nothing to show.");
    }
  }

  public void stopLoading() {
    handler.removeCallbacks(failure);
  }
}

// Stand-in for the AdMob SDK's com.google.ads.InterstitialAd. It serves no ad: every loadAd() ends
// with onFailedToReceiveAd(NO_FILL), posted to the main thread, so show() has nothing to show.
// Only when the system property standin.adfill (a comma list) names "admob" does loadAd() end with
// onReceiveAd(), and show() then shows a plain placeholder dialog.
package com.google.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

public class InterstitialAd implements Ad {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Activity activity;
  private AdListener listener;
  private boolean loaded;

  private final Runnable result = new Runnable() {
    @Override
    public void run() {
      loaded = Arrays.asList(System.getProperty("standin.adfill", "").split(",")).contains("admob");
      if (listener != null && loaded) {
        listener.onReceiveAd(InterstitialAd.this);
      } else if (listener != null) {
        listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
      }
    }
  };

  public InterstitialAd(Activity activity, String adUnitId) {
    this.activity = activity;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    handler.post(result);
  }

  public void show() {
    if (!loaded) {
      com.google.ads.util.a.b("No interstitial is loaded; nothing to show.");
      return;
    }
    loaded = false;
    new AlertDialog.Builder(activity).setMessage("AdMob interstitial (stand-in placeholder)")
        .setPositiveButton("Close", null).show();
  }

  public void stopLoading() {
    handler.removeCallbacks(result);
  }
}

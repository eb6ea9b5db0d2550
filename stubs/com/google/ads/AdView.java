// Stand-in for the AdMob SDK's com.google.ads.AdView (banner). It serves no ad: the view stays
// empty and every loadAd() ends with onFailedToReceiveAd(NO_FILL), posted to the main thread.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AdListener listener;

  private final Runnable failure = new Runnable() {
    @Override
    public void run() {
      if (listener != null) {
        listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
      }
    }
  };

  public AdView(Activity activity, AdSize adSize, String adUnitId) {
    super(activity);
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    handler.post(failure);
  }

  public void destroy() {
    handler.removeCallbacks(failure);
  }
}

// Stand-in for the AdMob SDK's com.google.ads.AdView (banner). It serves no ad: the view stays
// empty and every loadAd() ends with onFailedToReceiveAd(NO_FILL), posted to the main thread.
// Only when the system property standin.adfill (a comma list) names "admob" does a load succeed
// (onReceiveAd), and the view shows "Ad <unit>".
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AdListener listener;
  private final String adUnitId;

  private final Runnable result = new Runnable() {
    @Override
    public void run() {
      if (java.util.Arrays.asList(System.getProperty("standin.adfill", "").split(",")).contains("admob")) {
        if (getChildCount() == 0) {
          TextView label = new TextView(getContext());
          label.setText("Ad " + adUnitId);
          addView(label);
        }
        if (listener != null) {
          listener.onReceiveAd(AdView.this);
        }
      } else if (listener != null) {
        listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
      }
    }
  };

  public AdView(Activity activity, AdSize adSize, String adUnitId) {
    super(activity);
    this.adUnitId = adUnitId;
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  public void loadAd(AdRequest request) {
    handler.post(result);
  }

  public void destroy() {
    handler.removeCallbacks(result);
  }
}

// Stand-in for the AdMob SDK's com.google.ads.AdView (banner). It serves no ad: the view stays
// empty and every loadAd() ends with onFailedToReceiveAd(NO_FILL), posted to the main thread.
// With -Dstandin.adfill=true a load succeeds instead (onReceiveAd): the view shows "Ad <unit>".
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

  private final Runnable failure = new Runnable() {
    @Override
    public void run() {
      if (Boolean.getBoolean("standin.adfill")) {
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
    handler.post(failure);
  }

  public void destroy() {
    handler.removeCallbacks(failure);
  }
}

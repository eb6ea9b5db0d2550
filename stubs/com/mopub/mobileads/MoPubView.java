// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubView (banner view, declared in
// res/layout/mopub.xml). It serves no ad: loadAd() leaves the view empty, unless the system property
// standin.adfill (a comma list) names "mopub": then the view shows "Ad <unit>".
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
  private String adUnitId;

  public MoPubView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setKeywords(String keywords) {
  }

  public void loadAd() {
    if (java.util.Arrays.asList(System.getProperty("standin.adfill", "").split(",")).contains("mopub") && getChildCount() == 0) {
      android.widget.TextView label = new android.widget.TextView(getContext());
      label.setText("Ad " + adUnitId);
      addView(label);
    } else {
      Log.d("MoPub", "No ad for " + adUnitId);
    }
  }

  public void destroy() {
  }
}

// Stand-in for the AdMob SDK's com.google.ads.AdListener: the callbacks of an AdView or
// InterstitialAd load (the stand-in ads only ever fail).
package com.google.ads;

public interface AdListener {
  void onReceiveAd(Ad ad);

  void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);
}

// Stand-in for the AdMob SDK's com.google.ads.Ad: the type of ad (AdView, InterstitialAd) that an
// AdListener is told about.
package com.google.ads;

public interface Ad {
}

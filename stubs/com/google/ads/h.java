// Stand-in for the AdMob SDK's obfuscated ad configuration "h": a() tells whether the ad is an
// interstitial, b() gives the banner size handed to a mediation banner adapter.
package com.google.ads;

public class h {
  private final boolean interstitial;
  private final AdSize adSize;

  public h(boolean interstitial, AdSize adSize) {
    this.interstitial = interstitial;
    this.adSize = adSize;
  }

  public boolean a() {
    return interstitial;
  }

  public AdSize b() {
    return adSize;
  }
}

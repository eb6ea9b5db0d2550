// Stand-in for the AdMob SDK's com.google.ads.AdRequest. Keywords and network extras only target
// ads, and this stand-in serves none, so it keeps neither.
package com.google.ads;

import com.google.ads.mediation.NetworkExtras;

public class AdRequest {
  /** Why a load failed; the stand-in ads always fail with NO_FILL. */
  public enum ErrorCode {
    NO_FILL
  }

  public void addKeyword(String keyword) {
  }

  /** No network extras are ever set, so there are none to return. */
  public <T extends NetworkExtras> T getNetworkExtras(Class<T> type) {
    return null;
  }
}

// Stand-in for the AdMob SDK's com.google.ads.mediation.MediationServerParameters: the server's
// parameters for a mediation adapter. Subclasses need a public no-arg constructor and read the
// values they need in load().
package com.google.ads.mediation;

import java.util.Map;

public abstract class MediationServerParameters {
  public void load(Map<String, String> parameters) {
  }
}

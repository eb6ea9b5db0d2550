// Stand-in for the AdMob SDK's com.google.ads.mediation.MediationAdapter: the interface every ad
// network adapter implements.
package com.google.ads.mediation;

public interface MediationAdapter<A extends NetworkExtras, S extends MediationServerParameters> {
  void destroy();

  Class<A> getAdditionalParametersType();

  Class<S> getServerParametersType();
}

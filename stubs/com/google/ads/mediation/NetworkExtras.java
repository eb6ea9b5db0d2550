// Stand-in for the AdMob SDK's com.google.ads.mediation.NetworkExtras: the marker type of an ad
// network's extra request parameters.
package com.google.ads.mediation;

public interface NetworkExtras {
}

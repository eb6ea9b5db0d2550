// Stand-in for the AdMob SDK's com.google.ads.mediation.MediationAdRequest: the app's ad request
// as handed to a mediation adapter (this stand-in passes on nothing from it).
package com.google.ads.mediation;

import android.content.Context;

import com.google.ads.AdRequest;

public class MediationAdRequest {
  public MediationAdRequest(AdRequest request, Context context) {
  }
}

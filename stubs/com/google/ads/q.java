// Stand-in for the AdMob SDK's obfuscated ad response "q": a mediation response naming the adapter
// class to load and the server parameters to give it.
package com.google.ads;

import java.util.HashMap;

public class q {
  final String adapterClassName;
  final HashMap<String, String> serverParameters;

  public q(String adapterClassName, HashMap<String, String> serverParameters) {
    this.adapterClassName = adapterClassName;
    this.serverParameters = serverParameters;
  }
}

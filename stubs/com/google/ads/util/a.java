// Stand-in for the AdMob SDK's obfuscated logger com.google.ads.util.a (only the calls the
// com.google.ads mediation classes make). It writes to logcat under the tag "Ads".
package com.google.ads.util;

import android.util.Log;

public final class a {
  private static final String TAG = "Ads";

  public static void a(String message) {
    Log.d(TAG, message);
  }

  public static void a(String message, Throwable throwable) {
    Log.d(TAG, message, throwable);
  }

  public static void b(String message) {
    Log.w(TAG, message);
  }
}

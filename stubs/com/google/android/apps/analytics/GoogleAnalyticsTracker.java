// Stand-in for the Google Analytics for Android (v1) SDK's GoogleAnalyticsTracker, with the calls
// AnalyticsTracker makes. It records nothing and sends nothing anywhere.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
  private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

  public static GoogleAnalyticsTracker getInstance() {
    return INSTANCE;
  }

  public void startNewSession(String accountId, Context context) {
  }

  public void trackEvent(String category, String action, String label, int value) {
  }

  public void trackPageView(String pageUrl) {
  }

  public void dispatch() {
  }

  public void stopSession() {
  }
}

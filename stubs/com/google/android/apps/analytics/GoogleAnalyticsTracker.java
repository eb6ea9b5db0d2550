// Stand-in for the Google Analytics for Android (v1) SDK's GoogleAnalyticsTracker, with the calls
// AnalyticsTracker makes. Like the SDK it holds the tracked hits until dispatch(); it sends them
// nowhere: dispatch() reports them with one line on stdout and keeps them in dispatched.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
  private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

  /** The account of the running session, null while none runs. */
  public String account;
  public final List<String> pending = new ArrayList<String>();
  public final List<String> dispatched = new ArrayList<String>();

  public static GoogleAnalyticsTracker getInstance() {
    return INSTANCE;
  }

  public void startNewSession(String accountId, Context context) {
    account = accountId;
  }

  public void trackEvent(String category, String action, String label, int value) {
    pending.add("event " + category + "/" + action + "/" + label + "/" + value);
  }

  public void trackPageView(String pageUrl) {
    pending.add("page " + pageUrl);
  }

  public boolean dispatch() {
    if (account == null || pending.isEmpty()) {
      return false;
    }
    System.out.println("[analytics] " + account + " dispatch: " + String.join(", ", pending));
    dispatched.addAll(pending);
    pending.clear();
    return true;
  }

  public void stopSession() {
    account = null;
  }
}

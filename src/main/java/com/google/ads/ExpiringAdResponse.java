package com.google.ads;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * The ExpiringAdResponse class stores the ad response
 * and the time at which the response expires.
 */
public final class ExpiringAdResponse {

  private q response = null;
  private long expiryTimeInMs = -1;

  public final void store(q response, int timeToLive) {
    this.response = response;
    // Absolute deadline on the monotonic boot clock. For example, a 60 s TTL stored at 5,000 ms
    // expires at 65,000 ms.
    expiryTimeInMs = TimeUnit.MILLISECONDS.convert(timeToLive, TimeUnit.SECONDS)
        + SystemClock.elapsedRealtime();
  }

  /**
   * Checks if the response is valid.
   */
  public final boolean isValid() {
    // False before any store(). Valid only strictly before the deadline.
    if (response != null && SystemClock.elapsedRealtime() < expiryTimeInMs) {
      return true;
    } else {
      return false;
    }
  }

  public final q getResponse() {
    return response;
  }

}

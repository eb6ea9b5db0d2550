// Stand-in for the AdMob SDK's obfuscated ad that a manager "t" reports to (the type of t.b). All
// calls come on the main thread.
package com.google.ads;

import android.view.View;

public interface d {
  /** A load ended without a banner view to show: received is true for a loaded interstitial. */
  void a(ac container, boolean received);

  /** A mediation banner adapter delivered a view to show in the container (show is always true). */
  void a(View view, ac container, boolean show);

  /** Refreshing may resume (a full-screen ad was dismissed). */
  void r();

  /** Refreshing must pause (a full-screen ad is shown). */
  void s();
}

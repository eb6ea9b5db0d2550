/*
 * Walks the More tab's About, Help and FAQ, and Follow us entries in one run, checking each
 * screen's texts, the URL its WebView last loaded, and the intents sent to other apps. Pages open
 * either as a dialog with a Close button, checked through app.dialog(), or as FeedbackActivity,
 * checked through app.top(). Each back() goes up one level, so the next tap starts from the
 * expected list.
 */
package net.solbeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About, About Solbeno, Help and FAQ, Follow us, each opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    AppDriver app = new AppDriver();

    @Test
    public void eachEntryOpensItsPageDialogOrIntent() {
        AppDriver.server();
        // commit rather than apply, so the accepted version is written before Main starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("S_TOS_VER_ACC", "2.0.0").commit();
        app.start(Main.class);
        app.tap("More");
        app.tap("About");
        assertEquals("[About, About Solbeno, Terms of service, Privacy policy, Copyright infringement (DMCA), Permissions, Feedback]",
                app.texts().toString());
        app.tap("About Solbeno");
        // The version shown comes from the app; it matches the value stored as S_TOS_VER_ACC
        // above.
        assertEquals("[About Solbeno, Version:, 2.0.0]", app.texts().toString());
        assertEquals("http://www.mobile-content.example/android-www/?p=about",
                shadowOf((WebView) app.top().findViewById(R.id.about_text)).getLastLoadedUrl());
        // Back to the About list, from which the dialog pages open.
        app.back();
        String[][] pages = {{"Terms of service", "terms-of-service"}, {"Privacy policy", "privacy-policy"},
                {"Copyright infringement (DMCA)", "dmca"}, {"Permissions", "permissions"}};
        // Each pair holds the entry's text and the page key expected at the end of the loaded URL.
        // Every dialog must close before the next entry is tapped.
        for (String[] page : pages) {
            app.tap(page[0]);
            assertEquals("[" + page[0] + ", Close]", app.texts().toString());
            assertEquals("http://www.mobile-content.example/android-www/?p=" + page[1],
                    shadowOf((WebView) app.dialog().findViewById(R.id.webview)).getLastLoadedUrl());
            app.tap("Close");
            assertNull(app.dialog());
        }
        app.tap("Feedback");
        assertTrue(app.top() instanceof FeedbackActivity);
        // Two backs: the first leaves FeedbackActivity, the second leaves the About list for the
        // More tab.
        app.back();
        app.back();

        app.tap("Help and FAQ");
        assertEquals("[Help and FAQ, Feedback, Frequently asked questions]", app.texts().toString());
        app.tap("Frequently asked questions");
        assertEquals("http://www.appsite.example/android-www/?p=faq",
                shadowOf((WebView) app.dialog().findViewById(R.id.webview)).getLastLoadedUrl());
        app.tap("Close");
        app.tap("Feedback");
        assertTrue(app.top() instanceof FeedbackActivity);
        app.back();
        app.back();

        app.tap("Follow us");
        assertEquals("[Follow us, Solbeno on Facebook, Solbeno on Twitter]", app.texts().toString());
        // Neither tap opens a screen here; the intents collect in app.outside in tap order, so
        // index 0 is the first tap and index 1 the second.
        app.tap("Facebook");
        app.tap("Twitter");
        assertEquals("http://touch.facebook.com/exampleapp?sk=info", app.outside.get(0).getDataString());
        assertEquals("http://mobile.twitter.com/exampleapp", app.outside.get(1).getDataString());
        assertEquals(Intent.ACTION_VIEW, app.outside.get(1).getAction());
    }
}

/*
 * Checks that R.string.version_x resolves to the entry name version_x and that its text, formatted
 * with "2.0", reads "Version 2.0".
 */
package net.solbeno.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void resourcesKeepTheIdsOfRJava() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("version_x", context.getResources().getResourceEntryName(R.string.version_x));
        assertEquals("Version 2.0", String.format(context.getString(R.string.version_x), "2.0"));
    }
}

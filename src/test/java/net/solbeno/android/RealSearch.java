package net.solbeno.android;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's SearchManager shadow knows no searchable, so the system search dialog never opens.
 * This one answers as Android's search service does: the activity's own android.app.searchable,
 * else the one of the activity that android.app.default_searchable names (registered in
 * robolectric.properties).
 */
@Implements(SearchManager.class)
public class RealSearch {
    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName component) throws PackageManager.NameNotFoundException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo ai = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
        if (!has(ai.metaData, "android.app.searchable")) {
            Bundle meta = has(ai.metaData, "android.app.default_searchable") ? ai.metaData : ai.applicationInfo.metaData;
            String name = meta == null ? null : meta.getString("android.app.default_searchable");
            if (name == null) {
                return null;
            }
            ai = pm.getActivityInfo(new ComponentName(ai.packageName, name.startsWith(".") ? ai.packageName + name : name),
                    PackageManager.GET_META_DATA);
        }
        return SearchableInfo.getActivityMetaData(RuntimeEnvironment.getApplication(), ai, 0);
    }

    private static boolean has(Bundle b, String key) {
        return b != null && b.containsKey(key);
    }
}

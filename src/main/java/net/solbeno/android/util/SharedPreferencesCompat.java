/*
 * Saves SharedPreferences edits with Editor.apply when reflection can find that method, and falls
 * back to the synchronous commit otherwise.
 */
package net.solbeno.android.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {
    /**
     * Looked up once, when the class loads. It stays null when Editor has no public apply method.
     */
    private static final Method sApplyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        return null;
    }

    public static void apply(SharedPreferences.Editor editor) {
        boolean success = false;

        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(editor);
                success = true;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }

        // Reached when apply is missing or its reflective call threw, so the edit is still written
        // through commit.
        if (!success) {
            editor.commit();
        }
    }
}

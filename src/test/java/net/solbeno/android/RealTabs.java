/*
 * Swaps Robolectric's TabHost, TabSpec, TabActivity and ActivityGroup shadows for empty ones, so
 * Android's own code for those classes runs. Only the LocalActivityManager shadow adds behaviour.
 * It keeps one activity controller per tab id and remembers the current one. startActivity builds
 * an activity the first time an id is used and pauses and resumes activities when tabs switch. The
 * dispatch methods pass the parent's lifecycle on to the current child or to every child.
 */
package net.solbeno.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own TabHost and TabActivity shadows only record the tabs. These let Android's real
 * TabHost run, and start each tab's activity inside its parent as LocalActivityManager does on a
 * device (registered in robolectric.properties).
 */
public class RealTabs {
    /**
     * An empty shadow with no overrides leaves the real class's methods in place instead of the
     * recording ones.
     */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(LocalActivityManager.class)
    public static class Local {
        @RealObject
        LocalActivityManager real;
        /**
         * Keyed by tab id. Insertion order means stop and destroy reach the children in the order
         * the tabs were first opened.
         */
        private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
        private ActivityController<? extends Activity> current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> c = started.get(id);
            // Only the outgoing activity is paused. Asking again for the current id pauses
            // nothing.
            if (current != null && current != c) {
                current.pause();
            }
            if (c == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                c = Robolectric.buildActivity(cls, intent);
                // Copies the manager's own mParent into the new activity, so the child sees the
                // tab activity as its parent.
                ReflectionHelpers.setField(Activity.class, c.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
                // postCreate gets null because a tab's activity starts with no saved state.
                c.create().start().postCreate(null);
                started.put(id, c);
            }
            // Resumes only on a switch, so repeating the current id does not call onResume twice.
            if (current != c) {
                c.resume();
            }
            current = c;
            // The caller takes the tab's content from the returned window.
            return c.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.containsKey(id) ? started.get(id).get() : null;
        }

        @Implementation
        protected void dispatchResume() {
            if (current != null) {
                current.resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (current != null) {
                current.pause();
            }
        }

        @Implementation
        protected void dispatchStop() {
            for (ActivityController<? extends Activity> c : started.values()) {
                c.stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : started.values()) {
                c.destroy();
            }
            // Emptied so a later startActivity builds a new activity rather than reusing a
            // destroyed one.
            started.clear();
            current = null;
        }
    }
}

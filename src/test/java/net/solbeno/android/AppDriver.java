package net.solbeno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.solbeno.android.net.C;
import net.solbeno.android.object.SolbenoDB;

import net.solbeno.standin.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app in Robolectric the way a user does: starts activities that the app starts,
 * lets background work and the main looper run, taps what shows a text, and reads the screen.
 * Used by the tests and by the interactive start (Session).
 */
public class AppDriver {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Dialog seenDialog;
    private int seenToasts;

    private static ContentServer server;

    /** The stand-in content server, started once for all tests of this JVM. */
    public static ContentServer server() {
        if (server == null) {
            try {
                server = ContentServer.start(80);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return server;
    }

    /** What crashed a thread: the host's own handler, which Android's runtime always installs, records it. */
    public static final List<Throwable> crashes = new ArrayList<>();

    static {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            crashes.add(e);
            e.printStackTrace();
        });
    }

    public Activity start(Class<? extends Activity> cls, Intent intent) {
        if (stack.isEmpty()) {
            signPackage();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        settle();
        return c.get();
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static Object device;

    public AppDriver() {
        newDevice();
    }

    /**
     * Each test runs on a fresh device, but the app's own static state outlives Robolectric's reset: the database
     * singleton starts over here, and the content folders (paths fixed by the first test) are emptied.
     */
    private static void newDevice() {
        if (device == RuntimeEnvironment.getApplication()) {
            return;
        }
        device = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SolbenoDB.class, "instance", null);
        for (Map<C.CTYPEKEYS, String> type : C.CONTENT_TYPES.values()) {
            File[] files = new File(type.get(C.CTYPEKEYS.PATH)).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        LegacyMediaStore.install();
    }

    /** An installed app is signed; Robolectric's package has no signature until the host gives it one (a debug key). */
    private static void signPackage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("net.solbeno.android")
                .signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("d3b06e") };
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper until background work has been quiet for a while (or ms run out). */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (launchStarted() || closeFinished() || !shadowOf(Looper.getMainLooper()).isIdle()
                    || ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 300) {
                return;
            }
            try { Thread.sleep(25); } catch (InterruptedException e) { return; }
        }
    }

    public void settle() {
        settle(30000);
    }

    /** Intents for other apps (browser, chooser), which have no activity in this host. */
    public final List<Intent> outside = new ArrayList<>();

    private boolean launchStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            if (next != null) {
                outside.add(next);
            }
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(cls, next).setup());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    private boolean closeFinished() {
        if (stack.isEmpty() || !top().isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Activity gone = done.get();
        done.pause().stop().destroy();
        if (!stack.isEmpty()) {
            shadowOf(top()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
            stack.get(stack.size() - 1).resume();
        }
        return true;
    }

    /** The dialog on screen, if any. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The visible texts of the screen: the dialog if one shows, else the top activity. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (!stack.isEmpty()) {
            collect(root(), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                t = "[" + ((EditText) v).getHint() + "]";
            }
            if (t.length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first visible view whose text contains text, searched in the dialog or the top activity. */
    public View find(String text) {
        View found = find(root(), text);
        AdapterView<?> list = found == null ? list(root()) : null;
        for (int pos = 0; found == null && list != null && pos < list.getCount(); pos++) {
            list.setSelection(pos); // scrolls the list as a finger does, row by row
            shadowOf(Looper.getMainLooper()).idle();
            found = find(root(), text);
        }
        return found;
    }

    private static AdapterView<?> list(View v) {
        if (v instanceof AdapterView && v.isShown()) {
            return (AdapterView<?>) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> list = list(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows text: a list row is clicked through its list, other views through their own click. */
    public boolean tap(String text) {
        View v = find(text);
        if (v == null) {
            return false;
        }
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                settle();
                return true;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
        return true;
    }

    /** Types into the EditText that is empty or shows hint, or into the first one. */
    public boolean type(String hint, String text) {
        List<View> edits = new ArrayList<>();
        collectEdits(root(), edits);
        for (View e : edits) {
            EditText edit = (EditText) e;
            if (hint == null || (edit.getHint() != null && edit.getHint().toString().contains(hint))) {
                edit.setText(text);
                return true;
            }
        }
        return false;
    }

    private static void collectEdits(View v, List<View> out) {
        if (v instanceof EditText && v.isShown()) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectEdits(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** The options menu of the top activity (or of the tab's activity inside it), as the menu key opens it. */
    public Menu menu() {
        Activity a = menuOwner();
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    private Activity menuOwner() {
        Activity a = top();
        return a instanceof android.app.ActivityGroup && ((android.app.ActivityGroup) a).getCurrentActivity() != null
                ? ((android.app.ActivityGroup) a).getCurrentActivity() : a;
    }

    public List<String> menuTitles() {
        List<String> out = new ArrayList<>();
        Menu m = menu();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) {
                out.add(m.getItem(i).getTitle().toString());
            }
        }
        return out;
    }

    public boolean menu(String title) {
        Menu m = menu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (item.isVisible() && item.getTitle().toString().contains(title)) {
                menuOwner().onOptionsItemSelected(item);
                settle();
                return true;
            }
        }
        return false;
    }

    /** The latest toast, if one was shown since the last call. */
    public String toast() {
        int shown = ShadowToast.shownToastCount();
        String t = shown > seenToasts ? ShadowToast.getTextOfLatestToast() : null;
        seenToasts = shown;
        return t;
    }

    /** A printable picture of the screen. */
    public String screen() {
        StringBuilder b = new StringBuilder();
        if (stack.isEmpty()) {
            return "(the app has closed)\n";
        }
        Dialog d = dialog();
        b.append("== ").append(top().getClass().getSimpleName()).append(d != null && d != seenDialog ? " (dialog)" : "").append(" ==\n");
        for (String s : texts()) {
            b.append("  ").append(s.replace("\n", "\n  ")).append('\n');
        }
        String t = toast();
        if (t != null) {
            b.append("  (toast) ").append(t).append('\n');
        }
        seenDialog = d;
        return b.toString();
    }
}

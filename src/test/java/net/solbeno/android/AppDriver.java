package net.solbeno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

import net.solbeno.android.object.SolbenoDB;
import net.solbeno.standin.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Drives the app in Robolectric the way a user does: starts activities that the app starts,
 * lets background work and the main looper run, taps what shows a text, and reads the screen.
 * Used by the tests and by the interactive start (Session).
 */
public class AppDriver {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent to other apps (a chooser, the browser, the market). */
    public final List<Intent> outside = new ArrayList<>();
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
            ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(LegacyMediaStore.class, "media"));
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            ReflectionHelpers.setStaticField(SolbenoDB.class, "instance", null); // a new process opens its own database
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        settle();
        return c.get();
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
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
            java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            if (launchStarted() || closeFinished() || serviceStarted() || !shadowOf(Looper.getMainLooper()).isIdle()
                    || pool.getTaskCount() > pool.getCompletedTaskCount()) { // queued or running, also a worker not yet started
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

    private boolean launchStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            outside.add(next);
        }
        if (next == null || next.getComponent() == null) {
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

    /** A service the app started handles its intent (DownloadService, an IntentService, the only one). */
    private boolean serviceStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (next == null) {
            return false;
        }
        try {
            @SuppressWarnings("unchecked")
            ServiceController<? extends IntentService> c = Robolectric.buildService(
                    (Class<? extends IntentService>) Class.forName(next.getComponent().getClassName()), next).create();
            ReflectionHelpers.callInstanceMethod(c.get(), "onHandleIntent", ClassParameter.from(Intent.class, next));
            c.destroy();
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

    /** The first visible view whose text contains text (or whose id is #name), searched in the dialog or the top activity. */
    public View find(String text) {
        return find(root(), text, false);
    }

    /** button: only a clickable view (a button, a check box) that shows exactly text. */
    private static View find(View v, String text, boolean button) {
        if (!v.isShown()) {
            return null;
        }
        if (text.startsWith("#") ? !button && v.getId() >>> 24 == 0x7f
                && v.getResources().getResourceEntryName(v.getId()).equals(text.substring(1))
                : v instanceof TextView && (button ? v.isClickable() && ((TextView) v).getText().toString().equals(text)
                        : ((TextView) v).getText().toString().contains(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, button);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Taps the view that shows text (or has the id #name), a button that shows exactly text first: a view with
     * its own click is clicked, a list row through its list, other views through the clickable one around them.
     */
    public boolean tap(String text) {
        View v = find(root(), text, true);
        v = v != null ? v : find(text);
        v = v != null ? v : scrollTo(root(), text);
        if (v == null) {
            return false;
        }
        for (View row = v; !v.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                if (list.performItemClick(row, pos, list.getItemIdAtPosition(pos))) {
                    settle();
                    return true;
                }
                break;
            }
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
        return true;
    }

    /** Scrolls the lists on screen, as a finger does, until a row shows text. */
    private static View scrollTo(View v, String text) {
        if (v instanceof AbsListView && v.isShown()) {
            for (int i = 0; i < ((AbsListView) v).getCount(); i++) {
                ((AbsListView) v).setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                View f = find(v, text, false);
                if (f != null) {
                    return f;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = scrollTo(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Types into the EditText that is empty or shows hint, or into the first one. */
    public boolean type(String hint, String text) {
        List<View> edits = new ArrayList<>();
        collectEdits(root(), edits);
        for (View e : edits) {
            if (hint == null && ((EditText) e).length() == 0) {
                ((EditText) e).setText(text);
                return true;
            }
        }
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

    /** The Back key: the dialog's, else the activity's (a tab's activity inside its parent gets it first). */
    public void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
        } else {
            menuOwner().onBackPressed();
        }
        settle();
    }

    /** The options menu of the top activity (or of the tab's activity inside it), as the menu key opens it. */
    public Menu menu() {
        Activity a = menuOwner();
        Menu menu = new MenuBuilder(a); // the device's menu (RoboMenu ignores setGroupVisible)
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

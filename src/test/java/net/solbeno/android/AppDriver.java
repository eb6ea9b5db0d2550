package net.solbeno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.solbeno.standin.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app in Robolectric the way a user does: starts activities that the app starts,
 * lets background work and the main looper run, taps what shows a text, and reads the screen.
 * Used by the tests and by the interactive start (Session).
 */
public class AppDriver {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent to other apps (chooser, browser): nothing here handles them. */
    public final List<Intent> outside = new ArrayList<>();
    /** What the device's media player was given to play. */
    public final List<String> played = new ArrayList<>();
    /** Started services, as Android runs them: created once, each start delivered, destroyed when they stop themselves. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<String, Integer> lastStartIds = new LinkedHashMap<>();
    private Dialog seenDialog;
    private int seenToasts;
    private int seenOutside;
    /** Activities started by the host (as the system or another app would), whose result goes to no activity here. */
    private final java.util.Set<Activity> hostStarted = new java.util.HashSet<>();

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

    public AppDriver() {
        if (RuntimeEnvironment.getApplication() != device) {
            device = RuntimeEnvironment.getApplication();
            newDevice();
            signPackage();
            playAnySource();
            DeviceProviders.install();
        }
    }

    public Activity start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        hostStarted.add(c.get());
        settle();
        return c.get();
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Each test runs on a new device (Robolectric gives it a new application). */
    private static android.app.Application device;

    /**
     * A new device, where the app's process starts afresh; Robolectric keeps class statics from test to test.
     * The SD card is one folder for the whole run (the app's statics keep the path they first read), without
     * the app's files of an earlier test; the app's open database and its HTTP cache are dropped.
     */
    private static void newDevice() {
        java.nio.file.Path sd = java.nio.file.Paths.get("target", "sdcard").toAbsolutePath();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sd);
        sd.toFile().mkdirs();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(sd.resolve("solbeno"))) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (java.io.IOException none) {
            // no files yet
        }
        net.solbeno.android.object.SolbenoDB.DatabaseHelper db = ReflectionHelpers.getStaticField(net.solbeno.android.object.SolbenoDB.class, "instance");
        if (db != null) {
            db.close();
            ReflectionHelpers.setStaticField(net.solbeno.android.object.SolbenoDB.class, "instance", null);
        }
        net.solbeno.android.object.HttpCache.clear();
    }

    /** An installed app is signed; Robolectric's package has no signature until the host gives it one (a debug key). */
    private static void signPackage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("net.solbeno.android")
                .signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("d3b06e") };
    }

    /** The device's media player plays what it is given (kept in played): a stream is read from its server, then it plays for a second. */
    private void playAnySource() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String s = ReflectionHelpers.getField(source, "dataSource");
            if (s.startsWith("http")) {
                try (InputStream in = new URL(s).openStream()) {
                    in.readAllBytes();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            played.add(s);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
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
            if (focusDialog() || launchStarted() || closeFinished() || runServices() || !shadowOf(Looper.getMainLooper()).isIdle()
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

    /** The system's part: the device's network goes up or down, and Android broadcasts the change. */
    public void network(boolean up) {
        android.content.Context system = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) system.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        system.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * The window manager shows a dialog's window and gives it the focus; Robolectric does neither. A text field that
     * had the focus in the window before asks again for the suggestions it got none of while the window was hidden.
     */
    private static boolean focusDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        View decor = d != null && d.isShowing() ? d.getWindow().peekDecorView() : null;
        if (decor == null || decor.getViewRootImpl() == null || decor.hasWindowFocus()) {
            return false;
        }
        decor.getViewRootImpl().dispatchAppVisibility(true);
        decor.getViewRootImpl().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        if (decor.findFocus() instanceof AutoCompleteTextView && ((AutoCompleteTextView) decor.findFocus()).enoughToFilter()) {
            ((AutoCompleteTextView) decor.findFocus()).refreshAutoCompleteResults();
        }
        return true;
    }

    private boolean launchStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return false;
        }
        if (next.getComponent() == null) {
            outside.add(next);
            return true;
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

    /** Delivers started services; true while one has work it has not stopped itself after. */
    @SuppressWarnings("unchecked")
    private boolean runServices() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String cls = next.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(cls);
            try {
                if (c == null) {
                    services.put(cls, c = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), next).create());
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            lastStartIds.merge(cls, 1, Integer::sum);
            c.withIntent(next).startCommand(0, lastStartIds.get(cls));
        }
        boolean busy = false;
        for (String cls : new ArrayList<>(services.keySet())) {
            org.robolectric.shadows.ShadowService s = shadowOf(services.get(cls).get());
            if (s.isStoppedBySelf() && (s.getStopSelfId() == 0 || s.getStopSelfId() == lastStartIds.get(cls))) {
                services.remove(cls).destroy();
                lastStartIds.remove(cls);
            } else {
                busy = true;
            }
        }
        return busy;
    }

    private boolean closeFinished() {
        if (stack.isEmpty() || !top().isFinishing()) {
            return false;
        }
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Activity gone = done.get();
        done.pause().stop().destroy();
        if (!stack.isEmpty()) {
            if (!hostStarted.remove(gone)) {
                shadowOf(top()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(), shadowOf(gone).getResultIntent());
            }
            stack.get(stack.size() - 1).resume();
        }
        return true;
    }

    /** The dialog on screen, if any (a hidden one is not). */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.getWindow().getDecorView().getVisibility() == View.VISIBLE && ownedByTop(d) ? d : null;
    }

    /** A dialog of an activity under the top one is hidden behind it. */
    private boolean ownedByTop(Dialog d) {
        android.content.Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == top() || c == menuOwner();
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
        if (dropDown(v) != null) {
            collect(dropDown(v), out);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first visible button that shows text, else view that shows it, else whose text contains it, in the dialog or the top activity. */
    public View find(String text) {
        View v = null;
        for (int match = 0; v == null && match < 3; match++) {
            v = find(root(), text, match);
        }
        return v;
    }

    /** match 0: a button that shows exactly text, 1: a view that shows exactly text, 2: whose text contains it */
    private static View find(View v, String text, int match) {
        if (!v.isShown()) {
            return null;
        }
        String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (t != null && (match < 2 ? t.trim().equals(text) && (match == 1 || v.isClickable()) : t.contains(text))) {
            return v;
        }
        if (dropDown(v) != null && find(dropDown(v), text, match) != null) {
            return find(dropDown(v), text, match);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, match);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The suggestions that a text field shows in its drop-down window, if it shows them. */
    private static View dropDown(View v) {
        return v instanceof AutoCompleteTextView && ((AutoCompleteTextView) v).isPopupShowing()
                ? ((ListPopupWindow) ReflectionHelpers.getField(v, "mPopup")).getListView() : null;
    }

    /**
     * Taps the view that shows text (or, for an image, has that id name): a clickable view in a list row
     * takes the click itself, else the row is clicked through its list; other views through their own click.
     */
    public boolean tap(String text) {
        if (text.startsWith("#")) {
            return touch(text.substring(1));
        }
        View v = find(text);
        if (v == null && scrollTo(root(), text)) {
            v = find(text);
        }
        if (v == null) {
            return touch(text);
        }
        for (View row = v; row.getParent() instanceof View && !row.isClickable(); row = (View) row.getParent()) {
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

    /** Scrolls a shown list to the first row that shows text but is off screen, as a finger would. */
    private boolean scrollTo(View v, String text) {
        if (v instanceof AdapterView && v.isShown() && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), text)) {
                    list.setSelection(i);
                    settle();
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (scrollTo(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A finger's tap on the view with this id name (an image or bar that shows no text, e.g. action_button). */
    private boolean touch(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "net.solbeno.android");
        View v = id == 0 ? null : root().findViewById(id);
        if (v == null || !v.isShown()) {
            return false;
        }
        long t = android.os.SystemClock.uptimeMillis();
        // as Android's ViewGroup, the rest of the gesture goes only to a view that took its down
        if (v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0)))
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        settle();
        return true;
    }

    /** The id names of the shown views without text that a finger can tap (clickable, or with a touch listener). */
    public List<String> buttons() {
        List<String> out = new ArrayList<>();
        if (!stack.isEmpty()) {
            collectButtons(root(), out);
        }
        return out;
    }

    private static void collectButtons(View v, List<String> out) {
        if (!v.isShown() || v instanceof TextView) {
            return;
        }
        Object listeners = ReflectionHelpers.getField(v, "mListenerInfo");
        if (v.getId() > 0 && !(v instanceof AdapterView) && (v.isClickable() || listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null)) {
            out.add(v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectButtons(((ViewGroup) v).getChildAt(i), out);
            }
        }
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

    /** The keyboard's action key (Enter, Search, Go) in the text field that has the focus, else the first one. */
    public boolean enter() {
        List<View> edits = new ArrayList<>();
        collectEdits(root(), edits);
        View edit = root().findFocus() instanceof EditText ? root().findFocus() : edits.isEmpty() ? null : edits.get(0);
        if (edit == null) {
            return false;
        }
        ((TextView) edit).onEditorAction(((TextView) edit).getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        settle();
        return true;
    }

    /** Swipes the shown list to its end: the finger drags it there and lifts, and the list comes to rest. */
    public boolean scroll() {
        AbsListView list = list(root());
        if (list == null) {
            return false;
        }
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
        settle();
        return true;
    }

    private static AbsListView list(View v) {
        if (v instanceof AbsListView && v.isShown()) {
            return (AbsListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AbsListView list = list(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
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
            menuOwner().onBackPressed(); // a tab's activity inside its parent gets it first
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
        List<String> buttons = buttons();
        if (!buttons.isEmpty()) {
            b.append("  buttons: ").append(String.join(" ", buttons)).append('\n');
        }
        for (; seenOutside < outside.size(); seenOutside++) {
            Intent i = outside.get(seenOutside), inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            b.append("  (to another app) ").append((inner != null ? inner : i).toUri(0)).append('\n');
        }
        String t = toast();
        if (t != null) {
            b.append("  (toast) ").append(t).append('\n');
        }
        seenDialog = d;
        return b.toString();
    }
}

/*
 * Runs Main and then reads one command per line from standard input, applies it through the driver
 * and prints the resulting screen. The loop ends at end of input or on "quit". Commands that open
 * or control the app work even after its activities have all closed. Every other command is
 * refused until "start" runs.
 */
package net.solbeno.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The interactive start (see Start): runs Main as a user starts it and prints each screen.
 * Commands: tap TEXT, type TEXT | type HINT=TEXT, enter, scroll, back, menu, menu TITLE, wait, start, picker, network up|down, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Session {
    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        app.start(Main.class);
        System.out.print(app.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Holds the RingtonePicker started by "picker", so its result can be printed once it
        // finishes.
        Activity picker = null;
        while (true) {
            System.out.print("> ");
            System.out.flush();
            // readLine returns null at end of input, which ends the session like "quit".
            if ((line = in.readLine()) == null || line.trim().equals("quit")) {
                break;
            }
            // arg is everything after the first space, e.g. "tap Sunny Pop Loop" gives "Sunny Pop
            // Loop"; a command without a space gives "".
            String cmd = line.trim(), arg = cmd.contains(" ") ? cmd.substring(cmd.indexOf(' ') + 1) : "";
            // Stays true for commands whose driver call returns nothing, so only a failed lookup
            // prints the notice.
            boolean done = true;
            // start, picker and network are tested before the empty-stack check, so they work
            // after the app has closed.
            if (cmd.equals("start")) {
                app.start(Main.class);
            } else if (cmd.equals("picker")) { // the system's sound settings ask for a ringtone, passing the current one
                // The current ringtone from system settings is passed as a Uri, or null when none
                // is set.
                String current = Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.RINGTONE);
                picker = app.start(RingtonePicker.class, new Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
                        .putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current == null ? null : Uri.parse(current)));
            } else if (cmd.startsWith("network ")) {
                app.network(arg.equals("up"));
            } else if (app.stack.isEmpty()) {
                System.out.println("  the app has closed: start, or quit");
                continue;
            } else if (cmd.startsWith("tap ")) {
                done = app.tap(arg);
            } else if (cmd.startsWith("type ")) {
                // Splits at the first '=', so "type Search=pop" fills the field hinted "Search"
                // with "pop"; with no '=' the hint is null.
                int eq = arg.indexOf('=');
                done = eq < 0 ? app.type(null, arg) : app.type(arg.substring(0, eq), arg.substring(eq + 1));
                // Settles after typing so work triggered by the new text can run before the screen
                // is printed.
                app.settle();
            } else if (cmd.equals("enter")) {
                done = app.enter();
            } else if (cmd.equals("scroll")) {
                done = app.scroll();
            } else if (cmd.equals("back")) {
                app.back();
            } else if (cmd.equals("menu")) {
                // A bare "menu" only lists the titles, and continue skips the screen print.
                System.out.println("  menu: " + String.join(" | ", app.menuTitles()));
                continue;
            } else if (cmd.startsWith("menu ")) {
                done = app.menu(arg);
            } else if (cmd.equals("wait")) {
                app.settle(20000);
            } else if (!cmd.isEmpty()) {
                System.out.println("  commands: tap TEXT, type TEXT, type HINT=TEXT, enter, scroll, back, menu, menu TITLE, wait, start, picker, network up|down, quit");
                continue;
            }
            if (!done) {
                System.out.println("  (nothing shows \"" + arg + "\")");
            }
            // Once the picker is finishing, prints its result code and the picked Uri (null when
            // there is no result intent), then forgets the picker.
            if (picker != null && picker.isFinishing()) {
                Intent result = shadowOf(picker).getResultIntent();
                System.out.println("  (picker result " + shadowOf(picker).getResultCode() + ") "
                        + (result == null ? null : result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)));
                picker = null;
            }
            System.out.print(app.screen());
        }
    }
}

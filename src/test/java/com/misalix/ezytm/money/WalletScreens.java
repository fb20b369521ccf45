package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Steps of the wallet, member, report and money-transfer tests: reach a screen as the app does,
 * read what it shows. A tall screen lays out several list rows at once.
 */
@Config(qualifiers = "h1400dp")
abstract class WalletScreens extends ServiceTestBase {

    /**
     * This is the dashboard opened last; every step below acts on it.
     */
    DashBoard dash;

    DashBoard open(String mobile, String password) throws Exception {
        return dash = dashBoard(mobile, password);
    }

    /** Taps a tile of the Service tab's grid. */
    void tile(int grid, int position) {
        ((GridView) shown(Services.class).getView().findViewById(grid)).performItemClick(null, position, position);
        // Runs the work the item click posted, such as the fragment transaction, before the test
        // looks for the next screen.
        idle();
    }

    <T extends Fragment> T shown(Class<T> type) {
        // Returns the first fragment of the type that the manager holds, and fails the test if
        // there is none.
        for (Fragment f : dash.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Builds the activity that the last tile started, and lets its delayed member list load begin. */
    @SuppressWarnings("unchecked")
    Activity started() throws Exception {
        Intent intent = nextStarted(dash);
        // The started intent must name its component, otherwise there is no class to build.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity's window shows every text (rows, snackbars). */
    static void see(Activity activity, String... texts) throws InterruptedException {
        waitFor(() -> {
            for (String text : texts) {
                // Every text must be shown in the same poll for the wait to end.
                if (!shows(activity.getWindow().getDecorView(), text)) {
                    return false;
                }
            }
            return true;
        });
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only rows laid out as children of the list are searched, so a row scrolled off screen is
        // not found. The tall screen set on the class keeps every row a test needs laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Waits for the success dialog with the service's message. */
    static void success(String message) throws InterruptedException {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // getMessage gives a CharSequence, so it is turned into a String before equals can
            // compare the text.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
    }
}

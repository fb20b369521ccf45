package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.WebService;

/**
 * Starts the web service stand-in with fresh data on loopback for each test and points the app's
 * AppPaths.domain at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {

    /**
     * Mobile numbers of the seeded users.
     */
    static final String MASTER = "9000000001", DISTRIBUTOR = "9000000002", RETAILER = "9000000003";
    static final String EXPIRED = "Your session has expired, please log in again";

    protected WebService service;

    @Before
    public void startService() throws Exception {
        startService("stubs/seed.json");
    }

    void startService(String seedFile) throws Exception {
        // Port 0 takes any free port. Each test gets fresh data from the seed file.
        service = WebService.start(0, seedFile);
        // AppPaths.domain is static. It must change before the app builds a request, or calls go
        // to the old port.
        AppPaths.domain = "127.0.0.1:" + service.port();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** The stand-in starts afresh, so a screen already open holds a token it no longer knows. */
    void restartService() throws Exception {
        service.stop();
        // The reloaded seed holds none of the tokens handed out before the restart.
        startService();
    }

    /** Replies from now on carry an HTTP error status (404) and no body. */
    void httpErrors() {
        // The extra path segment makes every endpoint miss, so each reply is 404.
        AppPaths.domain = "127.0.0.1:" + service.port() + "/none";
    }

    /** Waits until the stand-in has answered the call count times, then runs the main looper a while so the reply reaches the app. */
    void replied(String call, int count) throws InterruptedException {
        // The count is cumulative for the whole test, so this waits for at least count calls, not
        // count more.
        waitFor(() -> service.calls(call) >= count);
        // About 0.5 s of idling, which is long enough for a reply that is not dropped to reach the
        // screen.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The "9" path: the auth_error dialog with the service's message, whose button clears "data" and opens Login. */
    static void loggedOut(Activity host) throws InterruptedException {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // error_button tells the auth_error dialog apart from any other dialog still showing.
            return d != null && d.isShowing() && d.findViewById(R.id.error_button) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(EXPIRED, ((TextView) d.findViewById(R.id.error)).getText().toString());
        d.findViewById(R.id.error_button).performClick();
        // Every key in "data" is cleared, not just the token.
        assertTrue(data().getAll().isEmpty());
        assertEquals(Login.class.getName(), nextStarted(host).getComponent().getClassName());
    }

    static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Screens opened from now on send a token the stand-in does not know. */
    static void forgetToken() {
        // A token value the service never issued.
        data().edit().putString("user_token", "gone").commit();
    }

    static DashBoard dashBoard(String mobile, String password) throws Exception {
        signIn(mobile, password);
        return openDashBoard().get();
    }

    /** Picks a drawer item as the user does. */
    static void drawer(DashBoard dash, int item) {
        ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Drawer items swap fragments through a transaction; this runs it at once.
        dash.getSupportFragmentManager().executePendingTransactions();
    }

    /** The user leaves the screen shown in the frame: Back where it is on the back stack, else another screen takes the frame. */
    static void leave(DashBoard dash, int frame) {
        FragmentManager manager = dash.getSupportFragmentManager();
        // Returns false when the back stack is empty. The shown fragment is then removed directly.
        if (!manager.popBackStackImmediate()) {
            manager.beginTransaction().remove(manager.findFragmentById(frame)).commitNow();
        }
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive there. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10 s limit, checked every 10 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the deadline, so a condition met on the last idle still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in 10 s");
        }
    }

    /** Logs in through the app's own client and saves what Login saves on success. */
    static String signIn(String mobile, String password) throws Exception {
        LoginResponse reply = ApiClient.create().logincallback(mobile, password).execute().body();
        data().edit()
                .putString("user_token", reply.tokenId).putString("user_type", reply.userType).commit();
        return reply.tokenId;
    }

    /** Opens the dashboard as the splash does once a token is saved. */
    static ActivityController<DashBoard> openDashBoard() throws InterruptedException {
        ActivityController<DashBoard> controller = Robolectric.buildActivity(DashBoard.class).setup();
        // The balance text fills only when the dashboard's balance reply arrives, which marks the
        // dashboard as loaded.
        waitFor(() -> controller.get().dashBalance.getText().length() > 0);
        return controller;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether a shown TextView below root holds exactly the text. */
    static boolean shows(View root, String text) {
        // A hidden view and everything below it count as not shown, even if the text matches.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Exact match only; a longer text containing this one does not count.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

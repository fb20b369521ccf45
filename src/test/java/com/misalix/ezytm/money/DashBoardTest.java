/*
 * Exercises DashBoard against the test service: the profile in the drawer header and balance, its
 * reload on a page change, the title set by tabs and by drawer reports, back navigation, logout,
 * and the dialog shown when the service answers "9". title and selectTab are shared with the other
 * tests, and so are authDialogs and authErrorLogsOut, which find the shown auth_error dialogs and
 * check that their button logs out. Selecting a tab idles the main looper, so the page's posted
 * work has run before the assertions.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The dashboard's profile, tabs and drawer reports, log out; and its "9" dialog. */
public class DashBoardTest extends ServiceTestBase {

    /**
     * Reads the static title view, so it reflects whichever screen set the title last.
     */
    static String title() {
        return DashBoard.titleText.getText().toString();
    }

    static void selectTab(DashBoard dashBoard, int position) {
        ((TabLayout) dashBoard.findViewById(R.id.tab)).getTabAt(position).select();
        // Idling runs the posted work of the tab change, such as the fragment's view creation and
        // title update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsProfileAndReloadsItOnPageChange() throws Exception {
        String token = signIn(RETAILER, "retail123");
        DashBoard dashBoard = openDashBoard().get();
        assertEquals("Ravi Retailer", dashBoard.navigationName.getText().toString());
        assertEquals(RETAILER, dashBoard.navigationNumber.getText().toString());
        assertEquals("1000.00", dashBoard.dashBalance.getText().toString());

        // the balance moves elsewhere; a page change fetches the profile again
        ApiClient.create().prepaid_recharge_callback(token, "AT", "150", "9876543210", "19").execute();
        selectTab(dashBoard, 1);
        waitFor(() -> dashBoard.dashBalance.getText().toString().equals("850.00"));
    }

    @Test
    public void titleFollowsTabsAndDrawerReportsGiveWayOnBack() throws Exception {
        String token = signIn(RETAILER, "retail123");
        ApiClient.create().prepaid_recharge_callback(token, "AT", "150", "9876543210", "19").execute();
        DashBoard dashBoard = openDashBoard().get();
        View pager = dashBoard.findViewById(R.id.viewp);
        assertEquals("Ezytm Money", title());
        selectTab(dashBoard, 2);
        assertEquals("My Account", title());
        selectTab(dashBoard, 1);
        assertEquals("Service", title());

        // Three parallel arrays indexed by i: the drawer item, the report fragment it should show
        // and the title it should set.
        int[] items = {R.id.fund_list, R.id.credit_list, R.id.debit_list, R.id.recharge_history, R.id.trans_history, R.id.money_transfer};
        Class<?>[] reports = {FundRequestFrag.class, Creditfragment.class, DebitWalletHistory.class, RechargeHistory.class,
                TransactionHistory.class, MoneyTransferHistory.class};
        String[] titles = {"Fund Request List", "Creadit Wallet List", "Debit Wallet List", "Recharge History",
                "Transaction History", "Money Transfer Report"};
        for (int i = 0; i < items.length; i++) {
            assertTrue(dashBoard.navigationView.getMenu().performIdentifierAction(items[i], 0));
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = dashBoard.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame);
            assertEquals(reports[i], shown.getClass());
            assertEquals(titles[i], title());
            assertEquals(View.GONE, pager.getVisibility());
            assertEquals(View.VISIBLE, dashBoard.dashboardFrame.getVisibility());

            // Back leaves the report and brings back the pager with the last selected tab's title,
            // "Service" from tab 1.
            dashBoard.onBackPressed();
            assertEquals("Service", title());
            assertEquals(View.VISIBLE, pager.getVisibility());
            assertEquals(View.GONE, dashBoard.dashboardFrame.getVisibility());
        }
        // With no report open, back finishes the dashboard.
        dashBoard.onBackPressed();
        assertTrue(dashBoard.isFinishing());
    }

    @Test
    public void logoutClearsDataAndOpensLogin() throws Exception {
        signIn(RETAILER, "retail123");
        DashBoard dashBoard = openDashBoard().get();
        assertTrue(shadowOf(dashBoard).clickMenuItem(R.id.logout));
        assertTrue(data().getAll().isEmpty());
        assertEquals(Login.class.getName(), LoginTest.opened(dashBoard));
        assertTrue(dashBoard.isFinishing());
    }

    /** The auth_error dialogs shown, with their texts. */
    static List<Dialog> authDialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps dialogs still showing whose layout has the error_button, which marks the
            // auth_error layout.
            if (d.isShowing() && d.findViewById(R.id.error_button) != null) {
                shown.add(d);
            }
        }
        return shown;
    }

    /** Checks every auth_error dialog says the service's "9" message; its button logs out. */
    static void authErrorLogsOut(Activity activity) throws Exception {
        // Waits until at least one such dialog appears, since the reply arrives asynchronously.
        waitFor(() -> !authDialogs().isEmpty());
        for (Dialog d : authDialogs()) {
            assertEquals("Your session has expired, please log in again",
                    ((TextView) d.findViewById(R.id.error)).getText().toString());
        }
        // The session must survive until the button is pressed; only that press logs out.
        assertFalse(data().getAll().isEmpty());
        authDialogs().get(0).findViewById(R.id.error_button).performClick();
        assertTrue(data().getAll().isEmpty());
        assertEquals(Login.class.getName(), LoginTest.opened(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownTokenShowsAuthErrorWhoseButtonLogsOut() throws Exception {
        // A token the service does not know, written straight to the preferences as a prior login
        // would.
        data().edit().putString("user_token", "stale").putString("user_type", "Retailer").commit();
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        waitFor(() -> shows(dashBoard.getWindow().getDecorView(), "Your session has expired, please log in again"));
        // The balance stays blank because the profile call was refused with "9".
        assertEquals("", dashBoard.dashBalance.getText().toString());
        authErrorLogsOut(dashBoard);
    }
}

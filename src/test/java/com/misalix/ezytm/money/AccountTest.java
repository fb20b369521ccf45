/*
 * Drives the My Account tab against the ServiceTestBase service. The tests cover the profile shown
 * after sign-in, a password change that clears the session after a delay, an empty password that
 * the service refuses, and a change tried with a session the service no longer knows. Each test
 * signs in, opens DashBoard, selects tab 2 and waits for the profile before acting. The delayed
 * logout is checked by idling the main looper for 2000 ms and then reading the "data" preferences
 * and the next started activity.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;


/** My Account shows the profile; a new password logs out, and then it logs in. */
public class AccountTest extends ServiceTestBase {

    private static MyAccount openMyAccount(DashBoard dashBoard) throws Exception {
        DashBoardTest.selectTab(dashBoard, 2);
        MyAccount account = (MyAccount) HomeTest.page(dashBoard, 2);
        // A non-empty balance means the profile reply has filled the views; acting earlier would
        // race the load.
        waitFor(() -> account.nameView != null && account.balanceView.getText().length() > 0);
        return account;
    }

    @Test
    public void showsProfileAndNewPasswordLogsOutThenLogsIn() throws Exception {
        signIn(DISTRIBUTOR, "dist123");
        DashBoard dashBoard = openDashBoard().get();
        MyAccount account = openMyAccount(dashBoard);
        waitFor(() -> account.nameView.getText().toString().equals("Deepa Distributor"));
        assertEquals("Distributor", account.userTypeView.getText().toString());
        assertEquals(DISTRIBUTOR, account.numberView.getText().toString());
        assertEquals("deepa@ezytm.example", account.emailView.getText().toString());
        // The balance is shown with two decimals, as the service reports it for this account.
        assertEquals("5000.00", account.balanceView.getText().toString());

        account.passwordField.setText("fresh456");
        account.submitButton.performClick();
        waitFor(() -> ForgotTest.messageDialog() != null);
        AlertDialog done = ForgotTest.messageDialog();
        assertEquals("Password changed successfully, please log in again", shadowOf(done).getMessage().toString());
        assertEquals("", account.passwordField.getText().toString());
        // Right after the success dialog the session is still stored, which shows that the logout
        // waits for a delay.
        assertFalse(data().getAll().isEmpty());

        // Advancing the main looper by 2000 ms lets the delayed logout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(data().getAll().isEmpty());
        assertEquals(Login.class.getName(), LoginTest.opened(dashBoard));
        assertTrue(dashBoard.isFinishing());

        Login login = LoginTest.openLogin();
        LoginTest.logIn(login, DISTRIBUTOR, "dist123");
        // The old password now fails and opens nothing, proving the change reached the service.
        waitFor(() -> shows(login.getWindow().getDecorView(), "Invalid mobile number or password"));
        assertNull(LoginTest.opened(login));
        LoginTest.logIn(login, DISTRIBUTOR, "fresh456");
        waitFor(() -> data().contains("user_token"));
        assertEquals(DashBoard.class.getName(), LoginTest.opened(login));
    }

    @Test
    public void leavingWithinTheDelayOfANewPasswordStillLogsOut() throws Exception {
        signIn(RETAILER, "retail123");
        ActivityController<DashBoard> controller = openDashBoard();
        MyAccount account = openMyAccount(controller.get());
        account.passwordField.setText("fresh456");
        account.submitButton.performClick();
        waitFor(() -> ForgotTest.messageDialog() != null);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(data().getAll().isEmpty());
    }

    @Test
    public void emptyPasswordIsRefusedWithServiceMessage() throws Exception {
        signIn(RETAILER, "retail123");
        DashBoard dashBoard = openDashBoard().get();
        MyAccount account = openMyAccount(dashBoard);
        account.submitButton.performClick();
        waitFor(() -> shows(dashBoard.getWindow().getDecorView(), "Password cannot be empty"));
        assertNull(ForgotTest.messageDialog());
        // Exactly one changepassword request went out, so the refusal text comes from the service
        // rather than a local check.
        assertEquals(1, service.calls("changepassword"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(data().getAll().isEmpty());
        assertFalse(dashBoard.isFinishing());
        // The old password still logs in, so the refused request changed nothing.
        assertEquals("0", ApiClient.create().logincallback(RETAILER, "retail123").execute().body().error);
    }

    @Test
    public void expiredSessionOnPasswordChangeShowsAuthErrorWhoseButtonLogsOut() throws Exception {
        String token = signIn(RETAILER, "retail123");
        DashBoard dashBoard = openDashBoard().get();
        // A recharge of 100 takes the balance from 1000.00 to 900.00; waiting for both views shows
        // the tab and the dashboard header each reloaded the profile.
        HomeTest.recharge(token, "100");
        MyAccount account = openMyAccount(dashBoard);
        waitFor(() -> account.balanceView.getText().toString().equals("900.00")
                && dashBoard.dashBalance.getText().toString().equals("900.00"));
        // the service restarts and no longer knows the session's token
        restartService();

        account.passwordField.setText("fresh456");
        account.submitButton.performClick();
        loggedOut(dashBoard);
        // The password is still the original one, so the change sent with the unknown token did
        // not take effect.
        assertEquals("0", ApiClient.create().logincallback(RETAILER, "retail123").execute().body().error);
    }
}

/*
 * Drives the password-reset screen from Login's "forgot" link. The helper follows the intents
 * Login starts until it finds one naming a screen, then builds Forgot from that intent. Each test
 * types a number, submits and polls until the reply has been handled. A registered number must
 * give a message dialog, with Login opened and Forgot finishing only after the main looper moves
 * 1800 ms on. An unregistered number must show a message in the window, empty the field, and still
 * be on Forgot after 2000 ms.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Login's "forgot" opens Forgot; a known number gets the success dialog, then Login. */
public class ForgotTest extends ServiceTestBase {

    private static Forgot openFromLogin() throws Exception {
        Login login = LoginTest.openLogin();
        login.forgotText.performClick();
        Intent next = nextStarted(login);
        // Started intents with no component are not screen starts, so the loop skips them until it
        // reaches the intent that names the next activity.
        while (next.getComponent() == null) {
            next = nextStarted(login);
        }
        assertEquals(Forgot.class.getName(), next.getComponent().getClassName());
        // Forgot is built from the very intent Login started, so it gets whatever Login put in
        // that intent.
        return Robolectric.buildActivity(Forgot.class, next).setup().get();
    }

    /** The latest alert the app showed that is not a "Please wait..." progress dialog; or null. */
    static AlertDialog messageDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so the latest alert can be the wait
        // spinner. Returning null for it keeps waitFor polling until the real message dialog is
        // up.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    @Test
    public void knownNumberShowsSuccessThenLogin() throws Exception {
        Forgot forgot = openFromLogin();
        forgot.phoneEdit.setText(RETAILER);
        forgot.submitButton.performClick();
        waitFor(() -> messageDialog() != null);
        AlertDialog dialog = messageDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your password has been sent to " + RETAILER, shadowOf(dialog).getMessage().toString());
        // Nothing has been opened yet, because the switch to Login runs only after a delay.
        assertNull(LoginTest.opened(forgot));

        // Advancing the main looper's clock by 1800 ms runs the delayed switch to Login without
        // any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(Login.class.getName(), LoginTest.opened(forgot));
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void unknownNumberShowsMessageAndStays() throws Exception {
        Forgot forgot = openFromLogin();
        forgot.phoneEdit.setText("9111111111");
        forgot.submitButton.performClick();
        waitFor(() -> shows(forgot.getWindow().getDecorView(), "Mobile number 9111111111 is not registered"));
        // After a refusal the phone field is emptied, so the user has to type the number again.
        assertEquals("", forgot.phoneEdit.getText().toString());
        assertNull(messageDialog());
        // Idling 2000 ms, longer than the success case needed, shows that no delayed switch to
        // Login was queued for a refused number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(LoginTest.opened(forgot));
        assertFalse(forgot.isFinishing());
    }
}

/*
 * Covers the Login screen. openLogin builds it and waits for the company contact reply. logIn
 * fills and submits the form. opened reports the next screen Login started. Field checks must stop
 * empty or blank input before any service call, and a right password must save the token and user
 * type to preferences and open DashBoard. companyIs rewrites the seed's company entry and restarts
 * the service, so the contact lookup can be answered with gaps. The eye tests send a touch release
 * at the right edge of the password field and compare drawables by constant state.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Company contact, log in, show / hide password, all on the Login screen. */
public class LoginTest extends ServiceTestBase {

    /** Opens Login as the splash does and waits for the contact reply. */
    static Login openLogin() throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // A non-empty email field is taken as the sign that the contact reply has been applied.
        waitFor(() -> login.emailText.getText().length() > 0);
        return login;
    }

    static void logIn(Login login, String mobile, String password) {
        login.mobileInput.setText(mobile);
        login.passwordInput.setText(password);
        login.loginButton.performClick();
    }

    /** The next screen the activity opened, past Login's permission prompt; null if none. */
    static String opened(Activity activity) {
        // Intents are drained in start order. Ones with no component are skipped, and null is
        // returned once none are left.
        for (Intent i = nextStarted(activity); i != null; i = nextStarted(activity)) {
            if (i.getComponent() != null) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void showsCompanyContact() throws Exception {
        Login login = openLogin();
        assertEquals("Ezytm Money Services", login.companyText.getText().toString());
        assertEquals("+91 22 4000 1000", login.phoneText.getText().toString());
        assertEquals("12 Market Road, Pune 411001", login.placeText.getText().toString());
        assertEquals("support@ezytm.example", login.emailText.getText().toString());
    }

    @Test
    public void rightPasswordSavesTokenAndOpensDashBoard() throws Exception {
        Login login = openLogin();
        logIn(login, DISTRIBUTOR, "dist123");
        waitFor(() -> data().contains("user_token"));
        assertEquals("Distributor", data().getString("user_type", null));
        assertEquals(DashBoard.class.getName(), opened(login));
    }

    @Test
    public void emptyFieldShowsFieldErrorWithoutCall() throws Exception {
        Login login = openLogin();
        logIn(login, "", "retail123");
        assertEquals("please fill the details...", login.mobileInput.getError().toString());
        // A password of spaces only counts as empty, and the error must also move focus to the
        // password field.
        logIn(login, RETAILER, "   ");
        assertEquals("please fill the details...", login.passwordInput.getError().toString());
        assertTrue(login.passwordInput.hasFocus());
        assertNull(opened(login));
        // a filled form after them is the first login call the service sees
        logIn(login, RETAILER, "retail123");
        waitFor(() -> data().contains("user_token"));
        // A count of 1 proves that neither rejected submission reached the service.
        assertEquals(1, service.calls("login"));
    }

    /** Restarts the stand-in on a copy of the seed whose company is the given JSON object. */
    private void companyIs(String company) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8);
        Path copy = Files.createTempFile("seed", ".json");
        // The pattern replaces the first "company": {...} object up to its first closing brace, so
        // it holds only while that seed object has no nested braces.
        Files.write(copy, seed.replaceFirst("\"company\": \\{[^}]*}", "\"company\": " + company).getBytes(StandardCharsets.UTF_8));
        // The running service is stopped before a new one is started on the rewritten seed copy.
        service.stop();
        startService(copy.toString());
    }

    /** The company lookup answered with an HTTP error, with no company, or with one without email: Login stays up with what it got. */
    @Test
    public void companyGapsLeaveTheirFieldsEmpty() throws Exception {
        // HTTP errors are switched on before this first Login is built, so its own contact lookup
        // fails.
        httpErrors();
        Login failed = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        companyIs("{\"name\": \"Ezytm Money Services\", \"phone\": \"+91 22 4000 1000\", \"address\": \"Pune\"}");
        Login noEmail = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ezytm Money Services", noEmail.companyText.getText().toString());
        assertEquals("", noEmail.emailText.getText().toString());
        companyIs("{}");
        Login noCompany = Robolectric.buildActivity(Login.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Joining both email texts and expecting "" checks in one assertion that the failed lookup
        // and the empty company both left the email blank.
        assertEquals("", failed.emailText.getText().toString() + noCompany.emailText.getText());
    }

    @Test
    public void loginHttpErrorShowsTheFailureMessage() throws Exception {
        Login login = openLogin();
        // Errors are switched on only after the contact reply, so only the login call fails.
        httpErrors();
        logIn(login, RETAILER, "retail123");
        waitFor(() -> shows(login.getWindow().getDecorView(), "Connection Time OUT!"));
        // The progress dialog must be gone, so a failed login does not leave the wait spinner up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(data().contains("user_token"));
    }

    @Test
    public void wrongPasswordShowsServiceMessage() throws Exception {
        Login login = openLogin();
        logIn(login, RETAILER, "retail12");
        waitFor(() -> shows(login.getWindow().getDecorView(), "Invalid mobile number or password"));
        assertFalse(data().contains("user_token"));
        assertNull(opened(login));
    }

    /** A tap released on the eye, the right compound drawable, as Login measures it. */
    private static boolean tapEye(Login login) {
        // Two pixels in from the right edge lands inside the right compound drawable at y 10. Only
        // a release is sent, since that is the tap Login acts on.
        float x = login.passwordInput.getRight() - 2;
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0);
        return login.passwordInput.dispatchTouchEvent(up);
    }

    private static boolean eyeIs(Login login, int drawable) {
        Drawable expected = login.getResources().getDrawable(drawable, null);
        // getDrawable returns a new object on each call, so the two drawables are compared by
        // their shared constant state, not by identity.
        return expected.getConstantState() == login.passwordInput.getCompoundDrawables()[2].getConstantState();
    }

    @Test
    public void eyeShowsAndHidesPassword() throws Exception {
        Login login = openLogin();
        login.passwordInput.setText("secret");
        assertTrue(login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(eyeIs(login, R.drawable.ic_visibility_off_gray_24dp));

        assertTrue(tapEye(login));
        assertFalse(login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(eyeIs(login, R.drawable.ic_visibility_gray_24dp));
        assertEquals("secret", login.passwordInput.getText().toString());

        assertTrue(tapEye(login));
        // Hiding again must restore the shared PasswordTransformationMethod instance itself.
        assertSame(PasswordTransformationMethod.getInstance(), login.passwordInput.getTransformationMethod());
        assertTrue(eyeIs(login, R.drawable.ic_visibility_off_gray_24dp));
    }

    @Test
    public void touchAwayFromEyeKeepsPasswordHidden() throws Exception {
        Login login = openLogin();
        login.passwordInput.setText("secret");
        long now = SystemClock.uptimeMillis();
        // x 20 is at the field's left side, far from the eye, so the password stays masked.
        login.passwordInput.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 10, 0));
        assertTrue(login.passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(eyeIs(login, R.drawable.ic_visibility_off_gray_24dp));
    }
}

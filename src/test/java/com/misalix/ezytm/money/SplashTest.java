/*
 * Runs the splash MainActivity on Robolectric's paused main looper and checks which screen it
 * starts once its delay has passed.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The splash opens Login without a saved token and DashBoard with one, after its delay. */
public class SplashTest extends ServiceTestBase {

    /**
     * Advances the looper by 1000 ms, when nothing may have started yet, then by 600 ms more, so
     * the splash delay must end between 1000 and 1600 ms.
     */
    private Intent afterSplash() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(nextStarted(splash.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return nextStarted(splash.get());
    }

    @Test
    public void recreatedSplashOpensLoginOnce() {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the splash before the delay ends must still give exactly one Login start, so
        // the second nextStarted call returns null.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(splash.get().isFinishing());
        assertEquals(Login.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
        assertNull(nextStarted(splash.get()));
    }

    @Test
    public void withoutTokenOpensLogin() {
        assertEquals(Login.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void withTokenOpensDashBoard() throws Exception {
        signIn(RETAILER, "retail123");
        Intent next = afterSplash();
        assertEquals(DashBoard.class.getName(), next.getComponent().getClassName());
        // Builds the dashboard from the splash's own Intent; its three tabs show that it was set
        // up.
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class, next).setup().get();
        assertEquals(3, ((TabLayout) dashBoard.findViewById(R.id.tab)).getTabCount());
    }
}

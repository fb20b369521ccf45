/*
 * Exercises the Home tab of the dashboard. Each test reaches Home through DashBoard's pager
 * adapter and changes the wallet straight through the API client, outside the UI. It then checks
 * that the balance moves only after a refresh button tap or a pull-down swipe. swipeDown feeds raw
 * touch events, idles the main looper, then calls by reflection the animation-end hook that
 * Robolectric never reaches, so the refresh listener fires. The last test also opens Recharge
 * History over Home, returns with Back, and checks the last amount that the history leaves for the
 * next dashboard.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

/** The Home tab's balance and news, refresh button and swipe, last recharge, history. */
public class HomeTest extends ServiceTestBase {

    static Fragment page(DashBoard dashBoard, int position) {
        // Reads a tab's fragment through DashBoard's own pager adapter by position. The tests take
        // position 0 to be Home.
        return ((DashBoard.TabPagerAdapter) ((ViewPager) dashBoard.findViewById(R.id.viewp)).getAdapter()).getItem(position);
    }

    static void recharge(String token, String amount) throws Exception {
        // Calls the prepaid endpoint directly with the signed-in token, so the service's balance
        // changes while Home still shows the old value.
        ApiClient.create().prepaid_recharge_callback(token, "JIO", amount, "9876543210", "19").execute();
    }

    /**
     * Drags the Home content down past the refresh distance and lets go. Robolectric runs the
     * spinner's animation but not View.onAnimationEnd(), where SwipeRefreshLayout's spinner tells
     * the listener; that hook is called here as the device's draw pass would.
     */
    private static void swipeDown(ViewGroup view) throws Exception {
        // Every event shares downTime t, and each move is stamped t plus its y, so the gesture
        // reads as a single drag.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Moves run from y 40 to 800 in steps of 40, which is 20 events, taking the drag well past
        // the refresh distance.
        for (int y = 40; y <= 800; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 800, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(((SwipeRefreshLayout) view).isRefreshing());
        // onAnimationEnd is not public on View, so it is looked up and made accessible before
        // being invoked.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            // The spinner child is matched by its simple class name, because the class is not
            // visible to this code.
            if (view.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(view.getChildAt(i));
            }
        }
    }

    @Test
    public void refreshAnsweredWithHttpErrorKeepsTheBalance() throws Exception {
        signIn(RETAILER, "retail123");
        DashBoard dashBoard = openDashBoard().get();
        Home home = (Home) page(dashBoard, 0);
        waitFor(() -> home.balanceView.getText().toString().equals("1000.00"));
        httpErrors();
        home.refreshButton.performClick();
        // The progress dialog closing marks the failed reply as handled, after which the balance
        // must still be the seeded 1000.00.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1000.00", home.balanceView.getText().toString());
    }

    @Test
    public void balanceNewsRefreshSwipeAndHistory() throws Exception {
        String token = signIn(RETAILER, "retail123");
        recharge(token, "150");
        DashBoard dashBoard = openDashBoard().get();
        Home home = (Home) page(dashBoard, 0);
        // The seeded 1000.00 minus the 150 recharge gives 850.00.
        waitFor(() -> home.balanceView.getText().toString().equals("850.00"));
        assertEquals("Recharge offers: 2% cashback on DTH this week", home.messageView.getText().toString());

        recharge(token, "50");
        home.refreshButton.performClick();
        // The snackbar text is matched exactly as the app spells it.
        waitFor(() -> shows(dashBoard.getWindow().getDecorView(), "BALANCED UPDETED"));
        // 850.00 minus 50 gives 800.00 once the refresh reply lands.
        waitFor(() -> home.balanceView.getText().toString().equals("800.00"));

        recharge(token, "100");
        swipeDown(home.swipeRefresh);
        // 800.00 minus 100 gives 700.00. The spinner must then stop, which shows the swipe path
        // ended its refresh.
        waitFor(() -> home.balanceView.getText().toString().equals("700.00"));
        assertFalse(home.swipeRefresh.isRefreshing());

        home.historyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recharge History covers Home, so the swipe area is hidden until Back is pressed.
        assertEquals(View.GONE, home.swipeRefresh.getVisibility());
        assertEquals("Recharge History", DashBoardTest.title());
        RechargeHistory history = (RechargeHistory) dashBoard.getSupportFragmentManager().findFragmentById(R.id.home_frame);
        waitFor(() -> history.historyList.getAdapter() != null);
        RecyclerView.Adapter<?> rows = history.historyList.getAdapter();
        assertEquals(6, rows.getItemCount()); // three recharges here and three seeded
        // The newest row is this test's last recharge, 100.
        assertEquals("100.00", history.history.get(0).amount);

        dashBoard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ezytm Money", DashBoardTest.title());
        // Back brings back the dashboard title and shows the swipe area again.
        assertEquals(View.VISIBLE, home.swipeRefresh.getVisibility());

        // the next dashboard's Home shows the last recharge amount the history found
        Home next = (Home) page(openDashBoard().get(), 0);
        assertEquals("100.00", next.lastAmountView.getText().toString());
    }
}

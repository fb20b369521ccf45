/*
 * Checks which Service-tab tiles each user type sees, which screen each tile opens, and that some
 * retailer tiles only show a not-available snackbar. The helper tiles reads the grid adapters'
 * titles. The helper opened taps a tile through RechargeTest.tap and reports the fragment class
 * only when frame_service is visible. The helper backStackListeners reads the fragment manager's
 * private listener list so the tests can spot listeners left behind.
 */
package com.misalix.ezytm.money;

import static com.misalix.ezytm.money.RechargeTest.seesSnackbar;
import static com.misalix.ezytm.money.RechargeTest.spinnerText;
import static com.misalix.ezytm.money.RechargeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Service tab's menu follows the user type; four retailer tiles are not available. */
public class ServicesTest extends ServiceTestBase {

    /**
     * Builds each item's view from the adapter to read its title. The visibility check in the loop
     * condition makes a hidden grid return an empty list, which is how the tests check the grids
     * of the other user type.
     */
    private static List<String> tiles(DashBoard dash, int grid) {
        GridView view = dash.findViewById(grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; view.getVisibility() == View.VISIBLE && i < view.getAdapter().getCount(); i++) {
            titles.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.service_res_text)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns null when the tap leaves frame_service hidden, which is the case for a tile that
     * opens nothing.
     */
    private static Class<?> opened(DashBoard dash, int grid, int tile) {
        Fragment shown = tap(dash, grid, tile);
        return dash.findViewById(R.id.frame_service).getVisibility() == View.VISIBLE ? shown.getClass() : null;
    }

    @Test
    public void retailerGetsRechargeAndWalletTiles() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        assertEquals(Arrays.asList("Prepaid Recharge", "DTH Recharge", "Data Card Recharge", "Postpaid Recharge",
                "Landline", "Electricity", "Insurance", "Money Transfer"), tiles(dash, R.id.service_grid));
        assertEquals(Arrays.asList("Wallet Request", "Wallet History"), tiles(dash, R.id.service_grid2));
        assertEquals(Arrays.asList(), tiles(dash, R.id.dis_service_grid));
        // Tiles 4 to 7 are Landline, Electricity, Insurance and Money Transfer. Each opens
        // nothing, keeps service_refresh visible and shows the snackbar.
        for (int tile = 4; tile < 8; tile++) {
            assertNull(opened(dash, R.id.service_grid, tile));
            assertEquals(View.VISIBLE, dash.findViewById(R.id.service_refresh).getVisibility());
            seesSnackbar(dash, "This service right now not available!");
        }
        Class<?>[] screens = {Prepaid.class, DTH.class, DataCard.class, Postpaid.class};
        for (int tile = 0; tile < 4; tile++) {
            assertEquals(screens[tile], opened(dash, R.id.service_grid, tile));
        }
        assertEquals(Walletrequest.class, opened(dash, R.id.service_grid2, 0));
        assertEquals(FundRequestFrag.class, opened(dash, R.id.service_grid2, 1));
    }

    @Test
    public void distributorAndMasterGetMemberTiles() throws Exception {
        for (String[] user : new String[][]{{DISTRIBUTOR, "dist123"}, {MASTER, "master123"}}) {
            DashBoard dash = dashBoard(user[0], user[1]);
            assertEquals("Member Management", ((TextView) dash.findViewById(R.id.service_text)).getText().toString());
            assertEquals(Arrays.asList("Add", "View"), tiles(dash, R.id.dis_service_grid));
            assertEquals(Arrays.asList("Debit Wallet", "Credit Wallet", "Wallet Request", "Wallet Request To Me"),
                    tiles(dash, R.id.dis_service_grid2));
            assertEquals(Arrays.asList(), tiles(dash, R.id.service_grid));
            assertEquals(AddMember.class, opened(dash, R.id.dis_service_grid, 0));
            assertEquals(View_Member.class, opened(dash, R.id.dis_service_grid, 1));
            assertEquals(Walletrequest.class, opened(dash, R.id.dis_service_grid2, 2));
            assertEquals(WalletReqToMe.class, opened(dash, R.id.dis_service_grid2, 3));
            // The first two tiles of this grid start an activity instead of showing a fragment, so
            // they are checked through the next started Intent.
            tap(dash, R.id.dis_service_grid2, 0);
            assertEquals(DebitWallet.class.getName(), nextStarted(dash).getComponent().getClassName());
            tap(dash, R.id.dis_service_grid2, 1);
            assertEquals(CreditWallet.class.getName(), nextStarted(dash).getComponent().getClassName());
        }
    }

    /**
     * Reads the support FragmentManager's private mBackStackChangeListeners field by reflection;
     * the field is null until a listener is added, and null counts as none.
     */
    private static List<?> backStackListeners(DashBoard dash) throws Exception {
        Field listeners = dash.getSupportFragmentManager().getClass().getDeclaredField("mBackStackChangeListeners");
        listeners.setAccessible(true);
        List<?> list = (List<?>) listeners.get(dash.getSupportFragmentManager());
        return list == null ? new ArrayList<>() : list;
    }

    @Test
    public void backFromServiceScreensLeavesNoListenerBehind() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        int before = backStackListeners(dash).size();
        // Each recharge screen is shown and then popped at once. A listener that a screen
        // registers and never removes would raise the count above before.
        for (int i = 0; i < 3; i++) {
            tap(dash, R.id.service_grid, i);
            dash.getSupportFragmentManager().popBackStackImmediate();
        }
        assertEquals(before, backStackListeners(dash).size());
    }

    /** Landline, Electricity and Insurance, shown by code (the menu does not open them), load their operators. */
    @Test
    public void unreachedScreensLoadTheirCategory() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        Fragment[] screens = {new Electricity(), new Landline(), new Insurance()};
        String[][] names = {{"MSEDCL", "BEST Mumbai"}, {"BSNL Landline", "Airtel Landline"}, {"LIC", "HDFC Life"}};
        for (int i = 0; i < screens.length; i++) {
            // These screens go straight into dashboard_frame with commitNow, so their views exist
            // at once. The spinner's adapter is set only after the operator reply arrives, hence
            // the wait; each category has exactly two operators.
            dash.getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_frame, screens[i]).commitNow();
            Spinner spinner = screens[i].getView().findViewById(R.id.prepaid_spinner);
            waitFor(() -> spinner.getAdapter() != null);
            assertEquals(2, spinner.getAdapter().getCount());
            assertEquals(Arrays.asList(names[i]), Arrays.asList(spinnerText(spinner, 0), spinnerText(spinner, 1)));
        }
    }
}

/*
 * Tests the four recharge screens opened from the retailer's Service tiles. The static helpers tap
 * a tile, wait for its operator spinner, fill the number and amount fields chosen by FIELDS, and
 * wait for the result dialog or snackbar. HistoryTest reuses them. The tests cover successful
 * recharges and the balance they leave, each screen's field checks, the service's refusals, and
 * operator icons. They also cover replies that arrive after the user left a screen, which must
 * change nothing on screen, and logout on an unknown token.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Prepaid, DTH, Data Card and Postpaid recharge, opened from the retailer's Service tiles. */
public class RechargeTest extends ServiceTestBase {

    /**
     * Tile positions in service_grid order. They double as row indexes into FIELDS.
     */
    static final int PREPAID = 0, DTH = 1, DATA_CARD = 2, POSTPAID = 3;
    /**
     * FIELDS[tile] holds {number field id, amount field id} for that tile's screen.
     */
    static final int[][] FIELDS = {{R.id.prepaid_edit_number, R.id.prepaid_amount}, {R.id.dth_number, R.id.dth_amount},
            {R.id.datacard_number, R.id.datacard_amount}, {R.id.postpaid_number, R.id.postpaid_amount}};

    /** Taps a tile of a Service grid and returns what then shows in the Service frame. */
    static Fragment tap(DashBoard dash, int grid, int tile) {
        ((GridView) dash.findViewById(grid)).performItemClick(null, tile, tile);
        // Running pending transactions first makes the tile's commit visible to findFragmentById.
        dash.getSupportFragmentManager().executePendingTransactions();
        return dash.getSupportFragmentManager().findFragmentById(R.id.frame_service);
    }

    /** Opens a recharge tile and waits for its operators in the spinner. */
    static Fragment open(DashBoard dash, int tile) throws Exception {
        Fragment screen = tap(dash, R.id.service_grid, tile);
        Spinner spinner = screen.getView().findViewById(R.id.prepaid_spinner);
        // The spinner gets its adapter only when the operator reply arrives. The idle then lets
        // the first selection settle before anything is sent.
        waitFor(() -> spinner.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void send(Fragment screen, int tile, String number, String amount) {
        ((EditText) screen.getView().findViewById(FIELDS[tile][0])).setText(number);
        ((EditText) screen.getView().findViewById(FIELDS[tile][1])).setText(amount);
        // All four screens use the same prepaid_button id for their submit.
        screen.getView().findViewById(R.id.prepaid_button).performClick();
    }

    /** Waits for a dialog holding the view id and returns it. */
    static Dialog dialogWith(int id) throws Exception {
        // Polling for the view id skips any progress dialog still showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the snackbar, then lets it time out so that the next one is seen afresh. */
    static void seesSnackbar(DashBoard dash, String text) throws Exception {
        waitFor(() -> shows(dash.getWindow().getDecorView(), text));
        // Idling four seconds lets the snackbar time out, and the check below confirms it went, so
        // a later wait for the same text cannot match the old one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(shows(dash.getWindow().getDecorView(), text));
    }

    static String spinnerText(Spinner spinner, int position) {
        // Renders the spinner's row view for that position and reads its label.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner).findViewById(R.id.spintxt)).getText().toString();
    }

    private DashBoard rechargesWith(int tile, String number, String firstOperator) throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        Fragment screen = open(dash, tile);
        assertEquals(firstOperator, spinnerText(screen.getView().findViewById(R.id.prepaid_spinner), 0));
        send(screen, tile, number, "100");
        Dialog done = dialogWith(R.id.response);
        // A 100 recharge against the seeded 1000.00 leaves 900.00 on the service side.
        assertEquals("Recharge of Rs 100.00 to " + number + " successful", ((TextView) done.findViewById(R.id.response)).getText().toString());
        assertEquals("900.00", service.balance(RETAILER));
        return dash;
    }

    @Test
    public void prepaidRechargeShowsSuccessAndTheNewBalance() throws Exception {
        DashBoard dash = rechargesWith(PREPAID, "9876543210", "Airtel");
        ShadowDialog.getLatestDialog().findViewById(R.id.processed).performClick();
        // Tapping processed starts DashBoard again, and a new dashboard must show 900.00.
        assertEquals(DashBoard.class.getName(), nextStarted(dash).getComponent().getClassName());
        assertEquals("900.00", openDashBoard().get().dashBalance.getText().toString());
    }

    @Test
    public void postpaidRechargeUsesPostpaidOperators() throws Exception {
        rechargesWith(POSTPAID, "9876543211", "Airtel Postpaid");
    }

    @Test
    public void dthRechargeTakesAnySubscriberId() throws Exception {
        rechargesWith(DTH, "1234", "Tata Play");
    }

    @Test
    public void dataCardRechargeSendsTheChosenOperator() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        Fragment screen = open(dash, DATA_CARD);
        Spinner spinner = screen.getView().findViewById(R.id.prepaid_spinner);
        assertEquals("Jio Fi", spinnerText(spinner, 0));
        // Selecting the second operator shows that the chosen item, not the first, is the one
        // sent.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        send(screen, DATA_CARD, "8800112233", "50");
        dialogWith(R.id.response);
        String token = data().getString("user_token", null);
        RechargeHistoryItem row = ApiClient.create().recharge_history_callback(token).execute().body().reports.get(0);
        // The newest history row carries the operator code sent with the recharge, along with its
        // number and amount.
        assertEquals("ADC 8800112233 50.00", row.originalOperatorId + " " + row.mobileNo + " " + row.amount);
    }

    /** Each screen's own field checks: a snackbar, nothing sent, the fields kept. */
    @Test
    public void fieldChecksSendNothing() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        // Each case is tile, number, amount, expected message. Prepaid and Postpaid reject short
        // numbers, while DTH and Data Card accept "1234" and fail only on the amount.
        String[][] cases = {{"0", "12345", "10", "Please enter valid phone number"}, {"0", "9876543210", "", "Please enter valid recharge amount"},
                {"3", "98765", "10", "Please enter valid phone number"}, {"3", "9876543210", " ", "Please enter valid recharge amount"},
                {"1", "1234", "", "Please enter valid recharge amount"}, {"2", "1234", "", "Please enter valid recharge amount"}};
        for (String[] c : cases) {
            int tile = Integer.parseInt(c[0]);
            Fragment screen = open(dash, tile);
            send(screen, tile, c[1], c[2]);
            seesSnackbar(dash, c[3]);
            assertEquals(c[1], ((EditText) screen.getView().findViewById(FIELDS[tile][0])).getText().toString());
            // Popping the screen lets the next case open its tile fresh.
            dash.getSupportFragmentManager().popBackStackImmediate();
        }
        // A short real sleep gives any call that slipped out time to reach the service before the
        // balance is checked.
        Thread.sleep(200);
        assertEquals("1000.00", service.balance(RETAILER));
    }

    /** The service's refusals: amount over the balance (each screen), amount not positive, operator missing. */
    @Test
    public void refusalsShowTheServiceMessage() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        for (int tile = PREPAID; tile <= POSTPAID; tile++) {
            // 1000.01 is one paisa over the seeded 1000.00 balance.
            send(open(dash, tile), tile, "9876543210", "1000.01");
            seesSnackbar(dash, "Insufficient balance: wallet holds Rs 1000.00");
            dash.getSupportFragmentManager().popBackStackImmediate();
        }
        send(open(dash, PREPAID), PREPAID, "9876543210", "0");
        seesSnackbar(dash, "Recharge amount must be a positive number");
        // sent before the operators have loaded: no operator code goes out
        send(tap(dash, R.id.service_grid, PREPAID), PREPAID, "9876543210", "10");
        seesSnackbar(dash, "Operator code is missing");
        assertEquals("1000.00", service.balance(RETAILER));
    }

    @Test
    public void operatorWithoutImageShowsTheDefaultIcon() {
        OperatorInfo withImage = new OperatorInfo(), without = new OperatorInfo();
        withImage.operatorImage = "~/images/airtel.png";
        OperatorSpinnerAdapter adapter = new OperatorSpinnerAdapter(RuntimeEnvironment.getApplication(), null, null, null,
                new ArrayList<>(Arrays.asList(withImage, without)), null, null, null);
        // The row with an image is drawn first. The row without one must then set imageUrl back to
        // null rather than keep the earlier URL.
        adapter.getView(0, null, null);
        adapter.getView(1, null, null);
        assertNull(adapter.imageUrl);
    }

    /** The user leaves each recharge and bill screen and Recharge History before its reply arrives, which then changes nothing. */
    @Test
    public void replyAfterLeavingIsDropped() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        int operators = 0;
        for (int tile = PREPAID; tile <= POSTPAID; tile++) {
            tap(dash, R.id.service_grid, tile);
            leave(dash, R.id.frame_service);
            // Each tap asks for operators once, so the expected operator call count goes up by one
            // for each screen left.
            replied("operators", ++operators);
            send(open(dash, tile), tile, "9876543210", "10");
            // open asks for operators again, and that reply does arrive, so the count goes up
            // without a check.
            operators++;
            leave(dash, R.id.frame_service);
            // Recharge calls number one per loop pass: tile 0 makes the first, tile 3 the fourth.
            replied("recharge", tile + 1);
        }
        for (Fragment bill : new Fragment[]{new Electricity(), new Landline(), new Insurance()}) {
            dash.getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_frame, bill).commitNow();
            leave(dash, R.id.dashboard_frame);
            replied("operators", ++operators);
        }
        drawer(dash, R.id.recharge_history);
        leave(dash, R.id.dashboard_frame);
        replied("rechargehistory", 1);
        // The service still charged all four recharges of 10, so 1000.00 becomes 960.00 even
        // though the app dropped the replies.
        assertEquals("960.00", service.balance(RETAILER));
    }

    @Test
    public void unknownTokenOnRechargeLogsOut() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        Fragment screen = open(dash, PREPAID);
        // Restarting the service makes the stored token unknown once the form is already open.
        restartService();
        send(screen, PREPAID, "9876543210", "10");
        loggedOut(dash);
    }
}

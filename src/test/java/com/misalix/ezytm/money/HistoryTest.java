/*
 * Checks the two report lists reached from the dashboard drawer and from Home's history button.
 * The rows helpers bind every adapter position into a fresh holder, so a test can read every row
 * as text, or as views for its colours. Recharges made through the Prepaid screen must appear
 * above the seeded rows. Transaction History must show a running ledger in which each recharge's
 * closing balance becomes the next row's opening balance. A bare adapter test checks that a row
 * whose status matches no known value loses the colours left on the recycled holder.
 */
package com.misalix.ezytm.money;

import static com.misalix.ezytm.money.RechargeTest.PREPAID;
import static com.misalix.ezytm.money.RechargeTest.dialogWith;
import static com.misalix.ezytm.money.RechargeTest.open;
import static com.misalix.ezytm.money.RechargeTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recharge History (drawer, Home's "history") and Transaction History (drawer). */
public class HistoryTest extends ServiceTestBase {

    /** Each row of the list below root, as its adapter binds it (the screen is too short to lay out all). */
    static List<View> rows(View root) throws Exception {
        // The adapter is set only after the report reply arrives, so it is polled for before any
        // rows are counted.
        RecyclerView list = root.findViewById(R.id.credit_recycle);
        waitFor(() -> list.getAdapter() != null);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets its own new holder of view type 0, so every returned row keeps
            // its own bound views and is not overwritten by the next bind.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The texts of the given views in each row of the list below root. */
    static List<String> rows(View root, int... ids) throws Exception {
        List<String> rows = new ArrayList<>();
        for (View view : rows(root)) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Texts are joined by single spaces with no leading space. A row might read
                // "9876543210 AT 100.00 SUCCESS".
                row.append(row.length() > 0 ? " " : "").append(((TextView) view.findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * Makes one prepaid recharge, closes the result dialog, and pops the back stack so the Service
     * frame is empty before the next recharge or drawer tap.
     */
    private static void recharge(DashBoard dash, String amount) throws Exception {
        send(open(dash, PREPAID), PREPAID, "9876543210", amount);
        dialogWith(R.id.response).dismiss();
        dash.getSupportFragmentManager().popBackStackImmediate();
    }

    @Test
    public void rechargeHistoryFromDrawerNewestFirstWithStatusColours() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        recharge(dash, "100");
        drawer(dash, R.id.recharge_history);
        assertEquals("Recharge History", DashBoard.titleText.getText().toString());
        View frame = dash.findViewById(R.id.dashboard_frame);
        List<String> rows = rows(frame, R.id.text_mobile, R.id.text_operator, R.id.text_amount, R.id.text_status);
        // The 100.00 recharge made in this test comes first, ahead of the three seeded rows,
        // because the list is newest first.
        assertEquals("[9876543210 AT 100.00 SUCCESS, 9833333333 TP 250.00 REFUNDED, "
                + "9844444444 JIO 149.00 PROCESSING, 9855555555 AT 199.00 FAILED]", rows.toString());
        // Each expected colour matches the row at the same index in the list above, in the order
        // SUCCESS, REFUNDED, PROCESSING, FAILED.
        int[] colours = {0xff23c11d, 0xffff4500, 0xffa3a306, 0xfff50f1f};
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[i], ((TextView) rows(frame).get(i).findViewById(R.id.text_status)).getCurrentTextColor());
        }
    }

    @Test
    public void homeHistoryButtonShowsRechargesAndHomeTheLastAmount() throws Exception {
        // lastRechargeAmount is static and so outlives earlier tests. It is cleared here so the
        // later check proves that this history load set it.
        RechargeHistory.lastRechargeAmount = null;
        DashBoard dash = dashBoard(RETAILER, "retail123");
        dash.findViewById(R.id.history_button).performClick();
        dash.getSupportFragmentManager().executePendingTransactions();
        // Home's swipe area is hidden while the history list covers the Home frame.
        assertEquals(View.GONE, dash.findViewById(R.id.swipe_refresh).getVisibility());
        assertEquals("250.00", rows(dash.findViewById(R.id.home_frame), R.id.text_amount).get(0));
        // A fresh dashboard reads the static amount left by the history load, which is the newest
        // seeded recharge, 250.00.
        TextView lastAmount = openDashBoard().get().findViewById(R.id.last_amount);
        assertEquals("250.00", lastAmount.getText().toString());
    }

    @Test
    public void userWithoutRechargesSeesAnEmptyList() throws Exception {
        DashBoard dash = dashBoard(DISTRIBUTOR, "dist123");
        drawer(dash, R.id.recharge_history);
        assertTrue(rows(dash.findViewById(R.id.dashboard_frame)).isEmpty());
    }

    @Test
    public void unmatchedStatusClearsTheRecycledRowColours() {
        RechargeHistoryItem success = new RechargeHistoryItem(), other = new RechargeHistoryItem();
        // Both items share one id and are bound in turn into the same holder, like a recycled row.
        success.rechargeId = other.rechargeId = 1;
        success.status = "SUCCESS";
        other.status = "pending";
        RechargeHistoryAdapter adapter = new RechargeHistoryAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(success, other)));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // "pending" matches no known status, so the status colour must go back to opaque black and
        // the amount background must be cleared, not keep the SUCCESS styling.
        assertEquals(0xff000000, ((TextView) holder.itemView.findViewById(R.id.text_status)).getCurrentTextColor());
        assertNull(holder.itemView.findViewById(R.id.linear_amount).getBackground());
    }

    @Test
    public void transactionHistoryShowsLedgerRowsNewestFirst() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        recharge(dash, "100");
        recharge(dash, "50");
        drawer(dash, R.id.trans_history);
        assertEquals("Transaction History", DashBoard.titleText.getText().toString());
        // Newest first: 1000.00 minus 100.00 gives 900.00, then 900.00 minus 50.00 gives 850.00.
        // Each row reads opening, credit, debit, closing, type.
        assertEquals("[900.00 0.00 50.00 850.00 Recharge, 1000.00 0.00 100.00 900.00 Recharge]",
                rows(dash.findViewById(R.id.dashboard_frame), R.id.text_openingbalance, R.id.text_creditamount,
                        R.id.text_debitamount, R.id.text_closingbalance, R.id.text_type).toString());
    }

    @Test
    public void unknownTokenOnReportsLogsOut() throws Exception {
        DashBoard dash = dashBoard(RETAILER, "retail123");
        for (int item : new int[]{R.id.recharge_history, R.id.trans_history}) {
            // The token is dropped again before each report, so each report call on its own must
            // send the user back to Login.
            forgetToken();
            drawer(dash, item);
            loggedOut(dash);
        }
    }
}

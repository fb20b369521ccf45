/*
 * Drives the dashboard's drawer reports and the Wallet History tile against the local web service.
 * It checks the rows, the status colours and the balances each screen shows. It also checks that a
 * reply arriving after the user has left a screen is dropped, and that an unknown token on each
 * report leads to the logged-out dialog. Each test seeds data through signIn or ApiClient calls
 * before opening the dashboard, because each screen loads its list when it is shown.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

/** The drawer reports and Wallet History, and the "9" path on each. */
public class ReportsTest extends WalletScreens {

    @Test
    public void moneyTransferReportShowsRemittances() throws Exception {
        // The remittances come from the seed data, so no setup call is needed; both a SUCCESS and
        // a PENDING transfer must appear.
        open(RETAILER, "retail123");
        drawer(dash, R.id.money_transfer);
        see(dash, "DMR1001", "Sunil Kumar", "9811111111", "1500.0", "SUCCESS", "DMR1002", "Anita Shah", "PENDING");
        assertEquals("Money Transfer Report", DashBoard.titleText.getText().toString());
    }

    @Test
    public void walletHistoryShowsOwnRequestsWithStatusColours() throws Exception {
        String upline = signIn(DISTRIBUTOR, "dist123");
        String own = signIn(RETAILER, "retail123");
        ApiInterface api = ApiClient.create();
        // The retailer sends three requests to its Distributor. The distributor's own request to
        // Admin below must stay out of the retailer's history, which is why the list holds exactly
        // 3 rows.
        for (String reference : new String[]{"UTR1", "UTR2", "UTR3"}) {
            api.wallet_reqSubmit_callback(own, "Distributor", "100", "Cash Deposit", 2, reference).execute();
        }
        api.wallet_reqSubmit_callback(upline, "Admin", "900", "Cash Deposit", 1, "NOTMINE").execute();
        // The test relies on the upline's list being in submission order: index 0 is UTR1
        // (accepted, so Approve) and index 1 is UTR2 (rejected, so Cancel), leaving UTR3 Pending.
        java.util.List<WalletRequestItem> pending = api.wallet_req_me_callback(upline).execute().body().walletRequests;
        api.wallet_callback(upline, pending.get(0).requestId, "Accept").execute();
        api.wallet_callback(upline, pending.get(1).requestId, "Reject").execute();

        open(RETAILER, "retail123");
        tile(R.id.service_grid2, 1);
        see(dash, "UTR1", "UTR2", "UTR3", "HDFC Bank", "Distributor", "Cash Deposit");
        RecyclerView list = shown(FundRequestFrag.class).recyclerView;
        assertEquals(3, list.getChildCount());
        assertStatus(list, "UTR1", "Approve", "#23c11d");
        assertStatus(list, "UTR2", "Cancel", "#f50f1f");
        assertStatus(list, "UTR3", "Pending", "#a3a306");
    }

    /**
     * Finds the row holding the reference, then checks its status text and its text colour,
     * compared as the int that Color.parseColor returns.
     */
    private static void assertStatus(RecyclerView list, String reference, String status, String colour) {
        TextView text = row(list, reference).findViewById(R.id.text_status);
        assertEquals(status, text.getText().toString());
        assertEquals(Color.parseColor(colour), text.getCurrentTextColor());
    }

    @Test
    public void creditAndDebitListsShowMovesWithBalances() throws Exception {
        String token = signIn(DISTRIBUTOR, "dist123");
        ApiInterface api = ApiClient.create();
        // The retailer starts with 1000.00, so the top-up of 200 gives 1200.00 on the credit row
        // and the pull of 50 gives 1150.00 on the debit row.
        api.top_up_callback(token, "3", "200").execute();
        api.pul_out_callback(token, "3", "50").execute();
        open(DISTRIBUTOR, "dist123");
        drawer(dash, R.id.credit_list);
        see(dash, "Ravi Retailer", "9000000003", "200.00", "Credit", "1200.00");
        drawer(dash, R.id.debit_list);
        see(dash, "50.00", "Debit", "1150.00");
        assertEquals(1, shown(DebitWalletHistory.class).recyclerView.getChildCount());
    }

    /** The user leaves each report, member and wallet request screen before its reply arrives, which then changes nothing. */
    @Test
    public void replyAfterLeavingIsDropped() throws Exception {
        open(DISTRIBUTOR, "dist123");
        int[] items = {R.id.money_transfer, R.id.fund_list, R.id.credit_list, R.id.debit_list, R.id.trans_history};
        String[] reports = {"moneytransferhistory", "fundlist", "creditlist", "debitlist", "transactionhistory"};
        // The items and reports arrays pair by index. Each screen is left at once, and the loop
        // moves on only after the service has counted that call and the looper has delivered the
        // reply, so any exception raised by the late reply fails the test.
        for (int i = 0; i < items.length; i++) {
            drawer(dash, items[i]);
            leave(dash, R.id.dashboard_frame);
            replied(reports[i], 1);
        }
        // Each pair is a grid id and a tile position: View members, then Wallet Request (which
        // loads the bank list) and Wallet Request To Me; these screens sit in frame_service, not
        // dashboard_frame.
        int[][] tiles = {{R.id.dis_service_grid, 1}, {R.id.dis_service_grid2, 2}, {R.id.dis_service_grid2, 3}};
        String[] lists = {"members", "banklist", "walletrequesttome"};
        for (int i = 0; i < tiles.length; i++) {
            tile(tiles[i][0], tiles[i][1]);
            leave(dash, R.id.frame_service);
            replied(lists[i], 1);
        }
    }

    @Test
    public void unknownTokenOnEachReportLogsOut() throws Exception {
        for (int item : new int[]{R.id.money_transfer, R.id.fund_list, R.id.credit_list, R.id.debit_list}) {
            // Opens a fresh dashboard each round, because the logged-out path clears "data". The
            // token is replaced only after the dashboard has loaded, so only the report's own call
            // meets it.
            open(RETAILER, "retail123");
            forgetToken();
            drawer(dash, item);
            loggedOut(dash);
        }
    }
}

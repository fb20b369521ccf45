/*
 * Covers the wallet request form, the requester's fund list and the upline's WalletReqToMe list.
 * It checks the money moved on accept, the form checks and refusals shown in snackbars, an HTTP
 * error toast and the logged-out path. openForm waits for the bank list before use, fill sets the
 * mode before the text fields, and confirm answers the dialog that each accept or cancel tap
 * opens. Many tests create requests straight through ApiInterface so the upline's list already has
 * rows when it opens.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A wallet request is sent, listed, and accepted or rejected by the upline. */
public class WalletRequestTest extends WalletScreens {

    /**
     * Three entries in the bank spinner mean the bank list reply has arrived; position 1 is HDFC
     * Bank in the tests below.
     */
    private Walletrequest openForm(String mobile, String password, int grid, int position) throws Exception {
        open(mobile, password);
        tile(grid, position);
        Walletrequest form = shown(Walletrequest.class);
        waitFor(() -> form.bankSpinner.getCount() == 3);
        // the mode spinner starts on its prompt, which shows its snackbar: let it go
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return form;
    }

    private static void fill(Walletrequest form, int mode, String amount, String reference) {
        // Idling lets the mode spinner's selection listener run before the text fields are filled.
        form.modeSpinner.setSelection(mode);
        idle();
        form.amountField.setText(amount);
        form.referenceField.setText(reference);
    }

    @Test
    public void requestIsListedInHistoryAndForTheUpline() throws Exception {
        Walletrequest form = openForm(RETAILER, "retail123", R.id.service_grid2, 0);
        assertEquals("HDFC Bank", form.bankSpinner.getItemAtPosition(1));
        form.bankSpinner.setSelection(1);
        form.distributorRadio.performClick();
        // Mode 3 is Online Transfer(IMPS/NEFT/RTGS), as the fund list row then shows. The new
        // request is listed as Pending for the sender and appears for the distributor with amount
        // 700.00.
        fill(form, 3, "700", "UTR77");
        form.submitButton.performClick();
        success("Wallet request of Rs 700.00 sent to Distributor");
        drawer(dash, R.id.fund_list);
        see(dash, "UTR77", "HDFC Bank", "Online Transfer(IMPS/NEFT/RTGS)", "Pending");

        open(DISTRIBUTOR, "dist123");
        tile(R.id.dis_service_grid2, 3);
        see(dash, "Ravi Retailer", "700.00", "UTR77");
    }

    @Test
    public void submitAnsweredWithHttpErrorShowsTheFailureMessage() throws Exception {
        Walletrequest form = openForm(RETAILER, "retail123", R.id.service_grid2, 0);
        form.adminRadio.performClick();
        fill(form, 1, "100", "UTR1");
        // Switched only after the form has loaded, so only the submit meets the 404 reply with no
        // body.
        httpErrors();
        form.submitButton.performClick();
        waitFor(() -> "Connection Time OUT!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formChecksAndRefusalShowSnackbars() throws Exception {
        Walletrequest form = openForm(DISTRIBUTOR, "dist123", R.id.dis_service_grid2, 2);
        assertEquals("Master", form.distributorRadio.getText().toString());
        // The snackbar must not be showing before the tap, so the check below proves that the
        // submit raised it.
        assertFalse(shows(dash.getWindow().getDecorView(), "Please select a payment mode!"));
        // The checks run in this order: payment mode, member type, empty fields, then the
        // service's refusal of amount 0. The reference field is empty after that refusal.
        form.submitButton.performClick();
        see(dash, "Please select a payment mode!");
        fill(form, 1, "", "UTR1");
        form.submitButton.performClick();
        see(dash, "Please select anyone requested member type!");
        form.adminRadio.performClick();
        form.submitButton.performClick();
        see(dash, "Please all the details!");
        fill(form, 1, "0", "UTR1");
        form.submitButton.performClick();
        see(dash, "Amount must be a positive number");
        assertEquals("", form.referenceField.getText().toString());
    }

    @Test
    public void acceptMovesMoneyAndRejectCancels() throws Exception {
        String own = signIn(RETAILER, "retail123");
        ApiInterface api = ApiClient.create();
        // The distributor starts with 5000.00 and the retailer with 1000.00. Accepting 300 gives
        // 4700.00 and 1300.00, and rejecting 400 moves nothing.
        api.wallet_reqSubmit_callback(own, "Distributor", "300", "Cash Deposit", 1, "UTR1").execute();
        api.wallet_reqSubmit_callback(own, "Distributor", "400", "Cash Deposit", 1, "UTR2").execute();
        open(DISTRIBUTOR, "dist123");
        tile(R.id.dis_service_grid2, 3);
        see(dash, "UTR1", "UTR2");
        RecyclerView list = shown(WalletReqToMe.class).recyclerView;

        row(list, "UTR1").findViewById(R.id.accept_action).performClick();
        confirm("Are you sure accept request of Ravi Retailer that amount of \u20B9300.00?");
        // The accepted row leaves the list only once the reply arrives; after the cancel, the list
        // is empty.
        waitFor(() -> list.getChildCount() == 1 && shows(list, "UTR2"));
        assertEquals("4700.00", service.balance(DISTRIBUTOR));
        assertEquals("1300.00", service.balance(RETAILER));

        row(list, "UTR2").findViewById(R.id.can_act).performClick();
        confirm("Are you sure cancel request of Ravi Retailer that amount of \u20B9400.00?");
        waitFor(() -> list.getChildCount() == 0);
        assertEquals("4700.00", service.balance(DISTRIBUTOR));
        // The fund list is newest first: index 0 is UTR2 (Cancel) and index 1 is UTR1 (Approve).
        java.util.List<FundRequestItem> mine = api.fund_list_callback(own).execute().body().fundList;
        assertEquals("Cancel", mine.get(0).statusType);
        assertEquals("Approve", mine.get(1).statusType);
    }

    /** Taps the tick of the confirm dialog showing the question. */
    private static void confirm(String question) {
        // Takes the latest dialog, so it must run right after the tap that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.accept_button).performClick();
    }

    @Test
    public void refusedActionsShowTheServiceMessage() throws Exception {
        String upline = signIn(DISTRIBUTOR, "dist123");
        String own = signIn(RETAILER, "retail123");
        ApiInterface api = ApiClient.create();
        // 6000 is more than the distributor's 5000.00. GONE is rejected below through the API
        // while its row stays on screen, so accepting it meets a request that is already
        // cancelled.
        api.wallet_reqSubmit_callback(own, "Distributor", "6000", "Cash Deposit", 1, "BIG").execute();
        api.wallet_reqSubmit_callback(own, "Distributor", "100", "Cash Deposit", 1, "GONE").execute();
        open(DISTRIBUTOR, "dist123");
        tile(R.id.dis_service_grid2, 3);
        see(dash, "BIG", "GONE");
        RecyclerView list = shown(WalletReqToMe.class).recyclerView;
        row(list, "BIG").findViewById(R.id.accept_action).performClick();
        confirm("Are you sure accept request of Ravi Retailer that amount of \u20B96000.00?");
        see(dash, "Insufficient balance: wallet holds Rs 5000.00");

        // Index 1 is GONE, the second request submitted.
        String gone = api.wallet_req_me_callback(upline).execute().body().walletRequests.get(1).requestId;
        api.wallet_callback(upline, gone, "Reject").execute();
        row(list, "GONE").findViewById(R.id.accept_action).performClick();
        confirm("Are you sure accept request of Ravi Retailer that amount of \u20B9100.00?");
        see(dash, "Request " + gone + " is already Cancel");
        // Neither refused accept moved any money.
        assertEquals("5000.00", service.balance(DISTRIBUTOR));
    }

    @Test
    public void unknownTokenOnWalletRequestScreensLogsOut() throws Exception {
        // Four cases: the token is unknown when the form loads, the service restarts before
        // submit, the token is unknown when WalletReqToMe loads, and the service restarts before
        // an accept.
        open(RETAILER, "retail123");
        forgetToken();
        tile(R.id.service_grid2, 0);
        loggedOut(dash);

        Walletrequest form = openForm(RETAILER, "retail123", R.id.service_grid2, 0);
        restartService();
        form.adminRadio.performClick();
        fill(form, 1, "100", "UTR1");
        form.submitButton.performClick();
        loggedOut(dash);

        open(DISTRIBUTOR, "dist123");
        forgetToken();
        tile(R.id.dis_service_grid2, 3);
        loggedOut(dash);

        String own = signIn(RETAILER, "retail123");
        ApiClient.create().wallet_reqSubmit_callback(own, "Distributor", "100", "Cash Deposit", 1, "UTR9").execute();
        open(DISTRIBUTOR, "dist123");
        tile(R.id.dis_service_grid2, 3);
        see(dash, "UTR9");
        restartService();
        row(shown(WalletReqToMe.class).recyclerView, "UTR9").findViewById(R.id.accept_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_button).performClick();
        loggedOut(dash);
    }
}

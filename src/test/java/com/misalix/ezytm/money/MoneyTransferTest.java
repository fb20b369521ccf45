/*
 * Reaches the money-transfer screens that no menu opens. profile() puts the Moneytransfer fragment
 * into the dashboard frame, taps its submit and builds the profile activity from the intent that
 * submit started. beneficiary() opens Add Beneficiary from the profile in the same way, fills its
 * three fields and submits. The tests check the history shown inside the profile, the ifsc check
 * and success message, and logout on an unknown token.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The money-transfer screens the menu does not open: history in the profile's frame, Add Beneficiary. */
public class MoneyTransferTest extends WalletScreens {

    /** Opens the profile as the Money Transfer screen's submit does. */
    private Activity profile() throws Exception {
        open(RETAILER, "retail123");
        // commitNow attaches the fragment at once, so its submit view can be found on the very
        // next line.
        dash.getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_frame, new Moneytransfer()).commitNow();
        dash.findViewById(R.id.submit_mobile).performClick();
        // The profile gets the same intent the submit started.
        return Robolectric.buildActivity(MoneyTransferProfile.class, nextStarted(dash)).setup().get();
    }

    private static Activity beneficiary(Activity profile, String name, String account, String ifsc) {
        profile.findViewById(R.id.add_beneficiary).performClick();
        Activity form = Robolectric.buildActivity(Add_Beneficiary.class, nextStarted(profile)).setup().get();
        View root = form.getWindow().getDecorView();
        type(root, R.id.beneficiary_name, name);
        type(root, R.id.account_number, account);
        type(root, R.id.ifsc, ifsc);
        form.findViewById(R.id.submit_beneficiary).performClick();
        return form;
    }

    @Test
    public void profileShowsHistoryInItsFrame() throws Exception {
        Activity profile = profile();
        profile.findViewById(R.id.trans_his1).performClick();
        idle();
        see(profile, "Money Transfer History", "DMR1001", "Sunil Kumar", "1500.0", "DMR1002", "Anita Shah", "PENDING");
        // While the history is shown, the profile's own transfer layout is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.money_transfer_layout).getVisibility());
    }

    @Test
    public void addBeneficiaryChecksItsFields() throws Exception {
        Activity profile = profile();
        Activity form = beneficiary(profile, "Asha Rao", "001122334455", "");
        see(form, "Beneficiary ifsc is required");
        // Every call opens a new form from the same profile, so the retry does not reuse the
        // refused form.
        beneficiary(profile, "Asha Rao", "001122334455", "HDFC0001234");
        success("Beneficiary Asha Rao added");
    }

    @Test
    public void unknownTokenOnAddBeneficiaryLogsOut() throws Exception {
        Activity profile = profile();
        forgetToken();
        // The form is returned, so the logout check runs against the Add Beneficiary activity
        // itself.
        loggedOut(beneficiary(profile, "Asha Rao", "001122334455", "HDFC0001234"));
    }
}

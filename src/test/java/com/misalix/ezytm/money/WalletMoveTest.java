/*
 * Drives the Debit and Credit Wallet activities that a distributor opens from the second member
 * grid. It checks the amounts moved on both wallets, the service's refusals, that a quick close
 * sends no member request, and the logged-out path. openMove and send are the shared steps: open
 * the tile, wait for the member spinner, then type an amount and submit.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Credit Wallet tops up a member, Debit Wallet pulls from one. */
public class WalletMoveTest extends WalletScreens {

    /** Opens the Debit (0) or Credit (1) Wallet tile and waits for the member spinner. */
    private Activity openMove(String mobile, String password, int position) throws Exception {
        // The spinner label joins the member's name and mobile number, and the seed data gives the
        // distributor exactly one member, the retailer.
        open(mobile, password);
        tile(R.id.dis_service_grid2, position);
        Activity move = started();
        Spinner members = move.findViewById(R.id.agent_spinner);
        waitFor(() -> members.getCount() > 0);
        assertEquals("Ravi Retailer9000000003", members.getSelectedItem());
        return move;
    }

    private static void send(Activity move, String amount) {
        type(move.getWindow().getDecorView(), R.id.agent_edit, amount);
        move.findViewById(R.id.subbutton).performClick();
    }

    @Test
    public void creditWalletTopsUpMember() throws Exception {
        // The seed balances are 5000.00 for the distributor and 1000.00 for the retailer, so a
        // credit of 250 leaves 1250.00 and 4750.00.
        send(openMove(DISTRIBUTOR, "dist123", 1), "250");
        success("Credit of Rs 250.00 to Ravi Retailer done");
        assertEquals("1250.00", service.balance(RETAILER));
        assertEquals("4750.00", service.balance(DISTRIBUTOR));
    }

    @Test
    public void debitWalletPullsFromMember() throws Exception {
        // Pulling 400 gives the retailer 1000.00 − 400 = 600.00 and the distributor 5000.00 + 400
        // = 5400.00.
        send(openMove(DISTRIBUTOR, "dist123", 0), "400");
        success("Debit of Rs 400.00 from Ravi Retailer done");
        assertEquals("600.00", service.balance(RETAILER));
        assertEquals("5400.00", service.balance(DISTRIBUTOR));
    }

    @Test
    public void refusedMovesShowTheServiceMessage() throws Exception {
        Activity credit = openMove(DISTRIBUTOR, "dist123", 1);
        // An amount one paisa over a wallet's balance is refused, and neither balance changes.
        send(credit, "5000.01");
        see(credit, "Insufficient balance: Deepa Distributor holds Rs 5000.00");
        send(credit, "");
        see(credit, "Amount must be a positive number");
        Activity debit = openMove(DISTRIBUTOR, "dist123", 0);
        send(debit, "1000.01");
        see(debit, "Insufficient balance: Ravi Retailer holds Rs 1000.00");
        assertEquals("1000.00", service.balance(RETAILER));
        assertEquals("5000.00", service.balance(DISTRIBUTOR));

        // a new distributor has no member to choose
        String master = signIn(MASTER, "master123");
        // A distributor added by the master starts with no members, so submitting gives the
        // choose-a-member message.
        ApiClient.create().addMember_callback(master, "Nita New", "9000000010", "nita@ezytm.example", "nita1").execute();
        open("9000000010", "nita1");
        tile(R.id.dis_service_grid2, 1);
        Activity empty = started();
        send(empty, "10");
        see(empty, "Please choose a member");
    }

    @Test
    public void closedWithinASecondLoadsNoMembers() throws Exception {
        open(DISTRIBUTOR, "dist123");
        for (int position : new int[]{0, 1}) {
            tile(R.id.dis_service_grid2, position);
            Class<? extends Activity> screen = position == 0 ? DebitWallet.class : CreditWallet.class;
            // Builds the activity from the started Intent and closes it at once. After 1000 ms of
            // looper time and a short real wait, the service must have received no members call.
            Activity move = Robolectric.buildActivity(screen, nextStarted(dash)).setup().get();
            move.findViewById(R.id.close).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        Thread.sleep(300);
        assertEquals(0, service.calls("members"));
    }

    @Test
    public void unknownTokenOnWalletMovesLogsOut() throws Exception {
        // Each position checks two cases: the token is already unknown when the screen loads its
        // members, and the service restarts after loading, so the token is unknown only at submit.
        for (int position : new int[]{0, 1}) {
            open(DISTRIBUTOR, "dist123");
            forgetToken();
            tile(R.id.dis_service_grid2, position);
            loggedOut(started());
            Activity move = openMove(DISTRIBUTOR, "dist123", position);
            restartService();
            send(move, "10");
            loggedOut(move);
        }
    }
}

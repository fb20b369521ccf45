/*
 * Tests the distributor's member screens reached from the service grids. addForm opens Add from
 * tile 0, fills the four fields with a fixed password and submits. The tests then check the View
 * list, the credit screen's member spinner and a direct login for the new member. They also check
 * the service's refusal messages, and that an unknown token on either screen logs the user out.
 */
package com.misalix.ezytm.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

/** View lists the user's own members; Add puts a new one under the user. */
public class MemberTest extends WalletScreens {

    /**
     * Returns the form so a caller can check which fields were cleared after the reply.
     */
    private View addForm(String name, String mobile, String email) {
        tile(R.id.dis_service_grid, 0);
        View form = shown(AddMember.class).getView();
        type(form, R.id.member_name, name);
        type(form, R.id.member_mobile, mobile);
        type(form, R.id.member_email, email);
        type(form, R.id.member_password, "sita123");
        form.findViewById(R.id.add_member_button).performClick();
        return form;
    }

    @Test
    public void viewListsDirectMembers() throws Exception {
        open(DISTRIBUTOR, "dist123");
        tile(R.id.dis_service_grid, 1);
        see(dash, "3", "Ravi Retailer", "9000000003", "1000.00", "ravi@ezytm.example");
        // A single child shows the list holds only the user's one direct member.
        assertEquals(1, shown(View_Member.class).memberList.getChildCount());
        assertEquals("View Member", DashBoard.titleText.getText().toString());
    }

    @Test
    public void addedMemberIsListedMovableAndLogsIn() throws Exception {
        open(DISTRIBUTOR, "dist123");
        View form = addForm("Sita Shop", "9000000009", "sita@ezytm.example");
        success("Retailer Sita Shop added");
        // A successful add empties the mobile field.
        assertEquals("", ((android.widget.EditText) form.findViewById(R.id.member_mobile)).getText().toString());

        // Back and an idle main looper leave the Add form, so the View tile opens on a fresh list.
        dash.onBackPressed();
        idle();
        tile(R.id.dis_service_grid, 1);
        // A new member starts with a balance of 0.00.
        see(dash, "Sita Shop", "9000000009", "0.00", "sita@ezytm.example");
        tile(R.id.dis_service_grid2, 1);
        Activity credit = started();
        Spinner members = credit.findViewById(R.id.agent_spinner);
        // Two entries means the first spinner entry plus the one new member.
        waitFor(() -> members.getCount() == 2);
        // The spinner shows the name and mobile joined with no separator.
        assertEquals("Sita Shop9000000009", members.getItemAtPosition(1));
        // A login straight through the API proves the member was stored with the typed password
        // and the Retailer type.
        assertEquals("Retailer", ApiClient.create().logincallback("9000000009", "sita123").execute().body().userType);
    }

    @Test
    public void refusedMembersShowTheServiceMessage() throws Exception {
        open(DISTRIBUTOR, "dist123");
        addForm("Sita Shop", "9000000009", "");
        see(dash, "Member email is required");
        dash.onBackPressed();
        idle();
        addForm("Sita Shop", RETAILER, "sita@ezytm.example");
        // RETAILER is already registered, so the message names its number and the success text
        // must not appear.
        see(dash, "Mobile number 9000000003 is already registered");
        assertFalse(shows(dash.getWindow().getDecorView(), "Retailer Sita Shop added"));
    }

    @Test
    public void unknownTokenOnMemberScreensLogsOut() throws Exception {
        open(DISTRIBUTOR, "dist123");
        // Two routes to an unknown token: the token is dropped before the list, and the service is
        // restarted before the add.
        forgetToken();
        tile(R.id.dis_service_grid, 1);
        loggedOut(dash);
        open(DISTRIBUTOR, "dist123");
        restartService();
        addForm("Sita Shop", "9000000009", "sita@ezytm.example");
        loggedOut(dash);
    }
}

/*
 * Money transfer menu activity with two buttons. One opens the add-beneficiary screen as a
 * separate activity. The other hides the menu, shows the fragment container and toolbar, and
 * places MoneyTransferHistory there on the back stack. Back handling swaps the menu layout back
 * into view.
 */
package com.misalix.ezytm.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MoneyTransferProfile extends AppCompatActivity {

    Button addBeneficiaryButton;
    Button transHistoryButton;
    FrameLayout fragmentContainer;
    LinearLayout transferLayout;
    Toolbar toolbar;
    TextView toolbarTitle;
    FragmentManager fragmentManager;

    @Override
    public void onBackPressed() {
        // When the fragmentManager field is null, back restores the menu views and then lets the
        // default handling finish the activity.
        if (fragmentManager != null)

        {

            if (fragmentManager.getBackStackEntryCount() >= 0) {
                Toast.makeText(getApplicationContext(), "frag", Toast.LENGTH_LONG).show();
                // popBackStackImmediate removes the fragment synchronously, so it is gone before
                // the container is hidden and the menu shown again.
                fragmentManager.popBackStackImmediate();
                fragmentContainer.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                transferLayout.setVisibility(View.VISIBLE);
            }
        } else

        {
            fragmentContainer.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            transferLayout.setVisibility(View.VISIBLE);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_profile);

        addBeneficiaryButton = (Button) findViewById(R.id.add_beneficiary);
        transHistoryButton = (Button) findViewById(R.id.trans_his1);
        fragmentContainer = (FrameLayout) findViewById(R.id.frame_money_transfer);
        transferLayout = (LinearLayout) findViewById(R.id.money_transfer_layout);
        toolbar = (Toolbar) findViewById(R.id.money_tool);
        toolbarTitle = (TextView) findViewById(R.id.text_tool);
        // The screen starts on the menu with the fragment container hidden.
        fragmentContainer.setVisibility(View.GONE);
        transferLayout.setVisibility(View.VISIBLE);


        addBeneficiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MoneyTransferProfile.this, Add_Beneficiary.class);
                startActivity(intent);

            }
        });
        transHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentContainer.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                toolbarTitle.setText("Money Transfer History");
                transferLayout.setVisibility(View.GONE);
                MoneyTransferHistory moneyHistory = new MoneyTransferHistory();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace drops any fragment already in the container; addToBackStack lets a pop
                // restore the empty container. The tag is "f".
                transaction.replace(R.id.frame_money_transfer, moneyHistory, "f").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("");
                transaction.commit();
            }
        });
    }
}

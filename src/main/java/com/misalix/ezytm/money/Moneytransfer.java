/*
 * Money transfer entry fragment. It sets the DashBoard title, plays a swing animation on its
 * layout, and opens MoneyTransferProfile when the submit button is pressed.
 */
package com.misalix.ezytm.money;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class Moneytransfer extends Fragment {

    EditText mobileInput;
    Button submitButton;
    RelativeLayout animLayout;
    Animation swingAnimation;

    public Moneytransfer() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moneytransfer, container, false);
        animLayout = (RelativeLayout) view.findViewById(R.id.anim_layout);
        mobileInput = (EditText) view.findViewById(R.id.enter_mobile);
        submitButton = (Button) view.findViewById(R.id.submit_mobile);
        DashBoard.titleText.setText("Money Transfer");
        DashBoard.titleText.setTextColor(Color.WHITE);

        // animation start
        swingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swing);
        // The animation starts each time the view is created, so returning to this fragment plays
        // it again.
        animLayout.startAnimation(swingAnimation);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras; MoneyTransferProfile starts from its menu layout.
                Intent intent = new Intent(getActivity(), MoneyTransferProfile.class);
                startActivity(intent);
            }
        });
        return view;
    }

}

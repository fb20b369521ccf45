/*
 * Builds the insurance screen: a swinging header layout and a spinner of insurance operators
 * loaded from the server. onCreateView reads the user token from the "data" preferences, starts
 * the animation and requests operators for the "INSURANCE" category through ApiClient. On error
 * "0" the returned OperatorDetail list fills an OperatorSpinnerAdapter, and a listener keeps the
 * chosen item's text in selectedItem. Code "9" opens a non-cancellable dialog whose button clears
 * the preferences and returns to Login. Other codes show the server message in a Snackbar, and a
 * failed call shows a timeout toast.
 */
package com.misalix.ezytm.money;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Insurance extends Fragment {

    Animation animation;
    Spinner spinner;
    Button button;
    ImageView image;
    RelativeLayout animationLayout;
    /**
     * Holds the toString() text of the spinner's current item; it is only set once a code "0"
     * reply has attached the listener.
     */
    String selectedItem;
    /**
     * Replaced by the server's operator list on a code "0" reply.
     */
    ArrayList<OperatorDetail> items = new ArrayList<>();
    String userToken;
    SharedPreferences prefs;

    public Insurance() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_insurance, container, false);

        DashBoard.titleText.setText("Insurance");
        DashBoard.titleText.setTextColor(Color.WHITE);

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userToken = prefs.getString("user_token", null);

        spinner = (Spinner) view.findViewById(R.id.prepaid_spinner);
        button = (Button) view.findViewById(R.id.prepaid_button);
        image = (ImageView) view.findViewById(R.id.prepaid_img);

        animationLayout = (RelativeLayout) view.findViewById(R.id.anim_layout);

        // Loaded with the application context and started on the header layout each time the view
        // is created.
        animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swing);
        animationLayout.startAnimation(animation);

        // The dialog blocks outside touches until either callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The token and the "INSURANCE" category are sent together; the call is asynchronous, so
        // the view is returned before any reply arrives.
        Call<OperatorResponse> call = ApiClient.create().insurance_spinner_callback(userToken, "INSURANCE");
        call.enqueue(new Callback<OperatorResponse>() {
            @Override
            public void onResponse(Call<OperatorResponse> call, Response<OperatorResponse> response) {
                progress.dismiss();
                // A reply that arrives after the fragment has lost its activity is dropped, since
                // the dialog and adapter below need that context.
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    OperatorResponse r = response.body();

                    // Code "9" is handled as an authentication failure; the dialog cannot be
                    // dismissed, leaving log out as the only way on.
                    if (r.error.equals("9")) {
                        final Dialog d = new Dialog(getActivity());
                        d.setContentView(R.layout.auth_error);
                        d.setCanceledOnTouchOutside(false);
                        d.setCancelable(false);
                        TextView message = (TextView) d.findViewById(R.id.error);
                        Button logOut = (Button) d.findViewById(R.id.error_button);
                        message.setText(response.body().message.toString());
                        logOut.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing every key in "data" removes the token; Login then opens
                                // and the host activity finishes so Back does not return here.
                                prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor keys = prefs.edit();
                                keys.clear();
                                keys.apply();
                                keys.commit();
                                Intent i = new Intent(getActivity(), Login.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                        });
                        d.show();
                        // Setting the size after show() makes the dialog fill the screen width and
                        // wrap its height.
                        d.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (r.error.equals("0")) {
                            items = r.operators;

                            if (items != null) {

                                // The adapter takes several list arguments; this screen passes the
                                // OperatorDetail list in the last position and null in all the
                                // others.
                                OperatorSpinnerAdapter operatorSpinnerAdapter = new OperatorSpinnerAdapter(
                                        getActivity().getApplicationContext(), null, null,
                                        null, null, null,
                                        null, items);
                                spinner.setAdapter(operatorSpinnerAdapter);
                            }

                            // Attached on each code "0" reply, so selectedItem follows the spinner
                            // from then on.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Stores the item's toString() text rather than its position
                                    // or the item object.
                                    selectedItem = spinner.getSelectedItem().toString();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                        } else {
                            // Any code other than "0" or "9" shows the server's message over the
                            // header layout.
                            Snackbar.make(animationLayout, r.message, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<OperatorResponse> call, Throwable t) {
                progress.dismiss();
                if (getActivity() == null) return;
                // The toast needs an attached activity, which the check just above ensures.
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }
}

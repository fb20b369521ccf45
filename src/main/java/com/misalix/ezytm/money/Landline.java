/*
 * Builds the landline screen: a swinging header layout and a spinner of landline operators fetched
 * from the server. onCreateView reads the user token from the "data" preferences, starts the
 * animation and asks ApiClient for "LANDLINE" operators. On error "0" the returned OperatorEntry
 * list is handed to an OperatorSpinnerAdapter, and a selection listener keeps the chosen item's
 * text in selectedItem. Code "9" opens a blocking dialog whose button clears the preferences and
 * goes back to Login. Any other code shows the server's message in a Snackbar.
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

public class Landline extends Fragment {

    Animation animation;
    Spinner spinner;
    Button button;
    ImageView image;
    RelativeLayout animationLayout;
    /**
     * Set to the toString() text of the spinner's chosen item, and only after a code "0" reply has
     * attached the listener.
     */
    String selectedItem;
    /**
     * Holds OperatorEntry values, a different element type from the insurance screen's
     * OperatorDetail list, and is replaced by the server's list on code "0".
     */
    ArrayList<OperatorEntry> items = new ArrayList<>();
    String userToken;
    SharedPreferences prefs;

    public Landline() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_landline, container, false);

        DashBoard.titleText.setText("Landline");
        DashBoard.titleText.setTextColor(Color.WHITE);

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Read once per view creation; it is null when no "user_token" entry is stored, and is
        // sent as is.
        userToken = prefs.getString("user_token", null);

        spinner = (Spinner) view.findViewById(R.id.prepaid_spinner);
        button = (Button) view.findViewById(R.id.prepaid_button);
        image = (ImageView) view.findViewById(R.id.prepaid_img);
        animationLayout = (RelativeLayout) view.findViewById(R.id.anim_layout);

        // Uses the application context; the swing animation starts on the header layout every time
        // the view is built.
        animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swing);
        animationLayout.startAnimation(animation);

        // A blocking progress dialog stays up until a callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The "LANDLINE" category is sent with the token. The reply type is LandlineOperatorResponse,
        // unlike the insurance screen.
        Call<LandlineOperatorResponse> call = ApiClient.create().landline_spinner_callback(userToken, "LANDLINE");
        call.enqueue(new Callback<LandlineOperatorResponse>() {
            @Override
            public void onResponse(Call<LandlineOperatorResponse> call, Response<LandlineOperatorResponse> response) {
                progress.dismiss();
                // A late reply after the fragment has lost its activity is ignored, because the
                // dialog and adapter need that context.
                if (getActivity() == null) return;
                // A non-2xx reply shows nothing beyond the dismissed progress dialog.
                if (response.isSuccessful()) {
                    LandlineOperatorResponse r = response.body();

                    // Code "9" is an authentication failure; with cancel and outside touch
                    // disabled, the log out button is the only way out.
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
                                // Clearing all of "data" removes the stored token, then Login is
                                // started and the host activity finishes so Back cannot return
                                // here.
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
                        // The layout is applied after show(), giving the dialog full screen width
                        // and a wrapped height.
                        d.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (r.error.equals("0")) {
                            items = r.operators;

                            if (items != null) {

                                // Here the OperatorEntry list goes in the second-to-last argument
                                // and the last one is null, the reverse of the insurance screen.
                                OperatorSpinnerAdapter operatorSpinnerAdapter = new OperatorSpinnerAdapter(
                                        getActivity().getApplicationContext(), null, null,
                                        null, null, null,
                                        items, null);
                                spinner.setAdapter(operatorSpinnerAdapter);
                            }

                            // Attached on each code "0" reply, so selectedItem tracks the spinner
                            // from then on.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Keeps the item's toString() text rather than its position or
                                    // the item itself.
                                    selectedItem = spinner.getSelectedItem().toString();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                        } else {
                            // Codes other than "0" and "9" show the server's message over the
                            // header layout.
                            Snackbar.make(animationLayout, r.message, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LandlineOperatorResponse> call, Throwable t) {
                // Failure only dismisses the progress dialog and shows a generic timeout toast.
                progress.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }
}

/*
 * Loads the list of electricity operators for the signed-in user and shows them in a spinner, with
 * a swing animation on the header layout. The request runs straight from onCreateView, sending the
 * stored token and the fixed category "ELECTRICITY" while a progress dialog covers the screen. On
 * "9" the reply opens a blocking dialog that clears stored data and goes to Login. On "0" it fills
 * the spinner and keeps the picked entry in selectedProvider, and other codes show the server
 * message.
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
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Electricity extends Fragment {
    Spinner prepaidSpinner;
    Button prepaidButton;
    ImageView prepaidImage;
    /**
     * String form of the spinner's selected item, updated on each selection. It holds whatever
     * toString gives for the adapter's item.
     */
    String selectedProvider;
    SharedPreferences prefs;
    String token;
    /**
     * Replaced by the operator list from the reply. A null list from the server leaves the spinner
     * without an adapter.
     */
    ArrayList<OperatorBasic> providers = new ArrayList<>();
    RelativeLayout animLayout;
    Animation swingAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electricity, container, false);
        DashBoard.titleText.setText("Electricity");
        DashBoard.titleText.setTextColor(Color.WHITE);
        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        token = prefs.getString("user_token", null);
        prepaidSpinner = (Spinner) view.findViewById(R.id.prepaid_spinner);
        prepaidButton = (Button) view.findViewById(R.id.prepaid_button);
        prepaidImage = (ImageView) view.findViewById(R.id.prepaid_img);
        animLayout = (RelativeLayout) view.findViewById(R.id.anim_layout);
        swingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swing);
        // The swing animation starts once, here, when the view is built.
        animLayout.startAnimation(swingAnimation);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The category name is sent as a fixed string alongside the token to select electricity
        // operators.
        ApiClient.create().electric_spinner_callback(token,"ELECTRICITY").enqueue(new Callback<OperatorListResponse>() {
            @Override
            public void onResponse(Call<OperatorListResponse> call, Response<OperatorListResponse> response) {
                progressDialog.dismiss();
                // If the fragment has been detached, the reply is dropped after the progress
                // dialog closes.
                if (getActivity() == null) return;
                // Any non-successful HTTP status is ignored beyond closing the progress dialog.
                if (response.isSuccessful()) {
                    OperatorListResponse operatorResponse = response.body();
                    if (operatorResponse.error.equals("9")) {
                        final Dialog auth_error_dialog = new Dialog(getActivity());
                        auth_error_dialog.setContentView(R.layout.auth_error);
                        auth_error_dialog.setCanceledOnTouchOutside(false);
                        auth_error_dialog.setCancelable(false);
                        final TextView errorText = (TextView) auth_error_dialog.findViewById(R.id.error);
                        Button quit = (Button) auth_error_dialog.findViewById(R.id.error_button);
                        String connect = response.body().message.toString();
                        errorText.setText(connect);
                        quit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();
                                Intent i = new Intent(getActivity(), Login.class);
                                startActivity(i);
                                // The dialog is dismissed explicitly before the host activity
                                // finishes.
                                auth_error_dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                        auth_error_dialog.show();
                        auth_error_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    } else if (operatorResponse.error.equals("0")) {
                        providers = operatorResponse.operators;
                        if (providers != null) {
                            // The operators go in the sixth constructor argument; every other slot
                            // is passed null.
                            OperatorSpinnerAdapter electAdapter = new OperatorSpinnerAdapter(getActivity().getApplicationContext(), null, null, null, null, providers, null, null);
                            prepaidSpinner.setAdapter(electAdapter);
                        }
                        // The listener is set even when providers is null. With no adapter, no
                        // selection is reported and selectedProvider stays null.
                        prepaidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Reads the item from the spinner itself rather than from
                                // providers by position.
                                selectedProvider = prepaidSpinner.getSelectedItem().toString();

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    } else {
                        // Other codes show the server text anchored to the animated layout.
                        Snackbar.make(animLayout, operatorResponse.message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<OperatorListResponse> call, Throwable t) {
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }
}

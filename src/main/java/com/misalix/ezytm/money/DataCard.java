/*
 * Runs the data card recharge form shown inside DashBoard. When the view is created it sets the
 * shared toolbar title, reads the saved token, starts a swing animation and requests the
 * "DATACARD" operator list to fill the spinner, whose selection stores the operator code in
 * selectedOperator. The button reads the number and amount, rejects an empty amount, clears both
 * inputs and sends the recharge with the selected operator. For both requests error "9" opens a
 * dialog that cannot be dismissed and leads to Login, "0" succeeds, and any other code shows the
 * server message. A progress dialog covers each request, and the callbacks return early once the
 * fragment has no activity.
 */
package com.misalix.ezytm.money;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class DataCard extends Fragment {

    EditText cardNumber, cardAmount;

    Animation swingAnimation;

    RelativeLayout animLayout;

    FrameLayout cardFrame;

    Button prepaidButton;

    ImageView prepaidImage;

    String userToken, selectedOperator, numberText, amountText;

    SharedPreferences preferences;

    Spinner prepaidSpinner;

    ArrayList<OperatorItem> operatorList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_data_card, container, false);

        // Relies on DashBoard having assigned its static titleText, so this fragment must be
        // hosted after DashBoard's onCreate.
        DashBoard.titleText.setText("Data Card Recharge");
        DashBoard.titleText.setTextColor(Color.WHITE);

        preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

        userToken = preferences.getString("user_token", null);

        prepaidSpinner = (Spinner) rootView.findViewById(R.id.prepaid_spinner);


        prepaidButton = (Button) rootView.findViewById(R.id.prepaid_button);

        prepaidImage = (ImageView) rootView.findViewById(R.id.prepaid_img);

        cardNumber = (EditText) rootView.findViewById(R.id.datacard_number);

        cardAmount = (EditText) rootView.findViewById(R.id.datacard_amount);

        cardFrame = (FrameLayout) rootView.findViewById(R.id.datacard_frame);


        animLayout = (RelativeLayout) rootView.findViewById(R.id.anim_layout);

        swingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.swing);

        // The animation starts once each time the view is created.
        animLayout.startAnimation(swingAnimation);



        prepaidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed inputs are stored in fields before the text boxes are cleared below,
                // because the request is built from these stored strings.
                numberText = cardNumber.getText().toString().trim();

                amountText = cardAmount.getText().toString().trim();

                // Only the amount is checked. Input of only spaces trims to "" and is rejected; an
                // empty number is sent as it is.
                if (amountText.length() <= 0) {

                    Snackbar.make(cardFrame, "Please enter valid recharge amount", Snackbar.LENGTH_LONG).show();
                } else {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();


                    cardNumber.getText().clear();
                    cardAmount.getText().clear();

                    // selectedOperator stays null until the spinner has reported a selection.
                    Call<RechargeResponse> prepaidcall = ApiClient.create().prepaid_recharge_callback(userToken, selectedOperator,
                            amountText, numberText, "19");
                    prepaidcall.enqueue(new Callback<RechargeResponse>() {
                        @Override
                        public void onResponse(Call<RechargeResponse> call, Response<RechargeResponse> response) {
                            progressDialog.dismiss();
                            // The progress dialog is dismissed first so it closes even when the
                            // fragment has been detached. The early return then avoids using a
                            // null activity.
                            if (getActivity() == null) return;
                            // When the HTTP status is not a success, only the progress dialog is
                            // closed and nothing else is shown.
                            if (response.isSuccessful()) {
                                final RechargeResponse saveResponse = response.body();
                                if (saveResponse.error.equals("9")) {
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.setContentView(R.layout.auth_error);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);

                                    final TextView errorTitle = (TextView) dialog.findViewById(R.id.error);
                                    final Button errorButton = (Button) dialog.findViewById(R.id.error_button);

                                    errorTitle.setText(response.body().message.toString());

                                    errorButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.clear();
                                            editor.apply();
                                            editor.commit();

                                            Intent intent = new Intent(getActivity(), Login.class);
                                            startActivity(intent);
                                            // The dialog is dismissed before the activity finishes
                                            // so that its window is closed first.
                                            dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    });
                                    dialog.show();

                                    Window window = dialog.getWindow();
                                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                } else {
                                    if (saveResponse.error.equals("0")) {

                                        // The themed wrapper gives the dialog its slide style, and
                                        // the transparent background lets the layout's own drawing
                                        // show at the edges.
                                        final Dialog dialog = new Dialog(new ContextThemeWrapper(getActivity(), R.style.DialogSlideAnim));
                                        dialog.setContentView(R.layout.recharge_dialoge);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                        dialog.getWindow().setGravity(Gravity.CENTER);
                                        dialog.setCanceledOnTouchOutside(false);

                                        final TextView dialogResponse = (TextView) dialog.findViewById(R.id.response);
                                        final Button anotherRecharge = (Button) dialog.findViewById(R.id.another_Recharge);
                                        final Button processed = (Button) dialog.findViewById(R.id.processed);

                                        dialogResponse.setText(saveResponse.message);

                                        anotherRecharge.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Only closes the dialog. The inputs were already
                                                // cleared, so the form is ready for another entry.
                                                dialog.dismiss();
                                            }
                                        });

                                        processed.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Starts a new DashBoard. The dialog is not
                                                // dismissed and the current activity is not
                                                // finished.
                                                Intent intent = new Intent(getActivity(), DashBoard.class);
                                                startActivity(intent);
                                            }
                                        });

                                        dialog.show();

                                        Window window = dialog.getWindow();
                                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    } else {
                                        Snackbar.make(cardFrame, saveResponse.message, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<RechargeResponse> call, Throwable t) {
                            progressDialog.dismiss();
                            if (getActivity() == null) return;
                            // Any failure shows this same text.
                            Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });



        // The operator list is requested each time the view is created. The progress dialog is
        // dismissed when the call ends.
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        Call<BaseOperator> responseCall = ApiClient.create().datacardspinner_callback(userToken, "DATACARD");
        responseCall.enqueue(new Callback<BaseOperator>() {
            @Override
            public void onResponse(Call<BaseOperator> call, Response<BaseOperator> response) {

                mProgressDialog.dismiss();
                if (getActivity() == null) return;
                if (response.isSuccessful()) {
                    final BaseOperator baseOperator = response.body();

                    if (baseOperator.error.equals("9")) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.auth_error);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);

                        final TextView errorTitle = (TextView) dialog.findViewById(R.id.error);
                        final Button errorButton = (Button) dialog.findViewById(R.id.error_button);

                        errorTitle.setText(response.body().message.toString());

                        errorButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();

                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        dialog.show();

                        Window window = dialog.getWindow();
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (baseOperator.error.equals("0")) {
                            // Replaces the list with the server's list. If it is null, no adapter
                            // is set, but the selection listener below is still attached.
                            operatorList = baseOperator.operators;

                            if (operatorList != null) {
                                // Only the operator list argument is supplied; the other list
                                // arguments are null.
                                OperatorSpinnerAdapter adapter = new OperatorSpinnerAdapter(getActivity().getApplicationContext(),
                                        null, null, operatorList, null,
                                        null, null, null);
                                prepaidSpinner.setAdapter(adapter);
                                // A Spinner reports its initial selection through onItemSelected
                                // after layout, so selectedOperator gets the first operator's code
                                // even if the user never opens the spinner.
                                prepaidSpinner.setSelection(0);
                            }
                            prepaidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // position indexes operatorList, the same list that was handed
                                    // to the adapter, so each row maps to its operator code.
                                    selectedOperator = operatorList.get(position).opCode;
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        } else {
                            // Shows the server's message for any code other than "0" or "9".
                            Snackbar.make(cardFrame, baseOperator.message, Snackbar.LENGTH_LONG).show();
                        }
                    }


                }
            }

            @Override
            public void onFailure(Call<BaseOperator> call, Throwable t) {
                // The progress dialog is closed before the detached check so that it never stays
                // on screen.
                mProgressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });

        return rootView;
    }
}

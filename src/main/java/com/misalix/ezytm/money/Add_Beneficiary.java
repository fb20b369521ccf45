/*
 * Lets the signed-in user record a transfer beneficiary by posting a name, account number and IFSC
 * with the stored session token to the addbeneficiary call. Each tap on submit builds its own
 * spinner and request, and the reply's error code chooses what follows. "9" shows a dialog that
 * cannot be dismissed, and its button clears the "data" preferences, opens Login and closes this
 * activity. "0" empties the three fields and shows a success alert, and other codes show the
 * service message in a Snackbar.
 */
package com.misalix.ezytm.money;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form that records a money transfer beneficiary for the signed-in user.
 */
public class Add_Beneficiary extends AppCompatActivity {
    EditText nameEdit, accountEdit, ifscEdit;
    Button submitButton;
    LinearLayout beneficiaryLayout;
    SharedPreferences prefs;
    /**
     * Taken from preferences once in onCreate; null when no "user_token" is stored, and not
     * refreshed while this activity lives.
     */
    String userToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beneficiary);
        prefs = getSharedPreferences("data", MODE_PRIVATE);
        userToken = prefs.getString("user_token", null);
        nameEdit = (EditText) findViewById(R.id.beneficiary_name);
        accountEdit = (EditText) findViewById(R.id.account_number);
        ifscEdit = (EditText) findViewById(R.id.ifsc);
        submitButton = (Button) findViewById(R.id.submit_beneficiary);
        beneficiaryLayout = (LinearLayout) findViewById(R.id.beneficiary_layout);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new spinner per tap; the callbacks below hide the one that this tap created.
                final ProgressDialog progressDialog = new ProgressDialog(Add_Beneficiary.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // All three inputs are trimmed, so an account number typed with stray spaces is
                // sent without them.
                ApiClient.create().add_beneficiary_callback(userToken, nameEdit.getText().toString().trim(),
                        accountEdit.getText().toString().trim(), ifscEdit.getText().toString().trim())
                        .enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                        // Hidden before the code is checked, so every reply that reaches here,
                        // including a non-2xx one, ends the wait.
                        progressDialog.hide();
                        if (response.isSuccessful()) {
                            StatusResponse result = response.body();
                            // Only "9" leads to the logout path; the dialog blocks back and
                            // outside touches until its button is pressed.
                            if (result.error.equals("9")) {
                                final Dialog dialog = new Dialog(Add_Beneficiary.this);
                                dialog.setContentView(R.layout.auth_error);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                TextView error = (TextView) dialog.findViewById(R.id.error);
                                Button ok = (Button) dialog.findViewById(R.id.error_button);
                                error.setText(result.message);
                                ok.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Clearing the whole "data" file removes the token
                                        // together with everything else stored there.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.apply();
                                        startActivity(new Intent(Add_Beneficiary.this, Login.class));
                                        // Finishing this activity after starting Login keeps back
                                        // from returning to a form with no session.
                                        finish();
                                    }
                                });
                                dialog.show();
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            } else if (result.error.equals("0")) {
                                // Fields are cleared only on "0", so after a refusal the user can
                                // correct the input and submit again.
                                nameEdit.getText().clear();
                                accountEdit.getText().clear();
                                ifscEdit.getText().clear();
                                AlertDialog alertDialog = new AlertDialog.Builder(Add_Beneficiary.this).create();
                                alertDialog.setTitle("Message !");
                                alertDialog.setMessage(result.message);
                                alertDialog.setIcon(R.drawable.success);
                                alertDialog.getWindow().getAttributes().windowAnimations = R.style.successDialog;
                                alertDialog.show();
                            } else {
                                // The service's message is shown as given; no text is built
                                // locally for refusals.
                                Snackbar.make(beneficiaryLayout, result.message, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        // Any failure to get a reply, whatever its cause, shows the same fixed
                        // text.
                        progressDialog.hide();
                        Toast.makeText(Add_Beneficiary.this, "Connection Time OUT!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}

/*
 * Requests a password reset for the typed phone number and, on success, shows the server message
 * and returns to Login. The submit button sends the raw phone text without a token. Only error "0"
 * counts as success; every other code, including "9", just shows the server message in a Snackbar.
 * The back arrow behaves like the system back key.
 */
package com.misalix.ezytm.money;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Forgot extends AppCompatActivity {
    ImageView backArrow, smsImage;
    EditText phoneEdit;
    Button submitButton;
    RelativeLayout forgotLayout;
    /**
     * Set from the phone field on each submit and sent without trimming or format checks.
     */
    String phone;
    Animation swingAnimation;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        smsImage = (ImageView) findViewById(R.id.sms);
        phoneEdit = (EditText) findViewById(R.id.phone_Edit);
        submitButton = (Button) findViewById(R.id.submitbutton);
        forgotLayout = (RelativeLayout)findViewById(R.id.for_relative);
        swingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.swing);
        smsImage.startAnimation(swingAnimation);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is still sent, as an empty string.
                phone = phoneEdit.getText().toString();
                final ProgressDialog progressDialog = new ProgressDialog(Forgot.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                // An outside tap cannot close the dialog, but the back key can still cancel it
                // while the request runs.
                progressDialog.show();
                ApiClient.create().forgot_callback(phone).enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, final Response<StatusResponse> response) {
                        progressDialog.dismiss();
                        // The phone field is cleared on any server reply but kept if the request
                        // fails, so the user can retry.
                        phoneEdit.getText().clear();
                        // A non-successful HTTP status closes the progress dialog and shows
                        // nothing else.
                        if (response.isSuccessful()) {
                            final StatusResponse statusResponse = response.body();
                            if (statusResponse.error.equals("0")) {
                                final AlertDialog alertDialog = new AlertDialog.Builder(Forgot.this).create();
                                alertDialog.setTitle("Message !");
                                alertDialog.setMessage(statusResponse.message);
                                alertDialog.setIcon(R.drawable.success);
                                // The success dialog has no buttons and cannot be cancelled, so
                                // only the timer below closes it.
                                alertDialog.setCancelable(false);
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.getWindow().getAttributes().windowAnimations = R.style.successDialog;
                                alertDialog.show();
                                // After 1.8 s this closes the success dialog, opens Login and finishes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(Forgot.this, Login.class);
                                        startActivity(i);
                                        alertDialog.dismiss();
                                        finish();
                                    }
                                }, 1800);
                            } else {
                                // Any code but "0" lands here, showing the server message on the
                                // form's layout.
                                Snackbar.make(forgotLayout, statusResponse.message, Snackbar.LENGTH_LONG).show();

                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(Forgot.this, "Connection Time OUT!", Toast.LENGTH_LONG).show();

                    }
                });
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}

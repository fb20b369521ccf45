/*
 * Shows the signed-in user's profile and lets them change their password. On creation it reads the
 * stored token from the "data" preferences, fills the views from values held statically on
 * DashBoard, and then asks the server for fresh data through loadProfile. Pulling to refresh
 * repeats that request. The submit button sends the token and new password to the server. An error
 * code of "9" opens a blocking dialog whose button wipes the stored preferences and goes to Login,
 * "0" shows a success dialog and does the same after two seconds, and any other code shows the
 * server message in a Snackbar.
 */
package com.misalix.ezytm.money;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyAccount extends Fragment{
    /**
     * Filled first from DashBoard's static values in onCreateView, then overwritten by each
     * successful profile response.
     */
    TextView nameView, emailView, numberView, balanceView, userTypeView;
    EditText  passwordField;
    SwipeRefreshLayout refreshLayout;
    FrameLayout profileFrame;
    /**
     * userToken is read once per view creation; newPassword is taken again on every submit click.
     */
    String userToken, newPassword;
    Button submitButton;
    /**
     * Reassigned to the same "data" file when the auth-error button is pressed, so later code sees
     * the same preferences either way.
     */
    SharedPreferences prefs;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_my_account, container, false);

        // getString returns null when no "user_token" was stored, and that null is passed
        // unchanged to both server calls.
        prefs = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        userToken = prefs.getString("user_token",null);
        profileFrame=v.findViewById(R.id.profile_frame);
        nameView=v.findViewById(R.id.pro_name);
        userTypeView=v.findViewById(R.id.pro_usertype);
        numberView=v.findViewById(R.id.pro_number);
        emailView=v.findViewById(R.id.pro_email);
        balanceView=v.findViewById(R.id.pro_balance);
        passwordField=v.findViewById(R.id.pro_changepass);
        submitButton=v.findViewById(R.id.pro_pass_submit);

        refreshLayout=v.findViewById(R.id.refresh);

        // Refresh goes through loadProfile, whose two callbacks both call setRefreshing(false) to
        // stop the indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProfile();

            }
        });
        // Shows the cached DashBoard values at once so the screen is not blank while loadProfile
        // waits for the server.
        nameView.setText(DashBoard.userName);
        userTypeView.setText(DashBoard.userType);
        numberView.setText(DashBoard.userNumber);
        emailView.setText(DashBoard.userEmail);
        balanceView.setText(DashBoard.userBalance);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time with no length or emptiness check, so an empty field is sent
                // as an empty string.
                newPassword=passwordField.getText().toString();

                // Touching outside cannot close it, so the user waits until one of the two
                // callbacks dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(MyAccount.this.getActivity());
                progressDialog.setMessage("Please wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // enqueue runs the request off the main thread, and Retrofit on Android posts the
                // callbacks back to the main thread, so they can touch views directly.
                ApiClient.create().changePassword_callback(userToken,newPassword)
                        .enqueue(new Callback<StatusResponse>() {
                            @Override
                            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                // Dismissed first so it never sits on top of the result dialogs;
                                // the password field is cleared whatever the outcome.
                                progressDialog.dismiss();
                                passwordField.getText().clear();
                                // A non-2xx reply shows nothing beyond closing the progress
                                // dialog.
                                if (response.isSuccessful()) {

                                    StatusResponse result = response.body();

                                    // Code "9" opens a dialog that neither Back nor an outside
                                    // touch can close, leaving the button as the only way out.
                                    if (result.error.equals("9")) {

                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.setContentView(R.layout.auth_error);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setCancelable(false);

                                        TextView textView;
                                        Button doneButton;

                                        textView = (TextView) dialog.findViewById(R.id.error);
                                        doneButton = (Button) dialog.findViewById(R.id.error_button);

                                        textView.setText(response.body().message.toString());

                                        doneButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {  prefs = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);

                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.clear();
                                                editor.apply();
                                                editor.commit();
                                                Intent intent = new Intent(getActivity(),Login.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                            }
                                        });
                                        dialog.show();

                                        // The layout is set after show() so the dialog spans the
                                        // full screen width and is only as tall as its content.
                                        Window window = dialog.getWindow();
                                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                                    }

                                    else if (result.error.equals("0")){

                                        // Code "0" means success; this dialog cannot be cancelled,
                                        // so only the delayed runnable below closes it.
                                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                                        alertDialog.setTitle("Message !");
                                        alertDialog.setMessage(result.message);
                                        alertDialog.setIcon(R.drawable.success);
                                        alertDialog.setCancelable(false);
                                        alertDialog.setCanceledOnTouchOutside(false);

                                        // The success animation style is set on the window
                                        // attributes before show() so it applies when the dialog
                                        // appears.
                                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.successDialog;
                                        alertDialog.show();

                                        // After the password change, log out and return to the login screen
                                        final Handler handler  = new Handler();
                                        final Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {

                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.clear();
                                                editor.apply();
                                                editor.commit();
                                                // A screen left in the meantime has no activity to leave.
                                                if (getActivity() == null) return;
                                                alertDialog.dismiss();
                                                Intent intent = new Intent(MyAccount.this.getActivity(),Login.class);
                                                startActivity(intent);
                                                MyAccount.this.getActivity().finish();

                                            }
                                        };

                                        // Example: the message stays on screen for 2000 ms, then
                                        // the runnable clears the preferences and opens Login.
                                        handler.postDelayed(runnable, 2000);

                                    }

                                    else {
                                        // Any other code shows the server's text; the field has
                                        // already been cleared, so the user has to type the
                                        // password again.
                                        Snackbar.make(profileFrame,result.message, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<StatusResponse> call, Throwable t) {
                                progressDialog.dismiss();
                                // Network errors and failures to parse the response both reach
                                // this point and get the same fixed text.
                                Toast.makeText(getActivity(),"Connection Time OUT!",Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        loadProfile();
        return v;
    }
    /**
     * Each call creates and shows a new progress dialog, and both callbacks dismiss it. Only a
     * response with a body is acted on.
     */
    private void loadProfile() {
        // Unlike the password dialog, this one does not block outside touches.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        ApiClient.create().profileCallback(userToken)
                .enqueue(new Callback<ProfileResponse>() {
                    @Override
                    public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                        progressDialog.dismiss();
                        // Reached on the first load as well; calling it when no refresh is running
                        // does no harm.
                        refreshLayout.setRefreshing(false);
                        // Retrofit's body() is null for non-2xx replies, so those are skipped here
                        // apart from hiding the two indicators.
                        if (response!=null && response.body()!=null) {

                            String status=response.body().error;

                            // Code "0" replaces all five views with the server values, overwriting
                            // the DashBoard copies shown at creation.
                            if (status.equals("0")) {

                                nameView.setText(response.body().userName.toString());
                                userTypeView.setText(response.body().userType.toString());
                                numberView.setText(response.body().mobileNumber.toString());
                                emailView.setText(response.body().email.toString());
                                balanceView.setText(response.body().walletBalance.toString());
                            }

                            else if (status.equals("9")){

                                // Code "9" shows the message twice: once in this Snackbar and once
                                // in the blocking dialog below.
                                Snackbar.make(profileFrame,response.body().message, Snackbar.LENGTH_LONG).show();

                                final Dialog dialog = new Dialog(getActivity());
                                dialog.setContentView(R.layout.auth_error);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);

                                TextView textView;
                                Button doneButton;

                                textView = (TextView) dialog.findViewById(R.id.error);
                                doneButton = (Button) dialog.findViewById(R.id.error_button);

                                textView.setText(response.body().message.toString());

                                doneButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Same logout path as the password flow: wipe "data", open
                                        // Login, finish the current activity.
                                        prefs = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);

                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.apply();
                                        editor.commit();
                                        Intent intent = new Intent(getActivity(),Login.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                });
                                dialog.show();

                                Window window = dialog.getWindow();

                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            }

                            else{
                                // Any other code only shows the server message; the views keep
                                // whatever they showed before.
                                Snackbar.make(profileFrame,response.body().message, Snackbar.LENGTH_LONG).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ProfileResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        refreshLayout.setRefreshing(false);
                        // The refresh indicator is stopped above so a failed pull does not leave
                        // it spinning.
                        Snackbar.make(profileFrame,"Connection Time OUT!", Snackbar.LENGTH_LONG).show();

                    }
                });
    }
}

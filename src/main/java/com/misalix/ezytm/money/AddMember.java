/*
 * Collects a name, mobile, email and password for a new member and posts them with the stored
 * session token through ApiClient's addmember call. onCreateView wires the fields and sets the
 * shared DashBoard title, and it must run before a click can reach addMember, which reads
 * userToken and the fields. The reply's error code picks one of three outcomes. "9" shows a
 * blocking dialog whose button wipes the "data" preferences and returns to Login. "0" clears the
 * form and shows a success alert, and any other code shows the service's message in a Snackbar.
 */
package com.misalix.ezytm.money;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form that adds a member under the signed-in distributor or master.
 */
public class AddMember extends Fragment {
    EditText nameField, mobileField, emailField, passwordField;
    Button addButton;
    FrameLayout memberFrame;
    SharedPreferences preferences;
    /**
     * Read once from the "data" preferences when the view is created, so it is null if no
     * "user_token" was stored, and a token saved later is not seen until the view is built again.
     */
    String userToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_member, container, false);
        // DashBoard.titleText is static and shared by the screens, so this replaces whatever title
        // the previous screen set.
        DashBoard.titleText.setText("Add Member");
        DashBoard.titleText.setTextColor(Color.WHITE);
        preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userToken = preferences.getString("user_token", null);
        memberFrame = (FrameLayout) view.findViewById(R.id.add_member_frame);
        nameField = (EditText) view.findViewById(R.id.member_name);
        mobileField = (EditText) view.findViewById(R.id.member_mobile);
        emailField = (EditText) view.findViewById(R.id.member_email);
        passwordField = (EditText) view.findViewById(R.id.member_password);
        addButton = (Button) view.findViewById(R.id.add_member_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMember();
            }
        });
        return view;
    }

    /**
     * Shows a modal spinner, then enqueues the request; Retrofit delivers the callbacks on the
     * Android main thread, so they can touch the views directly.
     */
    private void addMember() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Name, mobile and email are trimmed but the password goes as typed, so leading or
        // trailing spaces stay part of it.
        ApiClient.create().addMember_callback(userToken, nameField.getText().toString().trim(),
                mobileField.getText().toString().trim(), emailField.getText().toString().trim(),
                passwordField.getText().toString()).enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Hidden first on every reply, so the spinner never outlives the request whatever
                // code comes back.
                dialog.hide();
                // A non-2xx HTTP reply only hides the spinner; no message is shown for it.
                if (response.isSuccessful()) {
                    StatusResponse result = response.body();
                    // The "9" dialog cannot be closed by back or by an outside touch, so its
                    // button, which logs out, is the only way out.
                    if (result.error.equals("9")) {
                        final Dialog authDialog = new Dialog(getActivity());
                        authDialog.setContentView(R.layout.auth_error);
                        authDialog.setCanceledOnTouchOutside(false);
                        authDialog.setCancelable(false);
                        TextView error = (TextView) authDialog.findViewById(R.id.error);
                        Button ok = (Button) authDialog.findViewById(R.id.error_button);
                        error.setText(result.message);
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing all of "data" drops the token and every other stored
                                // value, so Login starts empty; finishing the host activity keeps
                                // back from returning to it.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.apply();
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        authDialog.show();
                        authDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    } else if (result.error.equals("0")) {
                        // The form is emptied on success, so a second tap would send empty fields
                        // rather than the same member again.
                        nameField.getText().clear();
                        mobileField.getText().clear();
                        emailField.getText().clear();
                        passwordField.getText().clear();
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Message !");
                        alertDialog.setMessage(result.message);
                        alertDialog.setIcon(R.drawable.success);
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.successDialog;
                        alertDialog.show();
                    } else {
                        // Any code other than "9" or "0" shows the service's own message, anchored
                        // to the form's frame.
                        Snackbar.make(memberFrame, result.message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                // Every transport failure lands here, not only timeouts, and each shows the same
                // fixed text.
                dialog.hide();
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });
    }
}

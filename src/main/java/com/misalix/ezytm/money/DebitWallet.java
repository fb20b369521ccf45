/*
 * Lets the signed-in user pick an agent from a server-supplied list and submit an amount to be
 * debited against that agent. One second after creation, a delayed task fetches the member list
 * with the stored token, fills the spinner and records the chosen agent's id in agentId. The
 * submit button later sends the token, agentId and the typed amount in one request. Both calls
 * read the reply's error code the same way: "9" opens a blocking dialog that wipes stored
 * preferences and returns to Login, "0" is success, and any other code shows the server message in
 * a Snackbar.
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
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DebitWallet extends AppCompatActivity {
    ImageView closeButton;
    Spinner agentSpinner;
    SharedPreferences prefs;
    String token;
    /**
     * Set only by the spinner listener, from agents at the selected position. It stays null until
     * the spinner reports a selection, and whatever it holds at click time is what submit sends.
     */
    String agentId;
    EditText agentEdit;
    /**
     * Raw text of the amount field, read on each submit click. It is sent without trimming or any
     * check that it is a number.
     */
    String amount;
    Handler handler;
    Button submitButton;
    /**
     * Replaced wholesale by the member-list reply, so spinner positions line up with indexes here
     * as long as nothing else changes this list.
     */
    ArrayList<AgentInfo> agents = new ArrayList<>();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down animation is applied to both the incoming and outgoing screens when
        // closing.
        overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_wallet);
        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
        // Null when no token was saved, and that null is passed straight into both requests.
        token = prefs.getString("user_token", null);
        closeButton = (ImageView) findViewById(R.id.close);
        agentSpinner = (Spinner) findViewById(R.id.agent_spinner);
        agentEdit = (EditText) findViewById(R.id.agent_edit);
        submitButton = (Button) findViewById(R.id.subbutton);
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The task runs a second after creation, so it skips the request if the activity
                // is already being closed by then.
                if (isFinishing()) return;
                final ProgressDialog progressDialog = new ProgressDialog(DebitWallet.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                ApiClient.create().viewMember_callback(token).enqueue(new Callback<MemberListResponse>() {
                    @Override
                    public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
                        progressDialog.dismiss();
                        // A non-successful HTTP status only dismisses the progress dialog; the
                        // user sees nothing else.
                        if (response.isSuccessful()) {
                            MemberListResponse memberListResponse = response.body();
                            if (memberListResponse.error.equals("9")) {
                                final Dialog auth_error_dialog = new Dialog(DebitWallet.this);
                                auth_error_dialog.setContentView(R.layout.auth_error);
                                auth_error_dialog.setCanceledOnTouchOutside(false);
                                // Neither the back key nor an outside tap closes this dialog, so
                                // the quit button is the only way out.
                                auth_error_dialog.setCancelable(false);
                                final TextView errorText = (TextView) auth_error_dialog.findViewById(R.id.error);
                                Button quit = (Button) auth_error_dialog.findViewById(R.id.error_button);
                                String connect = response.body().message.toString();
                                errorText.setText(connect);
                                quit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clearing the whole "data" file removes the stored token
                                        // along with every other saved value, before Login opens
                                        // and this screen finishes.
                                        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.apply();
                                        editor.commit();
                                        Intent i = new Intent(DebitWallet.this, Login.class);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                auth_error_dialog.show();
                                auth_error_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            } else if (memberListResponse.error.equals("0")) {
                                agents = memberListResponse.memberList;
                                final ArrayList<String> spinArray = new ArrayList<String>();
                                if (agents != null) {
                                    for (int z = 0; z < agents.size(); z++) {
                                        AgentInfo agentInfo = agents.get(z);
                                        // The label is the name and mobile joined with no
                                        // separator; for example "Shop1" and "555" become
                                        // "Shop1555".
                                        spinArray.add(agentInfo.agentName + agentInfo.agentRegMobile.toString());
                                    }
                                    if (agents != null) {
                                        ArrayAdapter<String> adapter = new ArrayAdapter<>(DebitWallet.this, android.R.layout.simple_list_item_1, spinArray);
                                        agentSpinner.setAdapter(adapter);
                                        // Position 0 is the initial selection. Once the listener
                                        // below is installed, the spinner reports it on layout,
                                        // which fills agentId with the first agent.
                                        agentSpinner.setSelection(0);
                                    }
                                }
                                // The listener is added even when the list is null. With no items,
                                // no selection is ever reported and agentId keeps its earlier
                                // value.
                                agentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Indexing agents by position works because spinArray was
                                        // built from agents in the same order.
                                        agentId = agents.get(position).agentId;
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            } else {
                                Snackbar.make(agentSpinner, memberListResponse.message, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MemberListResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(DebitWallet.this, "Connection Time OUT!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };
        // The runnable is never removed; it does nothing if the activity closes within that
        // second.
        handler.postDelayed(runnable, 1000);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so whatever is in the field then is sent, including an empty
                // string.
                amount = agentEdit.getText().toString();
                final ProgressDialog progressDialog = new ProgressDialog(DebitWallet.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Sends the stored token, the last agent reported by the spinner and the amount
                // text. agentId is still null if the member list never loaded or was empty.
                ApiClient.create().pul_out_callback(token, agentId, amount).enqueue(new Callback<StatusResponse>() {
                    @Override
                    public void onResponse(Call<StatusResponse> call, final Response<StatusResponse> response) {
                        progressDialog.hide();
                        // The amount field is cleared on any server reply, success or not, but
                        // kept when the request fails outright.
                        agentEdit.getText().clear();
                        if (response.isSuccessful()) {
                            final StatusResponse statusResponse = response.body();
                            if (statusResponse.error.equals("9")) {
                                final Dialog auth_error_dialog = new Dialog(DebitWallet.this);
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
                                        prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.apply();
                                        editor.commit();
                                        Intent i = new Intent(DebitWallet.this, Login.class);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                                auth_error_dialog.show();
                                auth_error_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            } else if (statusResponse.error.equals("0")) {
                                AlertDialog alertDialog = new AlertDialog.Builder(DebitWallet.this).create();
                                alertDialog.setTitle("Message !");
                                alertDialog.setMessage(statusResponse.message);
                                alertDialog.setIcon(R.drawable.success);
                                alertDialog.setCancelable(false);
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.getWindow().getAttributes().windowAnimations = R.style.successDialog;
                                alertDialog.show();
                                // After 1.1 s, DashBoard is started on top. Nothing here finishes
                                // this activity or dismisses the success alert.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent i = new Intent(DebitWallet.this, DashBoard.class);
                                        startActivity(i);
                                    }
                                }, 1100);
                            } else {
                                // Any code other than "0" or "9" shows the server message anchored
                                // to the spinner.
                                Snackbar.make(agentSpinner, statusResponse.message, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                        progressDialog.hide();
                        Toast.makeText(DebitWallet.this, "Connection Time OUT!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the slide-down animation applies here as well.
                onBackPressed();
            }
        });
    }
}

/*
 * Lets the user move an amount to a chosen agent. One second after the screen is created, the
 * member list is fetched and shown in a spinner. The submit button then posts the token, the
 * selected agent's id and the typed amount as a top-up. Both requests use the user token read once
 * from the "data" preferences. The agent id stays null until the spinner reports a selection, so a
 * submit before the list arrives sends a null id. Each reply is sorted by its error field: "9"
 * shows a blocking dialog that wipes the stored preferences and opens Login, "0" takes the success
 * path, and any other value shows the server message in a Snackbar.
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
import android.view.Window;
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

public class CreditWallet extends AppCompatActivity{
    ImageView closeButton;
    Spinner agentSpinner;
    EditText amountEdit;
    Button submitButton;
    SharedPreferences prefs;
    /**
     * userToken is read once in onCreate. agentId is written by the spinner listener and amount by
     * the submit click, and both are read when the top-up request is built.
     */
    String userToken,agentId,amount;
    /**
     * Holds the handler that loadOPerator uses for its delayed load. The top-up success path
     * creates its own local Handler instead of using this one.
     */
    Handler handler;
    /**
     * Replaced wholesale by the server's member list. Spinner positions index straight into it
     * because the display names are built in the same order.
     */
    ArrayList<AgentInfo>agents=new ArrayList<>();
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the slide_down animation replaces the default exit
        // transition. The close button routes through here to get the same animation.
        overridePendingTransition(R.anim.slide_down, R.anim.slide_down);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_wallet);
        prefs = getSharedPreferences("data",Context.MODE_PRIVATE);
        // Null when no token was stored, and it is passed to both requests as is.
        userToken=prefs.getString("user_token",null);
        closeButton=findViewById(R.id.close);
        agentSpinner=findViewById(R.id.agent_spinner);
        amountEdit=findViewById(R.id.agent_edit);
        submitButton=findViewById(R.id.subbutton);
        // Only schedules the load, so the spinner is empty for at least a second after creation.
        loadOPerator();

//button of Credit Wallet for DashBoard
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // Raw text that is neither trimmed nor checked; an empty field is sent as an empty
             // string.
             amount=amountEdit.getText().toString();
              final ProgressDialog dialog=new ProgressDialog(CreditWallet.this);
              dialog.setMessage("Please wait...");
              dialog.setCanceledOnTouchOutside(false);
               dialog.show();
                // The call is enqueued asynchronously, and Retrofit on Android delivers the
                // callbacks below on the main thread, which is why they can touch views directly.
                final Call<StatusResponse> topUp = ApiClient.create().top_up_callback(userToken,agentId,amount);
                    topUp.enqueue(new Callback<StatusResponse>() {
                        @Override
                        public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                            dialog.dismiss();
                            // Cleared for every reply that reaches onResponse, whatever its
                            // outcome, but left intact when the request fails at the network
                            // level.
                            amountEdit.getText().clear();
                            // A non-2xx reply falls through this check silently. The progress
                            // dialog is dismissed and nothing else is shown.
                            if (response.isSuccessful()) {
                                StatusResponse resObj = response.body();
                                if (resObj.error.equals("9")) {
                                    final Dialog dias=new Dialog(CreditWallet.this);
                                    dias.setContentView(R.layout.auth_error);
                                    dias.setCanceledOnTouchOutside(false);
                                    // Neither back nor an outside touch closes this dialog, so the
                                    // button below is the only way out.
                                    dias.setCancelable(false);
                                    final TextView errorText=dias.findViewById(R.id.error);
                                    Button errorButton=dias.findViewById(R.id.error_button);
                                    String resBody=response.body().message;
                                    errorText.setText(resBody.toString());
                                    errorButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            prefs=CreditWallet.this.getSharedPreferences("data",Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor=prefs.edit();
                                            // Clearing the editor removes every key in "data",
                                            // including user_token, not only the token.
                                            editor.clear();
                                            editor.apply();
                                            editor.commit();
                                            Intent intent=new Intent(CreditWallet.this,Login.class);
                                            startActivity(intent);
                                            // Finishing removes this screen, so pressing back from
                                            // Login does not return here.
                                            finish();
                                        }
                                    });
                                    dias.show();
                                    Window window=dias.getWindow();
                                    // The width is set after show() so that the full-width layout
                                    // applies to the window the dialog has created.
                                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                                    return;
                                }
                                if(resObj.error.equals("0")){
                                    final AlertDialog alertDialog = new AlertDialog.Builder(CreditWallet.this).create();
                                    alertDialog.setTitle("Message !");
                                    alertDialog.setMessage(resObj.message);
                                    alertDialog.setIcon(R.drawable.success);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    // Takes the enter and exit animations for this dialog's window
                                    // from the successDialog style.
                                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.successDialog;
                                    alertDialog.show();
                                    final Handler handler=new Handler();
                                    // After 1100 ms DashBoard is started on top. This activity is
                                    // not finished here, so it stays in the back stack underneath.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent=new Intent(CreditWallet.this,DashBoard.class);
                                            startActivity(intent);
                                        }
                                    },1100);
                                    return;
                                }
                                // Any error value other than 9 or 0 ends up here with the server's
                                // message.
                                Snackbar snackbar=Snackbar.make(agentSpinner,resObj.message, Snackbar.LENGTH_LONG);
                                snackbar.show();
                                return;
                            }
                        }

                        @Override
                        public void onFailure(Call<StatusResponse> call, Throwable t) {
                            dialog.dismiss();
                            Toast.makeText(CreditWallet.this,"Connection Time OUT!",Toast.LENGTH_LONG).show();
                        }
                    });
            }
        });
//Cloase Button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
//Loads the agent names into the spinner after a short delay
    private void loadOPerator() {
        // A new Handler is created on each call. Because loadOPerator runs from onCreate, the
        // handler is bound to the main thread's looper.
        handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen closed within that second loads nothing.
                if (isFinishing()) return;
                final ProgressDialog dialog=new ProgressDialog(CreditWallet.this);
                dialog.setMessage("Please wait...");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Only the token is sent, and the agents come back in
                // MemberListResponse.memberList.
                final Call<MemberListResponse> memberListResponseCall = ApiClient.create().viewMember_callback(userToken);
                memberListResponseCall.enqueue(new Callback<MemberListResponse>() {
                    @Override
                    public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
                        dialog.dismiss();
                        if (response.isSuccessful()) {
                            final MemberListResponse responseObj = response.body();
                            if (responseObj.error.equals("9")) {
                                final Dialog dia=new Dialog(CreditWallet.this);
                                dia.setContentView(R.layout.auth_error);
                                dia.setCanceledOnTouchOutside(false);
                                dia.setCancelable(false);
                                TextView text=dia.findViewById(R.id.error);
                                Button button=dia.findViewById(R.id.error_button);
                                String msg=response.body().message;
                                text.setText(msg.toString());
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        prefs=CreditWallet.this.getSharedPreferences("data",Context.MODE_PRIVATE);
                                        final SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.apply();
                                        editor.commit();
                                        Intent intent=new Intent(CreditWallet.this,Login.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                dia.show();
                                Window window=dia.getWindow();
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                                return;
                            }
                            if (responseObj.error.equals("0")) {
                                // The field is replaced even when the server sends a null list. In
                                // that case no adapter is set, so the spinner keeps whatever it
                                // had before.
                                agents = responseObj.memberList;
                                ArrayList<String> names = new ArrayList<>();
                                if (agents != null) {
                                    for (int i = 0; i < agents.size(); i++) {
                                        AgentInfo agt = agents.get(i);
                                        // Name and mobile are joined with no separator, so a name
                                        // of AB with mobile 12 shows as AB12.
                                        names.add(agt.agentName + "" + agt.agentRegMobile.toString());
                                    }
                                    if (agents != null) {
                                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CreditWallet.this, android.R.layout.simple_list_item_1, names);
                                        agentSpinner.setAdapter(arrayAdapter);
                                        // Row 0 is selected here. The spinner reports selections
                                        // during layout, which happens after the listener below is
                                        // attached, so agentId is filled with the first agent.
                                        agentSpinner.setSelection(0);
                                    }
                                }

                                // Attached even when agents is null. With no adapter no selection
                                // ever fires, so agentId stays null.
                                agentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        agentId = agents.get(position).agentId;
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                return;
                            }
                            // Reached for any other error value, with the message anchored to the
                            // spinner's view.
                            final Snackbar snackbar = Snackbar.make(agentSpinner, responseObj.message, Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<MemberListResponse> call, Throwable t) {
                        dialog.dismiss();
                        // Shown for every transport failure, not only timeouts, since Retrofit
                        // routes all of them to onFailure.
                        Toast.makeText(CreditWallet.this,"Connection Time OUT!",Toast.LENGTH_LONG).show();
                    }

                });
            }
        }, 1000);
    }
}

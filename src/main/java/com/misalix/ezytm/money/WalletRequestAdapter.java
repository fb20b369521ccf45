/*
 * Lists wallet requests in a RecyclerView and lets the user accept or reject each one through a
 * confirmation dialog that posts the choice to the server. Binding a row wires its two buttons; a
 * tap builds a fresh dialog and stores the chosen actionType and requestId in adapter fields,
 * which the dialog's confirm button sends with the saved user token through ApiClient. The
 * returned error code then picks a forced logout, the ActionCallback, or a Snackbar. Dialog views
 * and request state sit in fields shared by all rows, so the latest tap's values are what gets
 * sent.
 */
package com.misalix.ezytm.money;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class WalletRequestAdapter
        extends RecyclerView.Adapter {

    /**
     * Held by reference; the adapter itself never modifies this list.
     */
    ArrayList<WalletRequestItem> requests;
    FragmentActivity activity;
    /**
     * Overwritten on every bind with the row just bound, so it names the last bound row, not a
     * tapped one; the click handlers read requests.get(position) instead.
     */
    WalletRequestItem selectedRequest;
    /**
     * Run on error code 0 from either action; the adapter does not update its own list afterwards.
     */
    ActionCallback callback;
    /**
     * These dialog view fields are reassigned each time a row button is tapped, so they point at
     * the newest confirmation dialog.
     */
    Dialog confirmDialog;
    ImageView infoIcon;
    ImageButton cancelButton;
    ImageButton acceptButton;
    TextView messageText;
    Animation swingAnimation;
    /**
     * Set by the row click handlers, then read by the confirm button when building the server
     * call; together with actionType it decides what gets sent.
     */
    String requestId;
    /**
     * Holds either Accept or Reject, depending on which row button opened the dialog.
     */
    String actionType;
    /**
     * Looked up from the activity in onCreateViewHolder and used as the Snackbar parent for server
     * messages.
     */
    FrameLayout snackbarAnchor;
    /**
     * Unicode rupee sign, prefixed to amounts in the confirmation text.
     */
    String rupeeSymbol = "\u20B9";
    SharedPreferences preferences;
    /**
     * Read from the user_token key when a row view is created; null if never saved, and passed as
     * is to the server.
     */
    String userToken;

    public WalletRequestAdapter(FragmentActivity activity, ArrayList<WalletRequestItem> requests, ActionCallback callback) {
        this.activity = activity;
        this.requests = requests;
        this.callback = callback;
    }

    @Override
    public final int getItemCount() {
        // A null list is shown as zero rows.
        return requests != null ? requests.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WalletRequestViewHolder requestViewHolder = (WalletRequestViewHolder) holder;
        selectedRequest = requests.get(position);
        requestViewHolder.dateText.setText(selectedRequest.requestTime);
        // requestId, agentId and referenceNo are turned into text with toString, so each must be
        // non-null in every item.
        requestViewHolder.reqIdText.setText(selectedRequest.requestId.toString());
        requestViewHolder.agentIdText.setText(selectedRequest.agentId.toString());
        requestViewHolder.byText.setText(selectedRequest.agentName);
        requestViewHolder.balanceText.setText(selectedRequest.amount.toString());
        requestViewHolder.paymentModeText.setText(selectedRequest.paymentMode);
        requestViewHolder.referenceText.setText(selectedRequest.referenceNo.toString());
        // Accept flow: build and show a confirmation dialog, then fill its text and set the
        // request fields it will send.
        requestViewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A new Dialog is built on every tap from wallet_sub_dialog, and the shared view
                // fields are pointed at it.
                confirmDialog = new Dialog(activity);
                confirmDialog.setContentView(R.layout.wallet_sub_dialog);
                infoIcon = (ImageView) confirmDialog.findViewById(R.id.info);
                cancelButton = (ImageButton) confirmDialog.findViewById(R.id.cancel_button);
                acceptButton = (ImageButton) confirmDialog.findViewById(R.id.accept_button);
                messageText = (TextView) confirmDialog.findViewById(R.id.text);
                // Swing animation loaded from resources and started on the info icon each time the
                // dialog opens.
                swingAnimation = AnimationUtils.loadAnimation(activity, R.anim.swing);
                infoIcon.startAnimation(swingAnimation);
                // Closing here sends nothing; the fields set below stay until the next tap
                // overwrites them.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The progress dialog blocks outside touches while the request runs and is
                        // dismissed in both onResponse and onFailure.
                        final ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        // Sends token, requestId and actionType as they are when confirm is
                        // pressed; Retrofit's enqueue runs the call in the background and delivers
                        // callbacks on the main thread.
                        ApiClient.create().wallet_callback(userToken, requestId, actionType).enqueue(new Callback<StatusResponse>() {
                            @Override
                            public final void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                // Both dialogs close before the result is handled, so every
                                // outcome below starts with the confirmation closed.
                                progressDialog.dismiss();
                                confirmDialog.dismiss();
                                // A non-2xx HTTP response skips every branch below and shows the
                                // user no message.
                                if (response.isSuccessful()) {
                                    StatusResponse callbackStatus = response.body();
                                    // The body's error string selects the outcome: 9, 0, or
                                    // anything else; error must be present, because equals is
                                    // called on it.
                                    if (callbackStatus.error.equals("9")) {
                                        // authentication error: clear saved data and return to login
                                        final Dialog errorDialog = new Dialog(activity);
                                        errorDialog.setContentView(R.layout.auth_error);
                                        // Not cancelable by back or outside touch, so the OK
                                        // button is the only way out of this dialog.
                                        errorDialog.setCanceledOnTouchOutside(false);
                                        errorDialog.setCancelable(false);
                                        TextView authMessageText = (TextView) errorDialog.findViewById(R.id.error);
                                        Button errorOk = (Button) errorDialog.findViewById(R.id.error_button);
                                        authMessageText.setText(response.body().message.toString());
                                        errorOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                // Preferences are loaded again from the data file
                                                // and every key is removed, so a later read of
                                                // user_token returns null.
                                                preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.clear();
                                                editor.apply();
                                                editor.commit();
                                                Intent loginIntent = new Intent(activity,Login.class);
                                                activity.startActivity(loginIntent);
                                                activity.finish();
                                            }
                                        });
                                        errorDialog.show();
                                        // Sized after show to span the screen width and wrap its
                                        // content height.
                                        Window window = errorDialog.getWindow();
                                        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    } else if (callbackStatus.error.equals("0")) {
                                        // Code 0 hands control to the owner through
                                        // ActionCallback.
                                        callback.onActionComplete();
                                    } else {
                                        // Any other code shows the server's message in a long
                                        // Snackbar anchored on frame_service.
                                        Snackbar.make(snackbarAnchor, callbackStatus.message, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }
                            @Override
                            public final void onFailure(Call<StatusResponse> call, Throwable t) {
                                // On network or parsing failure only the progress dialog closes,
                                // so the confirmation stays open and confirm can be pressed again.
                                progressDialog.dismiss();
                                Toast.makeText(activity, "Connection Time OUT!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // Shown before the message and fields are set; this still works because confirm
                // cannot be tapped until this handler returns on the UI thread.
                confirmDialog.show();
                Window window = confirmDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Text built from the tapped row, e.g. agentName Shop and amount 500 give: Are you
                // sure accept request of Shop that amount of ₹500?
                messageText.setText("Are you sure accept request of " + requests.get(position).agentName
                        + " that amount of " + rupeeSymbol + requests.get(position).amount.toString() + "?");
                // These two assignments are what the confirm button later sends.
                actionType = "Accept";
                requestId = requests.get(position).requestId;
            }
        });
        // Reject flow: the same dialog, request and result handling as accept, differing only in
        // message wording and actionType Reject.
        requestViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                confirmDialog = new Dialog(activity);
                confirmDialog.setContentView(R.layout.wallet_sub_dialog);
                infoIcon = (ImageView) confirmDialog.findViewById(R.id.info);
                cancelButton = (ImageButton) confirmDialog.findViewById(R.id.cancel_button);
                acceptButton = (ImageButton) confirmDialog.findViewById(R.id.accept_button);
                messageText = (TextView) confirmDialog.findViewById(R.id.text);
                swingAnimation = AnimationUtils.loadAnimation(activity, R.anim.swing);
                infoIcon.startAnimation(swingAnimation);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        final ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        ApiClient.create().wallet_callback(userToken, requestId, actionType).enqueue(new Callback<StatusResponse>() {
                            @Override
                            public final void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                progressDialog.dismiss();
                                confirmDialog.dismiss();
                                if (response.isSuccessful()) {
                                    StatusResponse callbackStatus = response.body();
                                    if (callbackStatus.error.equals("9")) {
                                        // authentication error: clear saved data and return to login
                                        final Dialog errorDialog = new Dialog(activity);
                                        errorDialog.setContentView(R.layout.auth_error);
                                        errorDialog.setCanceledOnTouchOutside(false);
                                        errorDialog.setCancelable(false);
                                        TextView authMessageText = (TextView) errorDialog.findViewById(R.id.error);
                                        Button errorOk = (Button) errorDialog.findViewById(R.id.error_button);
                                        authMessageText.setText(response.body().message.toString());
                                        errorOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.clear();
                                                editor.apply();
                                                editor.commit();
                                                Intent loginIntent = new Intent(activity,Login.class);
                                                activity.startActivity(loginIntent);
                                                activity.finish();
                                            }
                                        });
                                        errorDialog.show();
                                        Window window = errorDialog.getWindow();
                                        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                    } else if (callbackStatus.error.equals("0")) {
                                        callback.onActionComplete();
                                    } else {
                                        Snackbar.make(snackbarAnchor, callbackStatus.message, Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }
                            @Override
                            public final void onFailure(Call<StatusResponse> call, Throwable t) {
                                progressDialog.dismiss();
                                Toast.makeText(activity, "Connection Time OUT!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                confirmDialog.show();
                Window window = confirmDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Cancel wording, e.g. agentName Shop and amount 500 give: Are you sure cancel
                // request of Shop that amount of ₹500?
                messageText.setText("Are you sure cancel request of " + requests.get(position).agentName
                        + " that amount of " + rupeeSymbol + requests.get(position).amount.toString() + "?");
                actionType = "Reject";
                requestId = requests.get(position).requestId;
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int itemLoc) {
        // Row inflated with its parent for layout params but left unattached for RecyclerView to
        // add.
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.wallet_req_me_item,group,false);
        // Token and Snackbar anchor are loaded here, each time a row view is created; a holder
        // always exists before its bind, so both are set before any click.
        preferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userToken = preferences.getString("user_token",null);
        // frame_service is looked up in the whole activity, not in the row, so the activity's
        // layout must contain it for the Snackbar to show.
        snackbarAnchor = (FrameLayout) activity.findViewById(R.id.frame_service);
        return new WalletRequestViewHolder(view);
    }

    /**
     * Caches the row's seven text views and two action buttons, looked up once per inflated row.
     */
    public final class WalletRequestViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView reqIdText;
        public TextView agentIdText;
        public TextView byText;
        public TextView balanceText;
        public TextView paymentModeText;
        public TextView referenceText;
        public Button cancelButton;
        public Button acceptButton;

        public WalletRequestViewHolder(View item) {
            super(item);
            dateText = (TextView) item.findViewById(R.id.text_date);
            reqIdText = (TextView) item.findViewById(R.id.text_reqid);
            agentIdText = (TextView) item.findViewById(R.id.text_agentid);
            byText = (TextView) item.findViewById(R.id.text_by);
            balanceText = (TextView) item.findViewById(R.id.text_balance);
            paymentModeText = (TextView) item.findViewById(R.id.text_paymentmode);
            referenceText = (TextView) item.findViewById(R.id.text_reference);
            cancelButton = (Button) item.findViewById(R.id.can_act);
            acceptButton = (Button) item.findViewById(R.id.accept_action);
        }
    }
}

/*
 * Fragment that fetches the wallet requests for the stored user token and lists them. onCreateView
 * reads the token, sets up the RecyclerView and swipe-to-refresh, then calls loadWalletRequests. A
 * swipe, and the callback handed to the adapter, both call it again. Each load branches on the
 * reply's ERROR: "9" shows a logout dialog, "0" installs a new WalletRequestAdapter, and any other
 * code shows MESSAGE in a snackbar. The token, preferences, list and views are fragment fields
 * shared by these callbacks.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ActionCallback, but its own onActionComplete is empty; the adapter receives a
 * separate callback that reloads the list.
 */
public class WalletReqToMe extends Fragment implements ActionCallback {

    /**
     * Read once in onCreateView from the "data" preferences. It is null when no token is stored
     * and is sent as-is with every load.
     */
    String userToken;
    SharedPreferences prefs;

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Replaced wholesale by the list from each successful reply. The initial empty list is never
     * given to an adapter.
     */
    ArrayList<WalletRequestItem> walletRequests = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_wallet_req_to_me, container, false);
        // Writes to a static TextView on DashBoard, so the host must have set that view before
        // this fragment's view is created.
        DashBoard.titleText.setText("Wallet Request");
        DashBoard.titleText.setTextColor(Color.WHITE);
        prefs= getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userToken = prefs.getString("user_token", null);


        recyclerView = view.findViewById(R.id.credit_recycle);
        // Tells RecyclerView that item changes do not resize the list view itself, so it can skip
        // relaying out the parent.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(llm);


        // setup swipeRefreshLayout
        //noinspection ConstantConditions
        refreshLayout = view.findViewById(R.id.rech_his_fresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);


        // reload the list on swipe
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // A swipe runs the same load as opening the screen, so the progress dialog appears
                // on refresh too.
                loadWalletRequests();
            }
        });

        // load wallet requests
        loadWalletRequests();
        return view;
    }



    /**
     * Shows a progress dialog, then fetches the list asynchronously; every callback path dismisses the
     * dialog and stops the refresh spinner.
     */
    private void loadWalletRequests(){

        // show progress dialog
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Set progressdialog message
        progressDialog.setMessage("Please wait...");
        // The dialog stays up until a callback dismisses it; tapping outside does not close it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // get wallet request list
        ApiClient.create().wallet_req_me_callback(userToken).enqueue(new Callback<WalletRequestListResponse>() {
            // Retrofit on Android runs these callbacks on the main thread, so views can be updated
            // directly here.
            @Override
            public void onResponse(Call<WalletRequestListResponse> call, final Response<WalletRequestListResponse> response) {
                // dismiss progress dialog
                progressDialog.dismiss();
                // Dismissal comes first so the dialog closes even after the fragment has detached;
                // with no activity, the rest of the reply is dropped.
                if (getActivity() == null) return;
                // end refresh
                refreshLayout.setRefreshing(false);

                // Non-2xx replies leave the dialog dismissed and the old list in place, with no
                // message shown.
                if (response.isSuccessful()) {

                    // Codes are compared as strings: "0" means success, "9" means a rejected
                    // session, and anything else is shown as a message.
                    WalletRequestListResponse listResponse = response.body();



                    // A rejected session gets a non-cancelable dialog showing MESSAGE, and its
                    // only exit is the logout button.
                    if (listResponse.error.equals("9")){
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.auth_error);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        TextView error = dialog.findViewById(R.id.error);
                        Button error_button = dialog.findViewById(R.id.error_button);
                        error.setText(response.body().message.toString());

                        error_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Clears every key in the "data" preferences, the stored token
                                // included, then opens Login and finishes the host activity so
                                // Back does not return to it.
                                prefs=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor=prefs.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();
                                Intent intent=new Intent(getActivity(),Login.class);
                                startActivity(intent);
                                getActivity().finish();

                            }
                        });

                        dialog.show();
                        // Runs after show() so the size applies to the displayed window: full
                        // width, with height wrapped to the content.
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);



                    }else {




                        // fill the list if the response reports no error
                        if (listResponse.error.equals("0")) {

                            // ##### passed to 'WalletRequestAdapter'; reloads the list when it is called
                            ActionCallback actionCallback = new ActionCallback() {
                                @Override
                                public void onActionComplete() {
                                    loadWalletRequests();
                                }
                            };

                            // get wallet request list
                            walletRequests = listResponse.walletRequests;
                            // set 'RecyclerView' with 'walletRequestAdapter'
                            if (walletRequests != null) {
                                // Every successful load sets a new adapter instead of updating the
                                // old one; a null list keeps whatever adapter was already there.
                                WalletRequestAdapter walletRequestAdapter = new WalletRequestAdapter(getActivity(), walletRequests, actionCallback);
                                recyclerView.setAdapter(walletRequestAdapter);
                            }
                        } else {
                            // show snackbar
                            Snackbar.make(refreshLayout, listResponse.message, Snackbar.LENGTH_LONG).show();
                        }

                    }

                }
            }

            // Unlike onResponse, the refresh spinner stops before the activity check here, and the
            // toast appears only while the fragment is attached.
            @Override
            public void onFailure(Call<WalletRequestListResponse> call, Throwable t) {
                // end refresh
                refreshLayout.setRefreshing(false);
                // dismiss progress dialog
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });

    }



    /**
     * Does nothing; reloads come through the callback built in loadWalletRequests.
     */
    @Override
    public void onActionComplete() {
    }

}

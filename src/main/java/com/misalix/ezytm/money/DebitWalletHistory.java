/*
 * Shows the signed-in user's debit list in a RecyclerView inside the DashBoard screen and sets
 * that screen's shared title on creation. loadDebitList sends the stored token; on error "0" it
 * swaps in a new CreditHistoryAdapter over the returned items. On "9" it shows a blocking dialog
 * that clears saved data and returns to Login, and other codes show the server message. The load
 * runs once when the view is created and again on every swipe-to-refresh.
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

public class DebitWalletHistory extends Fragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    SharedPreferences prefs;
    String token;
    ArrayList<CreditHistoryItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debit_wallet_history, container, false);
        // DashBoard.titleText is static and shared, so each fragment shown there overwrites the
        // title. This view sets it only when it is created.
        DashBoard.titleText.setText("Debit Wallet List");
        DashBoard.titleText.setTextColor(Color.WHITE);
        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        token = prefs.getString("user_token", null);
        recyclerView = (RecyclerView) view.findViewById(R.id.credit_recycle);
        // Fixed size tells the list that item changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rech_his_fresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh opens a new progress dialog alongside the swipe spinner.
                // Overlapping calls each dismiss only their own dialog.
                loadDebitList();
            }
        });
        loadDebitList();

        return view;
    }

    /**
     * Fetches the debit list with the token read in onCreateView, so it must run after that method
     * has set token.
     */
    private void loadDebitList() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ApiClient.create().debit_list_callback(token).enqueue(new Callback<BaseCreditItem>() {
            @Override
            public void onResponse(Call<BaseCreditItem> call, Response<BaseCreditItem> response) {
                progressDialog.dismiss();
                // Stops here if the fragment has been detached, since the later steps need the
                // activity. The progress dialog is already dismissed above, and the refresh
                // spinner is left as it is.
                if (getActivity() == null) return;
                refreshLayout.setRefreshing(false);
                // A non-successful HTTP status leaves the current list in place with no message.
                if (response.isSuccessful()) {
                    BaseCreditItem baseCreditItem = response.body();
                    if (baseCreditItem.error.equals("9")) {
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
                                // Clears every stored value, token included, then opens Login and
                                // finishes the host activity.
                                prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();
                                Intent i = new Intent(getActivity(), Login.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                        });
                        auth_error_dialog.show();
                        auth_error_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                    } else if (baseCreditItem.error.equals("0")) {
                        // A fresh adapter is built on every load instead of updating the old one.
                        // If items is null, the previous adapter and rows stay on screen.
                        items = baseCreditItem.items;
                        if (items != null) {
                            CreditHistoryAdapter adapter = new CreditHistoryAdapter(getActivity().getApplicationContext(), items);
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        Snackbar.make(refreshLayout, baseCreditItem.message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseCreditItem> call, Throwable t) {
                // Unlike onResponse, the refresh spinner is turned off before the detached check,
                // so it stops even when no toast can be shown.
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();

            }


        });
    }
}

/*
 * Fragment that lists the user's money transfer report. onCreateView sets the DashBoard title,
 * reads the stored token, sets up the RecyclerView and swipe refresh, then loads once; each swipe
 * loads again. loadHistory posts the token behind a progress dialog and handles three outcomes.
 * Error "9" shows a blocking dialog whose OK clears all saved preferences and returns to Login.
 * Error "0" fills the list with a new adapter, and any other error shows the server message.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Callback;
import retrofit2.Response;

public class MoneyTransferHistory extends Fragment {

    SharedPreferences prefs;
    String userToken;
    /**
     * Replaced wholesale by each successful load rather than appended to.
     */
    ArrayList<RemittanceItem> transactions = new ArrayList<>();
    RecyclerView historyList;
    SwipeRefreshLayout refreshLayout;

    public MoneyTransferHistory() {
        // Required empty public constructor
    }

    private void loadHistory() {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        // Taps outside do not close the dialog, but back can still cancel it because setCancelable
        // is left as is.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        retrofit2.Call<ReportResponse> call = ApiClient.create().money_transaction_history_callback(userToken);
        call.enqueue(new Callback<ReportResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ReportResponse> call, Response<ReportResponse> response) {
                // The dialog is dismissed before checking the HTTP status, so a non-2xx response just
                // clears the loaders without any message.
                progressDialog.dismiss();
                // The fragment may be detached by the time the reply arrives; getActivity() is
                // then null and the views are left alone.
                if (getActivity() == null) return;
                // Stops the swipe spinner for both the first load and pull-to-refresh.
                refreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    ReportResponse transHistoryRes = response.body();
                    // The server uses "9" for a rejected session, so the user is sent back to log
                    // in.
                    if (transHistoryRes.error.equals("9")) {
                        Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.auth_error);
                        dialog.setCanceledOnTouchOutside(false);
                        // With both cancel paths off, the dialog only closes through its OK
                        // button.
                        dialog.setCancelable(false);
                        TextView error = (TextView) dialog.findViewById(R.id.error);
                        Button ok = (Button) dialog.findViewById(R.id.error_button);
                        error.setText(response.body().message.toString());
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing the "data" file removes user_token, so MainActivity
                                // also routes to Login on the next launch.
                                prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();
                                Intent i = new Intent(getActivity(), Login.class);
                                startActivity(i);
                                // Finishing the host activity keeps back from returning to a
                                // screen that needs the cleared token.
                                getActivity().finish();
                            }
                        });
                        dialog.show();
                        // Window size is applied after show so the dialog spans the screen width
                        // and wraps its height.
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        return;
                    }
                    if (transHistoryRes.error.equals("0")) {
                        transactions = transHistoryRes.report;
                        // A null report leaves the previous adapter, and so the old rows, in
                        // place.
                        if (transactions != null) {
                            TransactionAdapter historyAdapter = new TransactionAdapter(getActivity().getApplicationContext(), transactions);
                            historyList.setAdapter(historyAdapter);
                        }
                    } else {
                        Snackbar.make(refreshLayout, transHistoryRes.message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ReportResponse> call, Throwable t) {
                // On failure the spinner and dialog are both cleared before the detach check,
                // since both are held in this fragment.
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_transfer_history, container, false);
        // Writes DashBoard's static title even when MoneyTransferProfile hosts this fragment with
        // its own toolbar title.
        DashBoard.titleText.setText("Money Transfer Report");
        DashBoard.titleText.setTextColor(Color.WHITE);
        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // With no stored token, null is what gets sent with the report request.
        userToken = prefs.getString("user_token", null);

        historyList = (RecyclerView) view.findViewById(R.id.credit_recycle);
        // Tells the RecyclerView that changes to the list do not change its own size.
        historyList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());

        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setLayoutManager(linearLayoutManager);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rech_his_fresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        loadHistory();
        return view;
    }

}

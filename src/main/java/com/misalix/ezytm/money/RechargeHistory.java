/*
 * Shows the user's recharge history in a vertical list. The list is fetched from the server when
 * the view is created and again on every pull-to-refresh. loadHistory sends the stored token and
 * shows a progress dialog. Its callback stops the refresh indicator and, on error code "0",
 * rebuilds the list adapter from the returned reports. It also stores the first report's amount in
 * the static lastRechargeAmount; error code "9" forces a logout, as on the recharge screen.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RechargeHistory extends Fragment {

    RecyclerView historyList;
    SwipeRefreshLayout refreshLayout;
    SharedPreferences prefs;
    String token;
    ArrayList<RechargeHistoryItem> history = new ArrayList<>();
    /**
     * Static, so it is shared by all instances and outlives this fragment. It stays null until a
     * load returns a non-empty list. It holds the first report's amount: for reports with amounts
     * "50" then "20", it becomes "50".
     */
    static String lastRechargeAmount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge_history, container, false);

        DashBoard.titleText.setText("Recharge History");
        DashBoard.titleText.setTextColor(Color.WHITE);

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        token = prefs.getString("user_token",null);

        historyList =(RecyclerView) view.findViewById(R.id.credit_recycle);
        // Fixed size tells the RecyclerView that changes to its items never change its own
        // dimensions, so it can skip re-measuring itself.
        historyList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        historyList.setLayoutManager(layoutManager);
        historyList.setItemAnimator(new DefaultItemAnimator());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rech_his_fresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull reruns the full load, which also shows a progress dialog over the
                // refresh spinner.
                loadHistory();
            }
        });

        loadHistory();
        return view;
    }

    /**
     * Each call builds its own progress dialog and request. Overlapping calls, such as two quick
     * pulls, each set a new adapter when their reply arrives, so the last reply to arrive wins.
     */
    private void loadHistory() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        ApiClient.create().recharge_history_callback(token).enqueue(new Callback<RechargeReportResponse>() {
            @Override
            public void onResponse(Call<RechargeReportResponse> call, Response<RechargeReportResponse> response) {
                // Dismissal happens before the detach check so the dialog never stays open. The
                // refresh indicator is stopped only while attached, on both success and failure.
                progressDialog.dismiss();
                if (getActivity() == null) return;
                refreshLayout.setRefreshing(false);
                if(response.isSuccessful())
                {
                    RechargeReportResponse reportResponse = response.body();

                    // "9": the session is no longer valid, only a logout is offered
                    if (reportResponse.error.equals("9"))
                    {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.auth_error);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        TextView errorTextView = (TextView) dialog.findViewById(R.id.error);
                        Button logoutButton = (Button) dialog.findViewById(R.id.error_button);

                        errorTextView.setText(response.body().message.toString());
                        logoutButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clears every key in "data", including the token, then opens
                                // Login and finishes the host activity.
                                prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.clear();
                                edit.apply();
                                edit.commit();
                                Intent intent = new Intent(getActivity(),Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        dialog.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    else {
                        if(reportResponse.error.equals("0"))
                        {
                            // A null "reports" field leaves the previous adapter and list on
                            // screen.
                            history =  reportResponse.reports;
                            if(history != null)
                            {
                                // An empty "reports" array keeps the last recharge shown on Home.
                                if (!history.isEmpty()) lastRechargeAmount = history.get(0).amount;

                                // A fresh adapter is built on every load instead of updating the
                                // old one, so the list always shows exactly the latest reply.
                                RechargeHistoryAdapter adapter = new RechargeHistoryAdapter(getActivity().getApplicationContext(),history);
                                historyList.setAdapter(adapter);
                            }
                        }
                        else {
                            // Any other error code shows the server's message, anchored to the
                            // refresh layout.
                            Snackbar.make(refreshLayout,reportResponse.message, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RechargeReportResponse> call, Throwable t) {

                progressDialog.dismiss();
                if (getActivity() == null) return;
                refreshLayout.setRefreshing(false);
                // Every failure, whatever its cause, shows this same timeout message.
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });
    }
}

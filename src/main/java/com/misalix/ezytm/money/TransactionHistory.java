/*
 * Shows the user's transaction report in a vertical RecyclerView and reloads it on
 * pull-to-refresh. onCreateView sets the dashboard title, reads user_token from the "data"
 * preferences and starts the first load. loadHistory sends the token through ApiClient and fills
 * the list from the reply. Error code "0" shows the report, "9" opens a logout dialog that leads
 * to Login, and any other code shows the server message in a Snackbar.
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

public class TransactionHistory extends Fragment {
    RecyclerView historyList;
    SwipeRefreshLayout refreshLayout;
    SharedPreferences preferences;
    String userToken;
    /**
     * Replaced by the server's list on each successful load; the empty list is only the starting
     * value.
     */
    ArrayList<TransactionHistoryItem> transactions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_history, container, false);
        DashBoard.titleText.setText("Transaction History");
        DashBoard.titleText.setTextColor(Color.WHITE);
        preferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        // May be null if no token was saved; it is passed on every request.
        userToken = preferences.getString("user_token",null);
        historyList = (RecyclerView) view.findViewById(R.id.credit_recycle);
        // Declares that the list's size does not depend on its content, which lets RecyclerView
        // skip some layout passes.
        historyList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setLayoutManager(linearLayoutManager);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rech_his_fresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A swipe calls loadHistory, which also shows its own progress dialog; both indicators are
        // cleared in the callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHistory();
            }
        });
        loadHistory();
        return view;
    }
    /**
     * Each call opens a new blocking progress dialog, which is dismissed on both success and failure.
     */
    private void loadHistory(){
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Call<ReportListResponse> call = ApiClient.create().transaction_history_callback(userToken);
        call.enqueue(new Callback<ReportListResponse>() {
            @Override
            public void onResponse(Call<ReportListResponse> call, Response<ReportListResponse> response) {
                dialog.dismiss();
                // The progress dialog is dismissed first so it closes either way. The method then
                // stops if the fragment has left its activity, before any view is touched.
                if (getActivity() == null) return;
                refreshLayout.setRefreshing(false);
                // A reply that is not 2xx only stops the spinner and shows nothing else.
                if (response.isSuccessful()){
                    ReportListResponse reportListResponse = response.body();
                    // Code "9" opens a dialog that cannot be cancelled. It shows the server
                    // message, and its button logs the user out.
                    if(reportListResponse.error.equals("9")){
                        final Dialog authDialog = new Dialog(getActivity());
                        authDialog.setContentView(R.layout.auth_error);
                        authDialog.setCanceledOnTouchOutside(false);
                        authDialog.setCancelable(false);
                        TextView message = (TextView) authDialog.findViewById(R.id.error);
                        Button exit = (Button) authDialog.findViewById(R.id.error_button);
                        message.setText(response.body().message.toString());
                        exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                preferences = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // clear removes every key in "data", user_token and user_type
                                // included, before Login starts and the current activity finishes.
                                editor.clear();
                                editor.apply();
                                editor.commit();
                                Intent intent = new Intent(getActivity(), Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        authDialog.show();
                        authDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        return;
                    }
                    if (reportListResponse.error.equals("0")){
                        // If the report is null, the old adapter and its rows stay on screen;
                        // otherwise a new adapter replaces the old one.
                        transactions = reportListResponse.report;
                        if (transactions != null) {
                            TransactionHistoryAdapter adapter = new TransactionHistoryAdapter(getActivity().getApplicationContext(), transactions);
                            historyList.setAdapter(adapter);
                        }
                    }else {
                        Snackbar.make(refreshLayout,reportListResponse.message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ReportListResponse> call, Throwable t) {
                // Unlike onResponse, this stops the spinner before the detached check.
                refreshLayout.setRefreshing(false);
                dialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"Connection Time OUT!",Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Shows the signed-in user's fund request list in a swipe-to-refresh RecyclerView. onCreateView
 * reads the stored user token from the "data" preferences, sets up the list and starts
 * loadFundList, which the swipe listener also calls again. loadFundList sends the token through
 * ApiClient and branches on the reply's error code. Code "9" opens a non-cancellable dialog whose
 * button wipes the preferences and returns to Login. Code "0" binds the returned list to a
 * FundHistoryAdapter, any other code shows the server message in a Snackbar, and a failed call
 * shows a timeout toast.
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
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FundRequestFrag extends Fragment {

    RecyclerView recyclerView;
    /**
     * Replaced by the server's list on each code "0" reply; this initial empty list is never bound
     * to an adapter here.
     */
    ArrayList<FundRequestItem> fundList = new ArrayList<>();
    /**
     * Read once in onCreateView and sent as is; it is null when no "user_token" entry is stored.
     */
    String userToken;
    SharedPreferences prefs;
    SwipeRefreshLayout refreshLayout;

    public FundRequestFrag() {

    }

    /**
     * Runs on every create and every swipe. Each call shows its own blocking progress dialog, and
     * both callbacks dismiss it again.
     */
    private void loadFundList() {
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        // The call runs asynchronously, so the fragment may have lost its activity by the time a
        // callback runs, hence the getActivity checks below.
        Call<FundListResponse> call = ApiClient.create().fund_list_callback(userToken);
        call.enqueue(new Callback<FundListResponse>() {
            @Override
            public void onResponse(Call<FundListResponse> call, Response<FundListResponse> response) {
                progress.dismiss();
                // With no activity attached, the dialogs and adapter below would have no context,
                // so the reply is dropped once the progress dialog is closed.
                if (getActivity() == null) return;
                // Stops the spinner started by a pull; on the first load no pull is in progress
                // and this does nothing visible.
                refreshLayout.setRefreshing(false);
                // A non-2xx reply falls through and shows nothing beyond the dismissed progress
                // dialog.
                if (response.isSuccessful()) {
                    FundListResponse r = response.body();

                    // Code "9" is handled as an authentication failure, and the user can only
                    // leave through the log out button.
                    if (r.error.equals("9")) {
                        final Dialog d = new Dialog(getActivity());
                        d.setContentView(R.layout.auth_error);
                        d.setCanceledOnTouchOutside(false);
                        d.setCancelable(false);
                        TextView message = (TextView) d.findViewById(R.id.error);
                        Button logOut = (Button) d.findViewById(R.id.error_button);
                        message.setText(response.body().message.toString());
                        logOut.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing the whole "data" file also removes the token, so Login
                                // starts with no stored session; finishing the host activity stops
                                // Back from returning to it.
                                prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor keys = prefs.edit();
                                keys.clear();
                                keys.apply();
                                keys.commit();
                                Intent i = new Intent(getActivity(), Login.class);
                                startActivity(i);
                                getActivity().finish();
                            }
                        });
                        d.show();
                        // The size is set after show(), making the dialog span the screen width
                        // and wrap its content height.
                        d.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        if (r.error.equals("0")) {
                            fundList = r.fundList;

                            // A code "0" reply with no list leaves whatever adapter was set
                            // before.
                            if (fundList != null) {

                                FundHistoryAdapter adapter = new FundHistoryAdapter(getActivity().getApplicationContext(), fundList);
                                recyclerView.setAdapter(adapter);
                            }
                        }else {
                            Snackbar.make(refreshLayout, r.message, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FundListResponse> call, Throwable t) {
                refreshLayout.setRefreshing(false);
                progress.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fund_request, container, false);

        DashBoard.titleText.setText("Fund Request List");
        DashBoard.titleText.setTextColor(Color.WHITE);

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userToken = prefs.getString("user_token", null);

        recyclerView = (RecyclerView) view.findViewById(R.id.credit_recycle);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rech_his_fresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFundList();
            }
        });

        loadFundList();

        return view;
    }
}

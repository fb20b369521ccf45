/*
 * Shows the user's credit wallet statements in a list. On creation and on every swipe-to-refresh,
 * loadCreditList sends the stored token, and the callback fills the RecyclerView with a new
 * StatementAdapter. The status field of the reply picks the outcome: "9" shows a blocking dialog
 * that clears the "data" preferences and opens Login, "0" shows the list, and any other value
 * shows the server message in a Snackbar. Each callback checks that the fragment still has an
 * activity before touching the UI.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Creditfragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Replaced by each successful reply rather than appended to, so a refresh shows only the
     * latest list.
     */
    ArrayList<StatementItem> creditItems=new ArrayList<>();
    SharedPreferences prefs;
    String userToken;
    SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_creditfragment, container, false);
        // DashBoard.titleText is a static view on the host, so this retitles the shared title
        // whenever this fragment's view is built.
        DashBoard.titleText.setText("Creadit Wallet List");
        DashBoard.titleText.setTextColor(Color.WHITE);
        prefs = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        userToken=prefs.getString("user_token",null);

        recyclerView=(RecyclerView)view.findViewById(R.id.credit_recycle);
        // The list's own size does not change with its contents, so adapter changes can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(linearlayoutmanager);
        swipeRefresh=view.findViewById(R.id.rech_his_fresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reruns the same request, and the refresh spinner is stopped in the
                // callbacks.
                loadCreditList();
            }
        });
        loadCreditList();
        return view;
    }
//Credit Wallet Server To Client Data
    private void loadCreditList() {
        // A dialog is created for each call and dismissed by whichever callback runs.
        final ProgressDialog dialog=new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Call<BaseStatement> baseStatementCall = ApiClient.create().credit_list_callback(userToken);
        baseStatementCall.enqueue(new Callback<BaseStatement>() {
            @Override
            public void onResponse(Call<BaseStatement> call, Response<BaseStatement> response) {
                dialog.dismiss();
                // A reply that arrives after the fragment has detached is dropped here, because
                // getActivity() would be null for the dialogs and adapter below.
                if (getActivity() == null) return;
                swipeRefresh.setRefreshing(false);
                if(response.isSuccessful()){
                    BaseStatement resObj =response.body();
                    if (resObj.status.equals("9")) {
                        final Dialog dias=new Dialog(getActivity());
                        dias.setContentView(R.layout.auth_error);
                        dias.setCanceledOnTouchOutside(false);
                        dias.setCancelable(false);
                        final TextView errorText=dias.findViewById(R.id.error);
                        Button errorButton=dias.findViewById(R.id.error_button);
                        String msg=response.body().message;
                        errorText.setText(msg.toString());
                        errorButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clearing removes every key in "data", the token included, before
                                // Login is opened and the host activity is finished.
                                prefs=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
                                final SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();
                                Intent intent=new Intent(getActivity(),Login.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        dias.show();
                        Window window=dias.getWindow();
                        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                        return;
                    }

                    if (resObj.status.equals("0")) {
                        creditItems = resObj.statements;
                        // When the list is null, the previous adapter, if any, stays in place.
                        if (creditItems != null) {
                            StatementAdapter statementAdapter =
                                    new StatementAdapter(getActivity().getApplicationContext(),creditItems);
                            recyclerView.setAdapter(statementAdapter);
                        }
                        return;
                    }
                    // Any status besides 9 and 0 lands here.
                    Snackbar snackbar=Snackbar.make(swipeRefresh,resObj.message, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<BaseStatement> call, Throwable t) {
                // Here the refresh spinner stops before the detach check, unlike in onResponse, so
                // it is reset even when no toast can be shown.
                swipeRefresh.setRefreshing(false);
                dialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"Connection Time OUT!",Toast.LENGTH_LONG).show();
            }
        });

    }
}

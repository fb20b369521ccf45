/*
 * Lists the members under the logged-in user in a vertical RecyclerView, with pull-to-refresh.
 * onCreateView sets the dashboard title, reads user_token from the "data" preferences and calls
 * loadMembers, which sends the token through ApiClient. Error code "0" fills the list with a new
 * MemberListAdapter, "9" opens a logout dialog that leads to Login, and other codes show the
 * server message in a Snackbar.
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

public class View_Member extends Fragment {
    RecyclerView memberList;
    SwipeRefreshLayout memberRefresh;
    SharedPreferences preferences;
    String userToken;
    /**
     * Overwritten by the server's memberList on each successful load.
     */
    ArrayList<AgentInfo> members = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_view__member, container, false);
        // Services resets this title to "Service" once this fragment is popped and the back stack
        // is empty.
        DashBoard.titleText.setText("View Member");
        DashBoard.titleText.setTextColor(Color.WHITE);
        preferences = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        // May be null when no token was stored; it is passed to viewMember_callback on every load.
        userToken = preferences.getString("user_token",null);
        memberList = (RecyclerView) view.findViewById(R.id.credit_recycle);
        memberList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        memberList.setItemAnimator(new DefaultItemAnimator());
        memberList.setLayoutManager(linearLayoutManager);
        memberRefresh = (SwipeRefreshLayout) view.findViewById(R.id.rech_his_fresh);
        memberRefresh.setColorSchemeResources(R.color.colorPrimary);
        // A swipe runs loadMembers, so a progress dialog appears on top of the swipe spinner until
        // the reply arrives.
        memberRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }
        });
        loadMembers();
        return view;
    }
    /**
     * Fetches the member list. A fresh progress dialog is shown per call and dismissed in both
     * callbacks.
     */
    private void loadMembers(){
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Call<MemberListResponse> call = ApiClient.create().viewMember_callback(userToken);
        call.enqueue(new Callback<MemberListResponse>() {
            @Override
            public void onResponse(Call<MemberListResponse> call, Response<MemberListResponse> response) {
                dialog.dismiss();
                // Returns once the fragment has lost its activity, after the dialog is closed, so
                // no view of a detached fragment is touched.
                if (getActivity() == null) return;
                memberRefresh.setRefreshing(false);
                // An unsuccessful HTTP reply leaves the list unchanged and shows no message.
                if (response.isSuccessful()){
                    MemberListResponse memberListResponse = response.body();
                    // Code "9" shows the server message in a dialog that cannot be cancelled. Its
                    // button is the only way out, and it logs the user out.
                    if(memberListResponse.error.equals("9")){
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
                                // Wipes all keys in "data", token and user type included, then
                                // opens Login and finishes the current activity.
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

                    if (memberListResponse.error.equals("0")){
                        // A null memberList keeps the previous adapter; otherwise each load builds
                        // a new adapter from the application context.
                        members = memberListResponse.memberList;
                        if (members != null) {
                            MemberListAdapter adapter = new MemberListAdapter(getActivity().getApplicationContext(), members);
                            memberList.setAdapter(adapter);
                        }
                    }else {
                        Snackbar.make(memberRefresh,memberListResponse.message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<MemberListResponse> call, Throwable t) {
                // Both indicators are cleared before the detached check, unlike in onResponse.
                memberRefresh.setRefreshing(false);
                dialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),"Connection Time OUT!",Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Shows the home screen, with wallet balance, a news message and the last recharge amount, plus a
 * refresh button, a swipe gesture and a history button. loadProfile sends the stored token through
 * ApiClient. On error "0" it writes the returned wallet balance and news into the views. On "9" it
 * shows the message and a blocking dialog that clears the "data" preferences and returns to Login,
 * and other codes show the message in a Snackbar. The history button puts a RechargeHistory
 * fragment into home_frame on the back stack and hides the swipe layout until the back stack
 * empties, when the dashboard title is restored.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment {

    Button historyButton, refreshButton;
    TextView messageView, balanceView, lastAmountView;
    FrameLayout frameLayout;
    String userToken, domainId;
    SharedPreferences prefs;
    /**
     * These three are reassigned on every press of the history button.
     */
    Fragment historyFragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    SwipeRefreshLayout swipeRefresh;

    public Home() {

    }

    /**
     * Called from onCreateView, the refresh button and the swipe gesture; each call shows its own
     * progress dialog, which either callback dismisses.
     */
    final void loadProfile() {
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage("Please wait...");
        progress.show();
        Call<ProfileResponse> response = ApiClient.create().profileCallback(userToken);
        response.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                progress.dismiss();
                // Stops the swipe indicator whatever the reply holds, so the user can pull again.
                swipeRefresh.setRefreshing(false);
                // An HTTP error status has no body and shows nothing.
                if (response.body() != null) {
                    // Code "0" fills the balance and news views, converting both fields with
                    // toString() before display.
                    if (response.body().error.equals("0")) {
                        balanceView.setText(response.body().walletBalance.toString());
                        messageView.setText(response.body().news.toString());
                    } else if (response.body().error.equals("9")) {
                        // For code "9" the message appears twice: in this Snackbar and in the
                        // blocking dialog built below.
                        Snackbar.make(frameLayout, response.body().message, Snackbar.LENGTH_LONG).show();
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
                                // Wiping every key in "data" removes the token, then Login opens
                                // and the dashboard activity finishes, so Back cannot reach this
                                // screen.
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
                        d.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        Snackbar.make(frameLayout, response.body().message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                // The indicator stops on failure too; otherwise it would keep spinning with no
                // reply to end it.
                swipeRefresh.setRefreshing(false);
                progress.dismiss();
                Snackbar.make(frameLayout, "Connection Time OUT!", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userToken = prefs.getString("user_token", null);
        domainId = prefs.getString("domain_id", null);

        messageView = (TextView) view.findViewById(R.id.home_message);
        balanceView = (TextView) view.findViewById(R.id.home_balance);
        frameLayout = (FrameLayout) view.findViewById(R.id.home_frame);
        lastAmountView = (TextView) view.findViewById(R.id.last_amount);

        refreshButton = (Button) view.findViewById(R.id.home_refresh);
        historyButton = (Button) view.findViewById(R.id.history_button);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        // Made visible on each view creation because the history button hides it.
        swipeRefresh.setVisibility(View.VISIBLE);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProfile();
            }
        });

        // lastRechargeAmount is a static field of RechargeHistory; when it is null the layout's
        // own text stays.
        if (RechargeHistory.lastRechargeAmount != null) {
            lastAmountView.setText(RechargeHistory.lastRechargeAmount);
        }

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadProfile();
                // The Snackbar appears at once, before the asynchronous profile reply arrives.
                Snackbar.make(frameLayout, "BALANCED UPDETED", Snackbar.LENGTH_LONG).show();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hidden while the history screen is shown; the back stack listener below shows it
                // again.
                swipeRefresh.setVisibility(View.GONE);

                historyFragment = new RechargeHistory();
                fragmentManager = getFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // The history fragment is tagged "a" and the transaction goes on the back stack,
                // so Back returns to the home content.
                fragmentTransaction.replace(R.id.home_frame, historyFragment, "a").addToBackStack("fragment").addToBackStack(null);
                fragmentTransaction.commit();

                if (fragmentManager != null) {
                    // A listener is added on every press; all added listeners run on each later
                    // back stack change.
                    fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged() {

                            // An empty back stack means the history screen is gone, so the title
                            // is set back to the app name and the swipe layout is shown again.
                            if (getFragmentManager().getBackStackEntryCount() == 0) {

                                DashBoard.titleText.setText(R.string.apptitle);
                                DashBoard.titleText.setTextColor(Color.WHITE);
                                swipeRefresh.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });

        // The reply arrives later, so the static values set just below show first and are
        // overwritten when a code "0" reply comes back.
        loadProfile();

        // Shows Login.news in the message view and DashBoard.userBalance in the balance
        // view, only when both are non-null.
        if (Login.news != null && DashBoard.userBalance != null) {
            messageView.setText(Login.news);
            balanceView.setText(DashBoard.userBalance);
        }

        return view;
    }
}

/*
 * Runs a DTH recharge. Building the view starts a swing animation, wires the recharge button and
 * at once requests the operator list for "DTH", which fills the spinner. Picking a spinner row
 * stores that operator's code in operatorCode. The recharge request later sends this code with the
 * typed number and amount, so a recharge before the list loads sends a null code. Both replies are
 * read the same way: "9" shows a blocking dialog that clears the "data" preferences and opens
 * Login, "0" is success, and any other value shows the server message in a Snackbar on the frame.
 */
package com.misalix.ezytm.money;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DTH extends Fragment {
    Spinner operatorSpinner;
    Button rechargeButton;
    /**
     * operatorCode is set only by the spinner listener. number and amount are captured from the
     * two edit fields at click time.
     */
    String userToken,operatorCode,number,amount;
    ImageView prepaidImage;
    EditText numberEdit,amountEdit;
    FrameLayout frame;
    SharedPreferences prefs;
    RelativeLayout animLayout;
    Animation swingAnimation;
    /**
     * Replaced by the server's list. Its order matches the adapter rows, so a spinner position
     * indexes it directly.
     */
    ArrayList<OperatorCode> operators=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_dth, container, false);
        DashBoard.titleText.setText("DTH Recharge");
        DashBoard.titleText.setTextColor(Color.WHITE);
        operatorSpinner=(Spinner) view.findViewById(R.id.prepaid_spinner);
        rechargeButton=(Button)view.findViewById(R.id.prepaid_button);
        prepaidImage=(ImageView)view.findViewById(R.id.prepaid_img);
        numberEdit=(EditText)view.findViewById(R.id.dth_number);
        amountEdit=(EditText)view.findViewById(R.id.dth_amount);
        frame=(FrameLayout)view.findViewById(R.id.dth_frame);
        prefs = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        userToken=prefs.getString("user_token",null);
        //Recharge button animation
        animLayout=view.findViewById(R.id.anim_layout);
        swingAnimation= AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.swing);
        // The animation starts once each time the view is created.
        animLayout.startAnimation(swingAnimation);

        //Recharge button
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, but only the amount is checked, so an empty number
                // still goes to the server.
                number=numberEdit.getText().toString().trim();
                amount=amountEdit.getText().toString().trim();
                // A blank or all-space amount trims to length 0 and stops here with a Snackbar,
                // before any dialog is shown or request is sent.
                if(amount.length()<=0){
                    Snackbar.make(frame,"Please enter valid recharge amount", Snackbar.LENGTH_LONG).show();
                    return;
                }else{
                    final ProgressDialog dialog=new ProgressDialog(getActivity());
                    dialog.setMessage("Please wait...");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // Clearing the fields here does not change the request, because number and
                    // amount were already copied out.
                    numberEdit.getText().clear();
                    amountEdit.getText().clear();
                    // Sends the token, the selected operator code, the amount, the number and a
                    // fixed "19", in that order.
                    final Call<RechargeResponse> rechargeResponseCall = ApiClient.create().prepaid_recharge_callback(userToken,operatorCode,amount,number,"19");
                    rechargeResponseCall.enqueue(new Callback<RechargeResponse>() {
                        @Override
                        public void onResponse(Call<RechargeResponse> call, Response<RechargeResponse> response) {
                            dialog.dismiss();
                            // A reply that arrives after the fragment has detached is dropped, so
                            // getActivity() is never used while it is null.
                            if (getActivity() == null) return;
                            if(response.isSuccessful()){
                                RechargeResponse responseObj =response.body();
                                if (responseObj.error.equals("9")) {
                                    final Dialog dias=new Dialog(getActivity());
                                    dias.setContentView(R.layout.auth_error);
                                    dias.setCanceledOnTouchOutside(false);
                                    // Back and outside touches cannot cancel this dialog, which
                                    // leaves the button as the only exit.
                                    dias.setCancelable(false);
                                    final TextView errorText=dias.findViewById(R.id.error);
                                    Button errorButton=dias.findViewById(R.id.error_button);
                                    String msg=response.body().message;
                                    errorText.setText(msg.toString());
                                    errorButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            prefs=getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
                                            final SharedPreferences.Editor editor = prefs.edit();
                                            // Removes every key in "data", including user_token,
                                            // so Login is opened with no stored token.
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

                                if (responseObj.error.equals("0")) {
                                    // The ContextThemeWrapper applies the DialogSlideAnim style to
                                    // the dialog's theme.
                                    final Dialog rechargeDialog = new Dialog(new ContextThemeWrapper(getActivity(),R.style.DialogSlideAnim));
                                    rechargeDialog.setContentView(R.layout.recharge_dialoge);
                                    // A transparent window background lets the layout's own
                                    // background set the dialog's visible shape.
                                    rechargeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    rechargeDialog.getWindow().setGravity(Gravity.CENTER);
                                    rechargeDialog.setCanceledOnTouchOutside(false);

                                    TextView mResponse = rechargeDialog.findViewById(R.id.response);
                                    Button mAnotherRecharge = rechargeDialog.findViewById(R.id.another_Recharge);
                                    Button mProcessed = rechargeDialog.findViewById(R.id.processed);
                                    mResponse.setText(responseObj.message);
                                    mAnotherRecharge.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Only closes the dialog; the fields were already
                                            // cleared, so they are ready for the next entry.
                                            rechargeDialog.dismiss();
                                        }
                                    });
                                    mProcessed.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Starts DashBoard without dismissing this dialog or
                                            // finishing the host activity.
                                            Intent intent=new Intent(getActivity(),DashBoard.class);
                                            startActivity(intent);
                                        }
                                    });
                                    rechargeDialog.show();
                                    Window window=rechargeDialog.getWindow();
                                    // Full width is applied after show() so that it acts on the
                                    // window the dialog has created.
                                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                                    return;
                                }
                                Snackbar snackbar=Snackbar.make(frame,responseObj.message, Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<RechargeResponse> call, Throwable t) {
                            dialog.dismiss();
                            if (getActivity() == null) return;
                            Toast.makeText(getActivity(),"Connection Time OUT!",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        // Loads the operator list. Until this request returns, operatorCode stays null.
        final ProgressDialog dialog=new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Sends the token and the fixed "DTH" argument, and the reply carries the operators list.
        final Call<BaseOperatorCode> call = ApiClient.create().dthspinner_callback(userToken,"DTH");
        call.enqueue(new Callback<BaseOperatorCode>() {
            @Override
            public void onResponse(Call<BaseOperatorCode> call, Response<BaseOperatorCode> response) {
                dialog.dismiss();
                if (getActivity() == null) return;
                if(response.isSuccessful()){
                    BaseOperatorCode resObj = response.body();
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
                        // Replaced even when the list is null. In that case the spinner gets no
                        // adapter and no selection ever fires.
                        operators = resObj.operators;
                        if (operators != null) {
                            OperatorSpinnerAdapter spinnerAdapter=
                                    new OperatorSpinnerAdapter(getActivity().getApplicationContext(),null,
                                            operators,null,null,null,
                                            null,null
                                    );
                            operatorSpinner.setAdapter(spinnerAdapter);
                            // Row 0 is selected here. When the spinner reports that selection
                            // after the listener below is attached, operatorCode gets the first
                            // operator's code.
                            operatorSpinner.setSelection(0);
                        }
                        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                operatorCode= operators.get(position).opCode;
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        return;
                    }
                    // Any status other than 9 and 0 shows the server's message here.
                    final Snackbar snackbar=Snackbar.make(frame,resObj.message, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<BaseOperatorCode> call, Throwable t) {
                dialog.dismiss();
                if (getActivity() == null) return;
                // Network and conversion failures alike end here with the same toast.
                Toast.makeText(getActivity(),"Connection Time OUT!",Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

}

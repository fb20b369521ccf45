/*
 * Fragment form that submits a wallet request made of an amount, a reference, a payment mode, a
 * bank and a member type. onCreateView wires the submit button and reads the stored token and user
 * type, which decide the label of the second radio option or hide it. It also fills the
 * payment-mode spinner from a fixed array and fetches the bank list for the bank spinner. The
 * spinner and radio listeners store paymentMode, memberType and selectedBankId in fields, and the
 * submit handler reads these with the two text inputs, validates them and posts them through
 * ApiClient. Both requests branch on ERROR: "9" forces logout, "0" succeeds, and any other code
 * shows MESSAGE.
 */
package com.misalix.ezytm.money;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Form state lives in fields: the listeners write them and the submit handler reads them.
 */
public class Walletrequest extends Fragment {


    RadioGroup radioGroup;
    RadioButton adminRadio, distributorRadio;
    FrameLayout frameLayout;
    Button submitButton;
    Spinner modeSpinner, bankSpinner;
    EditText amountField, referenceField;

    SharedPreferences prefs;
    /**
     * paymentMode and memberType stay null until a spinner or radio choice sets them. amount and
     * reference are captured only when submit is pressed.
     */
    String  userToken, userType, paymentMode, memberType, amount, reference;
    /**
     * Bank id sent with the request. It stays 0 until the bank spinner's listener reports a
     * selection, and submit does not validate it.
     */
    int selectedBankId;
    /**
     * Replaced by the list in the bank reply. Spinner position i maps to banks.get(i) because the
     * names are added in list order.
     */
    ArrayList<BankInfo> banks = new ArrayList<>();

    // ##### payment modes shown in 'modeSpinner'
    String[] paymentModes = {"Select Mode", "Cash Deposit", "Cheque Deposit", "Online Transfer(IMPS/NEFT/RTGS)", "ATM Transfer"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_walletrequest, container, false);
        // Writes to DashBoard's static title view, which must already be set when this view is
        // created.
        DashBoard.titleText.setText("Wallet Request");
        DashBoard.titleText.setTextColor(Color.WHITE);

        radioGroup = view.findViewById(R.id.radio_wallet);
        adminRadio = view.findViewById(R.id.admin);
        distributorRadio = view.findViewById(R.id.distrib);
        submitButton= view.findViewById(R.id.submit_button);

        // The listener reads amountField, referenceField and frameLayout, which are assigned
        // further down this method. That works because a click can only arrive after onCreateView
        // has returned.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An untouched field yields an empty string, not null, and the third check catches
                // it.
                amount= amountField.getText().toString();
                reference= referenceField.getText().toString();

                // The checks run in order and only the first failure is reported: payment mode,
                // then member type, then the two text fields together.
                if (paymentMode == null || paymentMode.equals("")){

                    Snackbar.make(frameLayout, "Please select a payment mode!", Snackbar.LENGTH_LONG).show();

                }else if (memberType == null || memberType.equals("")){

                    Snackbar.make(frameLayout, "Please select anyone requested member type!", Snackbar.LENGTH_LONG).show();

                }else if (amount.equals("") || reference.equals("")){

                    Snackbar.make(frameLayout, "Please all the details!", Snackbar.LENGTH_LONG).show();

                }else {



                    if (paymentMode!=null && memberType!=null && amount!=null && reference!=null){



                        // Each submit creates its own dialog, and the matching callback dismisses
                        // it.
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        // Set progressdialog message
                        progressDialog.setMessage("Please wait...");
                        // Tapping outside cannot close the dialog while the request runs.
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();


                        // Sends the values as captured. For example, choosing "Cheque Deposit"
                        // sends that exact label as the mode, the amount goes as the typed text,
                        // and selectedBankId goes as 0 if no bank was chosen.
                        ApiClient.create().wallet_reqSubmit_callback(userToken, memberType, amount, paymentMode, selectedBankId, reference).enqueue(new Callback<StatusResponse>() {
                            @Override
                            public void onResponse(Call<StatusResponse> call, final Response<StatusResponse> response) {
                                // dismiss progress dialog
                                progressDialog.dismiss();
                                // The dialog is dismissed before the activity check so it closes
                                // even after the fragment detaches.
                                if (getActivity() == null) return;

                                // Both inputs are cleared on any reply, including error codes and
                                // non-2xx statuses, but not on a network failure.
                                amountField.getText().clear();
                                referenceField.getText().clear();


                                if (response.isSuccessful()) {

                                    StatusResponse statusResponse = response.body();



                                    // A rejected session gets a non-cancelable dialog showing
                                    // MESSAGE, and its only exit is the logout button.
                                    if (statusResponse.error.equals("9")) {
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

                                                // Clears every key in the "data" preferences, the
                                                // token included, then opens Login and finishes the
                                                // host activity.
                                                prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.clear();
                                                editor.apply();
                                                editor.commit();
                                                Intent intent = new Intent(getActivity(), Login.class);
                                                startActivity(intent);
                                                getActivity().finish();

                                            }
                                        });

                                        dialog.show();
                                        // Set after show() so the displayed window spans the full
                                        // width, with height wrapped to the content.
                                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


                                    } else {


                                        // show success dialog if the response reports no error
                                        if (statusResponse.error.equals("0")) {


                                            // On success, MESSAGE appears in a non-cancelable
                                            // alert with a success icon.
                                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                            alertDialog.setTitle("Message !");
                                            alertDialog.setMessage(statusResponse.message);
                                            alertDialog.setIcon(R.drawable.success);
                                            alertDialog.setCancelable(false);
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            // The animation style goes on the window before show()
                                            // so that the opening animation uses it.
                                            alertDialog.getWindow().getAttributes().windowAnimations = R.style.successDialog;

                                            alertDialog.show();


                                            // A Handler made here binds to the main looper,
                                            // because onResponse runs on the main thread.
                                            final Handler handler = new Handler();
                                            final Runnable runnable = new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Starts DashBoard as a new activity on top; the
                                                    // current activity is not finished.
                                                    Intent intent = new Intent(getActivity(), DashBoard.class);
                                                    startActivity(intent);


                                                }
                                            };

                                            // The dashboard opens 300 ms after the success alert
                                            // appears.
                                            handler.postDelayed(runnable, 300);


                                        } else {
                                            // show snackbar
                                            Snackbar.make(frameLayout, statusResponse.message, Snackbar.LENGTH_LONG).show();

                                        }

                                    }
                                } else {
                                    // A non-2xx status shows the same timeout toast as a network
                                    // failure.
                                    Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<StatusResponse> call, Throwable t) {
                                // dismiss progress dialog
                                progressDialog.dismiss();
                                if (getActivity() == null) return;
                                // Network failures leave the entered amount and reference in
                                // place.
                                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });


        // Read after the submit listener is attached but before any click can arrive. The token
        // goes with both requests on this screen.
        prefs= getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        userToken = prefs.getString("user_token", null);
        userType = prefs.getString("user_type", null);


        // Only the exact spellings shown match. For example, "DISTRIBUTOR" falls through to the
        // else branch, which hides the second option and leaves Admin as the only choice.
        if (userType.equals("Distributor") || userType.equals("distributor")){

            // Distributor users see "Master" as the second option, and choosing it sends
            // memberType "Master".
            distributorRadio.setText("Master");

        }else if (userType.equals("Retailer") || userType.equals("retailer")){

            // Retailer users see "Distributor" here, and choosing it sends that word as
            // memberType.
            distributorRadio.setText("Distributor");

        }else {
            // Removing the background along with the hidden option leaves Admin styled as a single
            // choice.
            radioGroup.setBackground(null);
            distributorRadio.setVisibility(View.GONE);
        }

        frameLayout = view.findViewById(R.id.wallet_req_frame);

        modeSpinner = view.findViewById(R.id.mode_spinner);
        bankSpinner = view.findViewById(R.id.bank_spinner);

        amountField = view.findViewById(R.id.amount_wallet);
        referenceField = view.findViewById(R.id.refernce_wallet);


        // ***** Set modeSpinner with the 'paymentModes' ArrayAdapter
        ArrayAdapter<String> modeSpinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, paymentModes);
        modeSpinner.setAdapter(modeSpinnerArrayAdapter);
        // Position 0 is the "Select Mode" placeholder, which leaves paymentMode null.
        modeSpinner.setSelection(0);

        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The chosen text is used as-is, so the labels in paymentModes are exactly what
                // the server receives.
                String selectedMode = modeSpinner.getSelectedItem().toString();

                // Picking the placeholder again sets paymentMode back to null, so an earlier
                // choice no longer passes submit validation.
                if (selectedMode.equals("Select Mode")) {
                    paymentMode = null;
                    Snackbar.make(frameLayout, "Please select a payment mode!", Snackbar.LENGTH_LONG).show();
                } else {
                    paymentMode = selectedMode;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        // The checked option gets the primary background, white text and a tick icon; the other is
        // reset to black on white with no icon.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener () {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId){

                // The Admin choice always sends memberType "Admin", whatever the user type.
                if(adminRadio.isChecked()){

                    memberType = "Admin";


                    adminRadio.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    adminRadio.setTextColor(Color.WHITE);
                    adminRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_white_24dp, 0);


                    distributorRadio.setTextColor(Color.BLACK);
                    distributorRadio.setBackgroundColor(getResources().getColor(R.color.white));
                    distributorRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
                else if(distributorRadio.isChecked()){


                    // The second option's value follows userType, in step with its label:
                    // Distributor users send "Master" and Retailer users send "Distributor".
                    if (userType.equals("Distributor") || userType.equals("distributor")){

                        memberType = "Master";

                    }else if (userType.equals("Retailer") || userType.equals("retailer")){

                        memberType = "Distributor";

                    }

                    distributorRadio.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    distributorRadio.setTextColor(Color.WHITE);
                    distributorRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_done_white_24dp, 0);



                    adminRadio.setTextColor(Color.BLACK);
                    adminRadio.setBackgroundColor(getResources().getColor(R.color.white));
                    adminRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                }

            }
        });

        // A separate progress dialog covers the bank list load, which starts while the view is
        // being created.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // Set progressdialog message
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // ##### call 'banklist_spinner_callback' to get 'BankListResponse', it will have all bank info
        ApiClient.create().banklist_spinner_callback(userToken, "Distributer").enqueue(new Callback<BankListResponse>() {
            // Runs on the main thread. It dismisses the dialog first, then ignores the reply if
            // the fragment is detached.
            @Override
            public void onResponse(Call<BankListResponse> call, final Response<BankListResponse> response) {
                // dismiss progress dialog
                progressDialog.dismiss();
                if (getActivity() == null) return;

                if (response.isSuccessful()){

                    BankListResponse bankListResponse = response.body();


                    // A rejected session gets the same non-cancelable logout dialog as a rejected
                    // submit.
                    if (bankListResponse.error.equals("9")){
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

                                // Wipes the "data" preferences and returns to Login, finishing the
                                // host activity.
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
                        // Sized after show() to full width with height wrapped to the content.
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);



                    }else {



                        // fill the bank spinner if the response reports no error
                        if (bankListResponse.error.equals("0")) {

                            // The bank list from the reply replaces the field, and the
                            // position-to-bank lookup below reads this list.
                            banks = bankListResponse.banks;




                            // The names are built in the same order as banks, so spinner positions
                            // line up with list indexes.
                            ArrayList<String> bankString = new ArrayList<>();

                            if (banks != null) {
                                for (int i = 0; i < banks.size(); i++) {

                                    bankString.add(banks.get(i).bankName);
                                }

                                if (banks != null) {
                                    // ***** set bankSpinner with 'bankString'
                                    ArrayAdapter<String> bankSpinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, bankString);
                                    bankSpinner.setAdapter(bankSpinnerArrayAdapter);
                                    // The first bank is preselected in the spinner.
                                    bankSpinner.setSelection(0);

                                }
                            }



                            // ##### on 'bankSpinner' item selected
                            bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // ##### set selectedBankId
                                    selectedBankId = banks.get(position).bankId;

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });


                        } else {
                            // show snackbar
                            Snackbar.make(frameLayout, bankListResponse.message, Snackbar.LENGTH_LONG).show();

                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<BankListResponse> call, Throwable t) {
                // dismiss progress dialog
                progressDialog.dismiss();
                if (getActivity() == null) return;
                // With no bank list loaded, the bank spinner stays empty and selectedBankId stays
                // 0.
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();

            }
        });


        // Both network loads continue after return and fill the view when their replies arrive.
        return view;
    }

}

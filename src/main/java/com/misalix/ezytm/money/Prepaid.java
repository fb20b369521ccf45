/*
 * Lets the user recharge a prepaid phone number. When the view is created it loads the operator
 * list into a spinner. The button checks the number and amount, then sends them in one
 * asynchronous request together with the chosen operator code and the stored token. The contact
 * icon opens the system contact picker, and onActivityResult copies the picked contact's first
 * phone number into the number field. The spinner listener, the button handler and the network
 * callbacks all share the fragment's fields, so selectedOperator only holds a value after the
 * operator list has loaded and the spinner has reported a selection. Both requests answer with an
 * error code: "9" forces a logout, "0" means success, and any other code shows the server's
 * message.
 */
package com.misalix.ezytm.money;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Prepaid extends Fragment
{
    /**
     * Replaced by the server's list when the operators load. Spinner positions index straight into
     * it, so it must stay the same list the adapter was built from.
     */
    ArrayList<OperatorSpinnerInfo> operators = new ArrayList<>();
    Spinner spinner;
    Button button;
    ImageView prepaidImage;
    EditText numberField,amountField;

    /**
     * The token is read once per view creation from the "data" preferences and sent with both
     * requests. It is null if no token is stored.
     */
    SharedPreferences prefs;
    String token;
    FrameLayout frameLayout;
    RelativeLayout animLayout;
    ImageView  contactButton;

    Animation animation;
    /**
     * Operator code of the current spinner selection. It stays null until the operator list loads
     * and the spinner reports a selection, and it is sent as it is even then.
     */
    String selectedOperator;
    /**
     * The number and amount are copied here when the button is tapped, so the request still has
     * them after the input fields are cleared.
     */
    String phoneNumber;
    String rechargeAmount;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri contactData = null;
        if (requestCode == 1 && intent != null) {
            contactData = intent.getData();
            // Reads the picked contact's own row. Only its _ID is taken from it, and that _ID is
            // then used to look up the contact's phone rows.
            Cursor cursor =  getActivity().managedQuery(contactData, null, null, null, null);
            if (cursor.moveToFirst())
            {
                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                // Narrows the phone rows to the picked contact by concatenating its _ID into the
                // selection. Only the first matching number is used, even when the contact has
                // several. Without READ_CONTACTS the phone rows can't be read and the field stays as it is.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return;
                Cursor pCur = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = "+contactId, null, null);
                // A contact with no phone rows leaves the field as it is.
                if (pCur.moveToFirst()) {
                    String  contactNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    numberField.setText(contactNumber);
                }
                pCur.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_prepaid,container,false);

        DashBoard.titleText.setText("Prepaid Recharge");
        DashBoard.titleText.setTextColor(Color.WHITE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for storage and contacts permissions every time the view is built on Android 6
            // and later. The answer is not awaited, which is why onActivityResult checks
            // READ_CONTACTS itself before querying phone rows.
            ActivityCompat.requestPermissions(getActivity(), new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_CONTACTS},1);
        }

        prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
        token = prefs.getString("user_token",null);

        spinner = (Spinner) view.findViewById(R.id.prepaid_spinner);
        button = (Button) view.findViewById(R.id.prepaid_button);
        prepaidImage = (ImageView) view.findViewById(R.id.prepaid_img);
        numberField = (EditText) view.findViewById(R.id.prepaid_edit_number);
        amountField = (EditText) view.findViewById(R.id.prepaid_amount);
        frameLayout = (FrameLayout) view.findViewById(R.id.prepaid_fram);
        animLayout  = (RelativeLayout) view.findViewById(R.id.anim_layout);
        contactButton  = (ImageView) view.findViewById(R.id.contact);


        // The swing animation plays once on animLayout each time the view is created.
        animation  = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.swing);
        animLayout.startAnimation(animation);
        
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // trim removes only leading and trailing whitespace, so spaces inside the number
                // are kept.
                phoneNumber = numberField.getText().toString().trim();
                rechargeAmount = amountField.getText().toString().trim();

                // Accepts exactly 10 characters after trimming. For example, "98765 43210" has an
                // inner space, so it is 11 characters and is rejected. The characters are not
                // checked to be digits.
                if(phoneNumber.length()<10||phoneNumber.length()>10)
                {
                    Snackbar.make(frameLayout, "Please enter valid phone number", Snackbar.LENGTH_LONG).show();
                }
                else
                {
                    // Any non-empty amount passes; it is not parsed or range-checked before
                    // sending.
                    if(rechargeAmount.length()>0)
                    {
                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        // The fields are cleared before the reply arrives, so a rejected or failed
                        // recharge leaves them empty. The request uses the values already copied
                        // into phoneNumber and rechargeAmount.
                        numberField.getText().clear();
                        amountField.getText().clear();
                        // Arguments go in the order token, operator code, amount, number and the
                        // fixed "19". Retrofit's enqueue runs the call in the background and
                        // delivers the callback on the main thread.
                        ApiClient.create().prepaid_recharge_callback(token,selectedOperator, rechargeAmount,phoneNumber,"19").enqueue(new Callback<RechargeResponse>() {
                            @Override
                            public void onResponse(Call<RechargeResponse> call, Response<RechargeResponse> response) {

                                // The progress dialog is dismissed before the detach check, so it
                                // closes even if the fragment has left its activity. The check
                                // then skips all work that needs getActivity. An unsuccessful HTTP
                                // response only closes the dialog.
                                progressDialog.dismiss();
                                if (getActivity() == null) return;
                                if(response.isSuccessful())
                                {
                                    RechargeResponse rechargeStatus = response.body();

                                    // "9": the session is no longer valid, only a logout is offered
                                    if (rechargeStatus.error.equals("9"))
                                    {
                                        // The dialog cannot be closed by the back key or an
                                        // outside touch, so the logout button is the only way out.
                                        final Dialog authDialog = new Dialog(getActivity());
                                        authDialog.setContentView(R.layout.auth_error);
                                        authDialog.setCanceledOnTouchOutside(false);
                                        authDialog.setCancelable(false);

                                        TextView error = (TextView) authDialog.findViewById(R.id.error);
                                        Button logout = (Button) authDialog.findViewById(R.id.error_button);

                                        error.setText(response.body().message.toString());

                                        logout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                prefs = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);

                                                SharedPreferences.Editor edit = prefs.edit();

                                                // Clears every key in "data", not only user_token,
                                                // so the next login starts from empty preferences.
                                                edit.clear();
                                                edit.apply();
                                                edit.commit();

                                                Intent intent = new Intent(getActivity(), Login.class);
                                                startActivity(intent);
                                                // Finishing the host activity removes it from the
                                                // back stack, so the back key after login does not
                                                // return to it.
                                                getActivity().finish();
                                            }
                                        });
                                        authDialog.show();
                                        authDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    }
                                    else
                                    {

                                        if(rechargeStatus.error.equals("0"))
                                        {
                                            // The success dialog uses the DialogSlideAnim style.
                                            // Its transparent window background lets the layout's
                                            // own background show.
                                            final Dialog dialog = new Dialog(new ContextThemeWrapper(getActivity(), R.style.DialogSlideAnim));
                                            dialog.setContentView(R.layout.recharge_dialoge);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                            dialog.getWindow().setGravity(Gravity.CENTER);
                                            dialog.setCanceledOnTouchOutside(false);

                                            TextView response_textview = (TextView) dialog.findViewById(R.id.response);
                                            Button another_recharge = (Button) dialog.findViewById(R.id.another_Recharge);
                                            Button view_process = (Button) dialog.findViewById(R.id.processed);
                                            response_textview.setText(rechargeStatus.message);

                                            another_recharge.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Only closes the dialog, leaving the cleared form
                                                    // ready for the next recharge.
                                                    dialog.dismiss();
                                                }
                                            });

                                            view_process.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Starts a new DashBoard on top of the current
                                                    // activity without finishing it.
                                                    Intent intent = new Intent(getActivity(),DashBoard.class);
                                                    startActivity(intent);
                                                }
                                            });

                                            dialog.show();
                                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        }
                                        else
                                        {

                                            // Any code other than "9" and "0" shows the server's
                                            // message in a snackbar.
                                            Snackbar.make(frameLayout, response.body().message, Snackbar.LENGTH_LONG).show();
                                        }
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<RechargeResponse> call, Throwable t) {

                                progressDialog.dismiss();
                                if (getActivity() == null) return;
                                // Every failure, not only a timeout, shows this same message.
                                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                    else {
                        Snackbar.make(frameLayout, "Please enter valid recharge amount", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

        // A second progress dialog covers the operator load. That load starts when the view is
        // created, independently of the recharge button.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // "PREPAID" selects the operator category. The reply uses the same error codes as the
        // recharge call.
        ApiClient.create().prepaidspinner_callback(token,"PREPAID").enqueue(new Callback<OperatorRechargeResponse>() {
            @Override
            public void onResponse(Call<OperatorRechargeResponse> call, Response<OperatorRechargeResponse> response) {

                progressDialog.dismiss();
                if (getActivity() == null) return;
                if(response.isSuccessful()) {
                    OperatorRechargeResponse result = response.body();

                    if (result.error.equals("9"))
                    {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.auth_error);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        TextView error = (TextView) dialog.findViewById(R.id.error);
                        Button logout = (Button) dialog.findViewById(R.id.error_button);

                        error.setText(response.body().message.toString());

                        logout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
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
                    else
                        {
                            if (result.error.equals("0"))
                            {
                                // If the server sends no list, the spinner gets no adapter, so no
                                // selection is ever reported and selectedOperator stays null.
                                operators = result.operators;
                                if (operators != null)
                                {
                                    // Only the context and the operator list are passed; the
                                    // remaining six arguments are null.
                                    OperatorSpinnerAdapter adapters = new OperatorSpinnerAdapter(getActivity().getApplicationContext(), operators, null, null,null,null,null,null);

                                    spinner.setAdapter(adapters);
                                    // Position 0 is selected here. selectedOperator is filled only
                                    // when the spinner reports a selection to the listener
                                    // attached just below.
                                    spinner.setSelection(0);
                                }
                                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                    {
                                        // position indexes the same operators list the adapter was
                                        // built from, so both must stay in step.
                                        selectedOperator = operators.get(position).opcode;
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                            }
                            else
                                {
                                    Snackbar.make(frameLayout,result.message, Snackbar.LENGTH_LONG).show();
                                }
                        }
                }
            }

            @Override
            public void onFailure(Call<OperatorRechargeResponse> call, Throwable t) {

                progressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Connection Time OUT!", Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }
}

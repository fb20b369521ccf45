/*
 * Screen for a postpaid mobile recharge. On creation it sets the DashBoard title, requests storage
 * and contacts permissions on Android 6.0 and later, plays a swing animation, and fetches the
 * "POSTPAID" operator list to fill the spinner. Picking a spinner item stores that operator's
 * opcode in operatorCode, which the recharge request then sends along with the token, amount,
 * number and a fixed "19". The contact icon opens the system contact picker, and onActivityResult
 * copies the chosen contact's first phone number into the number field. For both server calls,
 * code "9" leads to a blocking dialog that wipes the stored preferences and returns to Login, "0"
 * is the success path, and other codes show the server message in a Snackbar.
 */
package com.misalix.ezytm.money;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Postpaid extends Fragment {
    RelativeLayout animLayout;
    Spinner operatorSpinner;
    Button rechargeButton;
    ImageView  prepaidImage,contactButton;
    EditText numberField, amountField;
    /**
     * phoneNumber and rechargeAmount are captured, trimmed, on each recharge click, before the
     * fields are cleared.
     */
    String phoneNumber,rechargeAmount,userToken;
    /**
     * Stays null until the spinner listener has run; the recharge call sends whatever value it
     * holds at that moment.
     */
    String operatorCode;
    /**
     * Replaced by the server list on code "0"; the spinner adapter is built from the same list, so
     * spinner positions index into it directly.
     */
    ArrayList<OperatorInfo> operators = new ArrayList<>();
    FrameLayout amountFrame;
    SharedPreferences prefs;
    Animation swingAnimation;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v=inflater.inflate(R.layout.fragment_postpaid, container, false);


        // DashBoard exposes its title view statically, so this fragment relabels the shared
        // toolbar text for this screen.
        DashBoard.titleText.setText("Postpaid Recharge");
        DashBoard.titleText.setTextColor(Color.WHITE);


        // Runtime permissions exist only from API 23 (M) onward; older versions grant them at
        // install. Request code 1 arrives in onRequestPermissionsResult, not in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS}, 1);
        }

        operatorSpinner=v.findViewById(R.id.prepaid_spinner);
        rechargeButton=v.findViewById(R.id.prepaid_button);
        prepaidImage=v.findViewById(R.id.prepaid_img);
        numberField=v.findViewById(R.id.postpaid_number);
        amountField=v.findViewById(R.id.postpaid_amount);
        amountFrame=v.findViewById(R.id.postpaid_frame);
        contactButton=v.findViewById(R.id.contact);

        // A missing "user_token" yields null, which is passed unchanged to the operator and
        // recharge calls.
        prefs = Postpaid.this.getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);
        userToken = prefs.getString("user_token",null);

        animLayout = v.findViewById(R.id.anim_layout);
        swingAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.swing);

        animLayout.startAnimation(swingAnimation);

        // Request code 1 is the value onActivityResult matches to handle the picked contact.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the Contacts URI returns the chosen contact's content URI in the
                // result Intent's data.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming means leading and trailing spaces do not count toward the length check
                // below.
                phoneNumber=numberField.getText().toString().trim();
                rechargeAmount=amountField.getText().toString().trim();




                // The number must be exactly 10 characters: "987654321" (9) and "98765432100" (11)
                // fail, while "98765 4321" passes because only length is checked. For the amount,
                // only emptiness is checked.
                if (phoneNumber.length()<10 || phoneNumber.length()>10){
                    Snackbar.make(amountFrame,"Please enter valid phone number", Snackbar.LENGTH_LONG).show();
                }else if (rechargeAmount.length()<=0){
                    Snackbar.make(amountFrame,"Please enter valid recharge amount", Snackbar.LENGTH_LONG).show();
                }
                else{

                    final ProgressDialog progressDialog = new ProgressDialog(Postpaid.this.getActivity());
                    progressDialog.setMessage("Please wait...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    // Clearing here is safe because the values were already copied into
                    // phoneNumber and rechargeAmount.
                    numberField.getText().clear();
                    amountField.getText().clear();

                    // Goes through prepaid_recharge_callback with the fixed argument "19"; the
                    // operator code comes from the spinner selection.
                    ApiClient.create().prepaid_recharge_callback(userToken,operatorCode,rechargeAmount,phoneNumber,"19")
                            .enqueue(new Callback<RechargeResponse>() {
                                @Override
                                public void onResponse(Call<RechargeResponse> call, Response<RechargeResponse> response) {

                                    progressDialog.dismiss();
                                    // The progress dialog is dismissed first; then, if the
                                    // fragment has left its activity in the meantime, the handler
                                    // stops before building dialogs on a null context.
                                    if (getActivity() == null) return;
                                    // A non-2xx reply ends here with no message beyond closing the
                                    // progress dialog.
                                    if (response.isSuccessful()){

                                        RechargeResponse result = response.body();

                                        if (result.error.equals("9")) {

                                            final Dialog dialog = new Dialog(Postpaid.this.getActivity());
                                            dialog.setContentView(R.layout.auth_error);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setCancelable(false);

                                            TextView textView;
                                            Button doneButton;

                                            textView = (TextView) dialog.findViewById(R.id.error);
                                            doneButton = (Button) dialog.findViewById(R.id.error_button);

                                            textView.setText(response.body().message.toString());

                                            doneButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {  prefs = Postpaid.this.getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);

                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.clear();
                                                    editor.apply();
                                                    editor.commit();
                                                    Intent intent = new Intent(Postpaid.this.getActivity(),Login.class);
                                                    startActivity(intent);
                                                    Postpaid.this.getActivity().finish();
                                                }
                                            });
                                            dialog.show();

                                            Window window = dialog.getWindow();
                                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                                        }

                                        else if (result.error.equals("0")){

                                            // The ContextThemeWrapper applies the DialogSlideAnim
                                            // style, and the transparent window background lets
                                            // the layout's own shape show.
                                            final Dialog dialog = new Dialog(new ContextThemeWrapper(Postpaid.this.getActivity(),R.style.DialogSlideAnim));
                                            dialog.setContentView(R.layout.recharge_dialoge);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.getWindow().setGravity(Gravity.CENTER);
                                            dialog.setCanceledOnTouchOutside(false);

                                            TextView textView;
                                            Button anotherRechargeButton,processedButton;

                                            textView = (TextView) dialog.findViewById(R.id.response);
                                            anotherRechargeButton = (Button) dialog.findViewById(R.id.another_Recharge);
                                            processedButton = (Button) dialog.findViewById(R.id.processed);

                                            textView.setText(result.message);

                                            // Only closes the dialog; the input fields were
                                            // already cleared, so a new recharge can be entered at
                                            // once.
                                            anotherRechargeButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            // Starts DashBoard without dismissing the dialog or
                                            // finishing the current activity.
                                            processedButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    Intent intent = new Intent(getActivity(),DashBoard.class);
                                                    startActivity(intent);


                                                }
                                            });

                                            dialog.show();
                                            Window window = dialog.getWindow();
                                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                                        }

                                        else {
                                            Snackbar.make(amountFrame,result.message, Snackbar.LENGTH_LONG).show();
                                        }


                                    }
                                }

                                @Override
                                public void onFailure(Call<RechargeResponse> call, Throwable t) {
                                    progressDialog.dismiss();
                                    if (getActivity() == null) return;
                                    Toast.makeText(getActivity(),"Connection Time OUT!",Toast.LENGTH_LONG).show();

                                }
                            });
                }
            }
        });
        // The operator list is requested as soon as the view is created; outside touches cannot
        // close this dialog while it loads.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // "POSTPAID" selects which operators the server returns, and they fill the spinner.
        ApiClient.create().postpaid_spinner_callback(userToken,"POSTPAID")
                .enqueue(new Callback<OperatorPlanResponse>() {
                    @Override
                    public void onResponse(Call<OperatorPlanResponse> call, Response<OperatorPlanResponse> response) {
                        progressDialog.dismiss();
                        // Same detach guard as the recharge callback: the dialog is dismissed,
                        // then nothing else runs without an activity.
                        if (getActivity() == null) return;
                        if (response.isSuccessful()){
                            OperatorPlanResponse result= response.body();
                            String status=result.error;

                            // Code "9" shows the same blocking logout dialog as the recharge flow.
                            if (status.equals("9")) {

                                final Dialog dialog = new Dialog(Postpaid.this.getActivity());
                                dialog.setContentView(R.layout.auth_error);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);

                                TextView textView;
                                Button doneButton;

                                textView = (TextView) dialog.findViewById(R.id.error);
                                doneButton = (Button) dialog.findViewById(R.id.error_button);

                                textView.setText(response.body().message.toString());

                                doneButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                        prefs = Postpaid.this.getActivity().getSharedPreferences("data",Context.MODE_PRIVATE);

                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.clear();
                                        editor.apply();
                                        editor.commit();
                                        Intent intent = new Intent(Postpaid.this.getActivity(),Login.class);
                                        startActivity(intent);
                                        Postpaid.this.getActivity().finish();
                                    }
                                });
                                dialog.show();

                                Window window = dialog.getWindow();
                                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                            }

                            else if (status.equals("0")){

                                // A null list from the server skips adapter setup, but the
                                // selection listener is still attached below.
                                operators=result.operators;
                                if (operators!=null) {
                                    // Only the operator list is passed to the adapter; the other
                                    // constructor arguments are null.
                                    OperatorSpinnerAdapter operatorSpinnerAdapter = new OperatorSpinnerAdapter(Postpaid.this.getActivity().getApplicationContext(), null, null, null, operators,null, null,null);
                                    operatorSpinner.setAdapter(operatorSpinnerAdapter);
                                    // Starts at the first operator so the spinner shows an entry
                                    // before the user picks one.
                                    operatorSpinner.setSelection(0);
                                }


                                operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent,
                                                               View view, int position, long id) {
                                        // position matches the index in operators because the
                                        // adapter was built from that same list.
                                        operatorCode=operators.get(position).opcode;

                                    }
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        // Nothing to do
                                    }
                                });

                            }

                            else {
                                // Any other code shows the server message, and the spinner keeps
                                // whatever it held before.
                                Snackbar.make(amountFrame,result.message, Snackbar.LENGTH_LONG).show();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<OperatorPlanResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        if (getActivity() == null) return;

                        // A failed operator request leaves the spinner without new entries, so
                        // operatorCode is not set from it.
                        Toast.makeText(getActivity(),"Connection Time OUT!",Toast.LENGTH_LONG).show();
                    }
                });
        return v;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // 1 is the request code used when launching the contact picker.
        if (reqCode==1) {
            // data is null when the user backs out of the picker without choosing anyone.
            if (data != null) {
                Uri uri = data.getData();
                String[] projection = null;
                // A null projection returns every column, and managedQuery ties the cursor's
                // lifetime to the activity.
                Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
                // An empty result leaves the number field unchanged.
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the _ID column is
                    // not present.
                    int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                    String id = cursor.getString(columnIndex);
                    ContentResolver cr = getActivity().getContentResolver();
                    // Without READ_CONTACTS the phone rows can't be read and the field stays as it is.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return;
                    // Selects the phone rows whose CONTACT_ID equals the picked contact's id,
                    // which is put directly into the selection string.
                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    // Only the first returned row is used, so a contact with several numbers fills
                    // in just one of them.
                    if (phones.moveToFirst()) {
                        // "data1" is the column behind Phone.NUMBER. The number is copied as
                        // stored, so "+91 98765 43210" (15 characters) would fail the 10-character
                        // check when Recharge is pressed.
                        String cNumber = phones.getString(phones.getColumnIndex("data1"));
                        numberField.setText(cNumber);
                    }
                    // Only the phones cursor is closed here; the managedQuery cursor is left for
                    // the activity to manage.
                    phones.close();
                }
            }
        }
    }

}

/*
 * Runs the sign-in screen. On open it asks for runtime permissions, fetches company contact
 * details for the footer behind a progress dialog, and wires a tap on the password field's end
 * icon to show or hide the password. The login button validates both fields, checks connectivity
 * and posts the credentials. On success it saves the token and user type to the "data"
 * preferences, which MainActivity reads at launch to choose between DashBoard and Login. It also
 * keeps any server news in a static field and opens DashBoard.
 */
package com.misalix.ezytm.money;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends AppCompatActivity {

    EditText mobileInput;
    EditText passwordInput;
    Button loginButton;
    LinearLayout loginLayout;
    SharedPreferences prefs;
    ArrayList<CompanyInfo> companyDetails = new ArrayList<>();
    TextView companyText;
    TextView placeText;
    TextView phoneText;
    TextView emailText;
    TextView forgotText;
    /**
     * 1 means the password is masked and 0 means it is shown; each tap on the end icon flips it.
     */
    int passwordToggleState = 1;
    /**
     * Static, so it outlives this activity instance; it is only written after a successful login
     * that carries news.
     */
    static String news;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginButton = (Button) findViewById(R.id.loginbutton);
        mobileInput = (EditText) findViewById(R.id.loginmobile);
        passwordInput = (EditText) findViewById(R.id.loginpassword);
        loginLayout = (LinearLayout) findViewById(R.id.loginlayout);

        // Runtime permission prompts exist from API 23; older versions grant these at install, so
        // nothing is requested there. The request code is 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(Login.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_CONTACTS,Manifest.permission.CALL_PHONE}, 1);
        }

        companyText = (TextView) findViewById(R.id.company);
        phoneText = (TextView) findViewById(R.id.phone);
        placeText = (TextView) findViewById(R.id.place);
        emailText = (TextView) findViewById(R.id.email);
        forgotText = (TextView) findViewById(R.id.forgot);

        forgotText.setOnClickListener(view -> {
            Intent mainIntent=new Intent(Login.this,Forgot.class);
            Login.this.startActivity(mainIntent);
            Login.this.overridePendingTransition(R.anim.slide_up, R.anim.slide_up);
        });

        // isNetworkAvailable already shows the no-internet snackbar when it returns false; the
        // company lookup below is issued either way.
        if (!isNetworkAvailable()) {
            isNetworkAvailable();
        }
        ProgressDialog progressDialog = new ProgressDialog(Login.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // The contact lookup runs on every open of this screen, before any login, and the dialog
        // stays up until a callback dismisses it.
        ApiInterface accountService = ApiClient.create();
        Call<CompanyResponse> company=accountService.contact_callback();

        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can touch the views directly.
        company.enqueue(new Callback<CompanyResponse>() {
            @Override
            public void onResponse(Call<CompanyResponse> call, Response<CompanyResponse> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    // The server signals success with error "0"; any other value is shown as its
                    // own text in the snackbar.
                    if (response.body().error.equals("0")) {
                        companyDetails = response.body().companies;
                        // An empty company list leaves the fields as they are.
                        if (companyDetails.isEmpty()) return;
                        // Only the first company is shown, even if the server returns several.
                        CompanyInfo ci = companyDetails.get(0);
                        companyText.setText(ci.companyName.toString());
                        phoneText.setText(ci.phone.toString());
                        placeText.setText(ci.officeAddress.toString());
                        // Email is the only field checked for null; name, phone and address are
                        // expected to be present.
                        if (ci.email != null) {
                            emailText.setText(ci.email.toString());
                        }
                    } else {
                        Snackbar.make(loginLayout, response.body().error.toString(), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<CompanyResponse> call, Throwable t) {
                progressDialog.dismiss();
                Snackbar.make(loginLayout, "Connection Time OUT!", Snackbar.LENGTH_LONG).show();
            }
        });

        passwordInput.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the end (right) drawable. A lift whose x is
                // within its width of the right edge counts as a tap on the icon; with right 1000
                // and a 72-wide icon, x 928 or more toggles.
                if (motionEvent.getRawX() >= (passwordInput.getRight() - passwordInput.getCompoundDrawables()[2].getBounds().width())) {

                    if (passwordToggleState == 1) {
                        passwordToggleState = 0;
                        // With an empty field the state still flips but the input type and icon
                        // stay, so the next tap on a filled field applies the opposite mode.
                        if (passwordInput.getText().length() > 0) {
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock, 0, R.drawable.ic_visibility_gray_24dp, 0);
                            // Returning true consumes the tap so the EditText does not also move
                            // the cursor or open the keyboard for it.
                            return true;
                        } else {
                            return true;
                        }
                    } else if (passwordToggleState == 0) {
                        passwordToggleState = 1;
                        if (passwordInput.getText().length() > 0) {
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lock, 0, R.drawable.ic_visibility_off_gray_24dp, 0);
                            return true;
                        }else {
                            return true;
                        }
                    }
                    return true;
                }
            }
            // Other touches fall through so normal typing and cursor placement still work.
            return false;
        });


        loginButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               // The mobile field is checked first, so when both
                                               // are empty only it gets the error and focus.
                                               if (!validateText(mobileInput))
                                                   return;
                                               if (!validateText(passwordInput))
                                                   return;

                                               if (isNetworkAvailable())
                                               {
                                                   final ProgressDialog progressDialog = new ProgressDialog(Login.this);
                                                   progressDialog.setMessage("Please wait...");
                                                   progressDialog.show();
                                                   ApiInterface accountService = ApiClient.create();
                                                   // The mobile number is trimmed but the password is
                                                   // sent exactly as typed, so surrounding spaces
                                                   // count.
                                                   Call<LoginResponse> account = accountService.logincallback(mobileInput.getText().toString().trim(), passwordInput.getText().toString());

                                                   account.enqueue(new Callback<LoginResponse>() {
                                                       @Override
                                                       public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                                           if (response.body() != null) {
                                                               if (response.body().error.equals("0")) {
                                                                   prefs = getSharedPreferences("data", Context.MODE_PRIVATE);
                                                                   SharedPreferences.Editor editor = prefs.edit();
                                                                   editor.putString("user_token", response.body().tokenId);
                                                                   editor.putString("user_type", response.body().userType);
                                                                   // commit writes synchronously, so the token is on
                                                                   // disk before DashBoard starts and before the next
                                                                   // launch's splash reads it.
                                                                   editor.commit();
                                                                   // String.valueOf turns a null field into "null", so
                                                                   // news is only replaced when the server sent a
                                                                   // value; otherwise the earlier value stays.
                                                                   if (!String.valueOf(response.body().news).equals("null"))
                                                                        news = response.body().news.toString();
                                                                   progressDialog.hide();
                                                                   Intent intent = new Intent(getApplicationContext(), DashBoard.class);
                                                                   // This activity is not finished, so back from
                                                                   // DashBoard returns to the login screen.
                                                                   startActivity(intent);
                                                               } else {
                                                                   response.body().error.equals("4");
                                                                   progressDialog.hide();
                                                                   Snackbar.make(loginLayout, response.body().message, Snackbar.LENGTH_LONG).show();
                                                               }
                                                           } else {
                                                               // A null body covers non-2xx replies and empty
                                                               // bodies; both are reported as a timeout.
                                                               progressDialog.dismiss();
                                                               Snackbar.make(loginLayout, "Connection Time OUT!", Snackbar.LENGTH_LONG).show();
                                                           }
                                                       }

                                                       @Override
                                                       public void onFailure(Call<LoginResponse> call, Throwable t) {
                                                           progressDialog.hide();
                                                           Snackbar.make(loginLayout, "Connection Time OUT!", Snackbar.LENGTH_LONG).show();
                                                       }
                                                   });
                                               } else
                                               {
                                                   showNoInternetSnackbar();
                                               }
                                           }
                                       });
    }

    /**
     * Whitespace-only input counts as empty. On failure the error and focus go to the given field.
     * It touches only that field, so it can be static.
     */
    private static boolean validateText(EditText inputText) {
        if (inputText.getText().toString().trim().length() > 0) {
            return true;
        }
        inputText.setError("please fill the details...");
        inputText.requestFocus();
        return false;
    }

    /**
     * Mobile, Wi-Fi and the active network are each checked, and any one connected or connecting
     * counts as online.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo active = conMgr.getActiveNetworkInfo();
        if ((mobile != null && mobile.isConnectedOrConnecting())
                || (wifi != null && wifi.isConnectedOrConnecting())
                || (active != null && active.isConnectedOrConnecting())) {
            return true;
        } else {
            // The snackbar is a side effect of the check, so callers get the message without
            // showing it themselves.
            showNoInternetSnackbar();
            return false;
        }
    }

    private void showNoInternetSnackbar() {
        TextView textView;
        // RETRY reruns the check, which shows this same snackbar again while still offline.
        Snackbar snackbar = Snackbar
                .make(loginLayout, "No internet connection!", Snackbar.LENGTH_LONG)
                .setAction("RETRY", v -> isNetworkAvailable());

        // Changing message text color
        View view = snackbar.getView();
        // snackbar_text is the message view inside the support-library Snackbar layout.
        textView = (TextView) view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }
}

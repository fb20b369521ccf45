/*
 * Runs the signed-in main screen: a three-page pager (Home, Service, My Account) with a tab strip,
 * plus a drawer whose items swap history screens into dashboard_frame while the pager is hidden.
 * The profile is fetched with the token stored in the "data" preferences, and fills the drawer
 * header and the balance text. An error code "9" from the server opens a dialog that cannot be
 * dismissed, clears the preferences and returns to Login. The tab listener and onBackPressed share
 * tabPosition and titleText to keep the toolbar title in step with what is shown. The toolbar,
 * title and rupee layout are static so that hosted fragments can change them, and the cache
 * directory is emptied when the screen is destroyed.
 */
package com.misalix.ezytm.money;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashBoard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static Toolbar toolbar;

    TextView navigationName, navigationNumber, dashBalance;

    SharedPreferences preferences;

    Fragment currentFragment;

    FrameLayout dashboardFrame;

    static String userName, userType, userNumber, userEmail, userBalance;

    FragmentTransaction transaction;

    FragmentManager fragmentManager;

    public static TextView titleText;

    private TabLayout tabLayout;

    String userToken;

    private ViewPager viewPager;

    RelativeLayout dashRelativeLayout;

    NavigationView navigationView;

    Handler handler;

    public static LinearLayout toolRsLayout;

    int tabPosition;


    /**
     * Deletes a file, or a directory depth first, and returns true only if every entry and the
     * directory itself were removed. It stops at the first child that fails, leaving the remaining
     * entries in place. A null or missing path returns false. For example, a directory holding
     * files a and b deletes a, then b, then itself.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isFile())
            return fileOrDirectory.delete();

        if (fileOrDirectory == null || !fileOrDirectory.isDirectory())
            return false;

        String[] children = fileOrDirectory.list();
        for (int i = 0; i < children.length; i++) {
            boolean success = deleteRecursive(new File(fileOrDirectory, children[i]));
            if (!success) {
                return false;
            }
        }

        // The directory is now empty so delete it
        return fileOrDirectory.delete();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);

        // Stored in a static field so that fragments hosted here can reach the toolbar views.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dashboardFrame = (FrameLayout) findViewById(R.id.dashboard_frame);

        dashRelativeLayout = (RelativeLayout) findViewById(R.id.dash_relative);

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // header view already present in the navigation drawer
        final View headerView = navigationView.getHeaderView(0);
        // These views live inside the drawer header, which is a separate inflated view, so they
        // are looked up on the header rather than on the activity layout.
        navigationName = (TextView) headerView.findViewById(R.id.navigation_name);
        navigationNumber = (TextView) headerView.findViewById(R.id.navigation_number);

        dashBalance = (TextView) findViewById(R.id.dash_balance);


        viewPager = (ViewPager) findViewById(R.id.viewp);
        // The adapter must be set before setupWithViewPager so that the tabs are built from its
        // page titles. The three getTabAt calls below rely on exactly the three pages added there;
        // with fewer pages getTabAt would return null.
        setupViewPager(viewPager);


        tabLayout = (TabLayout) findViewById(R.id.tab);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.getTabAt(0).setIcon(R.drawable.ic_home);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_service);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_dashperson);


        // Static, so fragments such as DataCard set their own title here. The tab listener and
        // onBackPressed overwrite it when the user returns to the pager.
        titleText = (TextView) findViewById(R.id.tool_text);
        toolRsLayout = (LinearLayout) findViewById(R.id.tool_rs);

        titleText.setText(R.string.apptitle);
        titleText.setTextColor(Color.WHITE);


        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);

        // Null when no token has been saved, and passed unchanged to the profile request.
        userToken = preferences.getString("user_token", null);


        // Needs userToken and the header and balance views assigned first, because the
        // asynchronous callback writes into those views.
        loadProfile();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The profile is fetched again on every scroll state change. A single swipe passes
                // through dragging, settling and idle, so one swipe can send several requests.
                loadProfile();
            }
        });


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Selecting or reselecting a tab brings the pager back over dashboard_frame, tints the
        // icon and records tabPosition for onBackPressed. It then sets the title by comparing the
        // tab text with the titles given in setupViewPager; text that matches none of them leaves
        // the title unchanged.
        TabLayout.OnTabSelectedListener tabCallback = new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setVisibility(View.VISIBLE);
                dashboardFrame.setVisibility(View.GONE);

                tab.getIcon().setColorFilter(Color.parseColor("#f91528cc"), PorterDuff.Mode.SRC_IN);
                tabPosition = tab.getPosition();

                if (tab.getText().equals("Home")) {
                    titleText.setText(R.string.apptitle);
                    titleText.setTextColor(Color.WHITE);
                } else if (tab.getText().equals("Service")) {
                    titleText.setText("Service");
                    titleText.setTextColor(Color.WHITE);
                } else if (tab.getText().equals("My Account")) {
                    titleText.setText("My Account");
                    titleText.setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Resets the icon of the tab being left, so that only the current tab keeps the
                // tint applied on selection.
                tab.getIcon().setColorFilter(Color.parseColor("#FFFFFFFF"), PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselection needs the same handling because tapping the current tab while a
                // drawer screen is showing fires only this callback, not onTabSelected.
                viewPager.setVisibility(View.VISIBLE);
                dashboardFrame.setVisibility(View.GONE);
                tab.getIcon().setColorFilter(Color.parseColor("#f91528cc"), PorterDuff.Mode.SRC_IN);

                tabPosition = tab.getPosition();

                if (tab.getText().equals("Home")) {
                    titleText.setText(R.string.apptitle);
                    titleText.setTextColor(Color.WHITE);
                } else if (tab.getText().equals("Service")) {
                    titleText.setText("Service");
                    titleText.setTextColor(Color.WHITE);
                } else if (tab.getText().equals("My Account")) {
                    titleText.setText("My Account");
                    titleText.setTextColor(Color.WHITE);
                }
            }
        };

        tabLayout.setOnTabSelectedListener(tabCallback);


        handler = new Handler();


        final Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                Home home = new Home();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.dashboard_frame, home, "f");
                transaction.commit();
                handler.postDelayed(this, 1000);
            }
        };

    }


    /**
     * The order of addFragment calls fixes the tab indexes 0, 1 and 2 that the icon setup and
     * tabPosition in onBackPressed depend on.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Home(), "Home");
        adapter.addFragment(new Services(), "Service");
        adapter.addFragment(new MyAccount(), "My Account");
        viewPager.setAdapter(adapter);
    }


    /**
     * Each known item hides the pager, shows dashboard_frame and replaces its content with a new
     * fragment under its own tag. These transactions are not added to the back stack, so the next
     * back press takes the else branch of onBackPressed and shows the pager again. An unknown id
     * only closes the drawer. Returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.fund_list) {
            viewPager.setVisibility(View.GONE);
            dashboardFrame.setVisibility(View.VISIBLE);
            currentFragment = new FundRequestFrag();
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.dashboard_frame, currentFragment, "c");
            transaction.commit();
        } else if (id == R.id.credit_list) {
            viewPager.setVisibility(View.GONE);
            dashboardFrame.setVisibility(View.VISIBLE);
            currentFragment = new Creditfragment();
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.dashboard_frame, currentFragment, "a");
            transaction.commit();
        } else if (id == R.id.debit_list) {
            viewPager.setVisibility(View.GONE);
            dashboardFrame.setVisibility(View.VISIBLE);
            currentFragment = new DebitWalletHistory();
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.dashboard_frame, currentFragment, "b");
            transaction.commit();
        } else if (id == R.id.recharge_history) {
            viewPager.setVisibility(View.GONE);
            dashboardFrame.setVisibility(View.VISIBLE);
            currentFragment = new RechargeHistory();
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.dashboard_frame, currentFragment, "d");
            transaction.commit();
        } else if (id == R.id.trans_history) {
            viewPager.setVisibility(View.GONE);
            dashboardFrame.setVisibility(View.VISIBLE);
            currentFragment = new TransactionHistory();
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.dashboard_frame, currentFragment, "e");
            transaction.commit();
        } else if (id == R.id.money_transfer) {
            viewPager.setVisibility(View.GONE);
            dashboardFrame.setVisibility(View.VISIBLE);
            currentFragment = new MoneyTransferHistory();
            fragmentManager = getSupportFragmentManager();
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.dashboard_frame, currentFragment, "f");
            transaction.commit();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer, and leaves the screen when the pager shows with nothing to
     * pop. Otherwise it restores the title of the last selected tab and shows the pager again in
     * place of dashboard_frame.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && viewPager.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {

            // tabPosition keeps its default of 0 until a tab callback runs, so before any tab has
            // been touched the app title is restored.
            if (tabPosition == 0) {
                titleText.setText(R.string.apptitle);
                titleText.setTextColor(Color.WHITE);
            } else if (tabPosition == 1) {
                titleText.setText("Service");
                titleText.setTextColor(Color.WHITE);
            } else if (tabPosition == 2) {
                titleText.setText("My Account");
                titleText.setTextColor(Color.WHITE);
            }

            // With no back-stack entries this does nothing. The frame's fragment stays attached
            // and is only hidden by the visibility change below.
            getSupportFragmentManager().popBackStack();
            viewPager.setVisibility(View.VISIBLE);
            dashboardFrame.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dash_board, menu);
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear the cache directory when the dashboard goes away
        try {
            // Removes the cache directory itself as well as its contents. The boolean result is
            // ignored.
            deleteRecursive(getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clearing the whole "data" file removes user_token, and finish keeps Back from returning
        // to this screen after Login opens.
        if (id == R.id.logout) {
            preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.apply();
            editor.commit();

            Intent intent = new Intent(DashBoard.this, Login.class);
            startActivity(intent);
            finish();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Sends the profile request asynchronously; Retrofit on Android delivers the callback on the
     * main thread, so views are updated directly. Error "0" copies the fields into the static user
     * values and the views, "9" opens the forced re-login dialog, and any other code shows the
     * server message. A response with no body, such as an HTTP error, is ignored without any
     * message.
     */
    final void loadProfile() {
        Call<ProfileResponse> call = ApiClient.create().profileCallback(userToken);

        call.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response != null && response.body() != null) {
                    if (response.body().error.equals("0")) {
                        // These static values keep the last fetched profile across instances of
                        // this activity.
                        userName = response.body().userName.toString();
                        userType = response.body().userType.toString();
                        userNumber = response.body().mobileNumber.toString();
                        userEmail = response.body().email.toString();
                        userBalance = response.body().walletBalance.toString();

                        navigationName.setText(userName);
                        navigationNumber.setText(userNumber);
                        dashBalance.setText(userBalance);
                    } else if (response.body().error.equals("9")) {
                        Snackbar.make(dashRelativeLayout, response.body().message, Snackbar.LENGTH_LONG).show();

                        // Because the dialog cannot be cancelled by touching outside it or by
                        // pressing Back, the button is the only way out, and it clears the
                        // preferences and opens Login.
                        final Dialog dialog = new Dialog(DashBoard.this);
                        dialog.setContentView(R.layout.auth_error);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);

                        final TextView errorTitle = (TextView) dialog.findViewById(R.id.error);
                        final Button errorButton = (Button) dialog.findViewById(R.id.error_button);

                        errorTitle.setText(response.body().message.toString());

                        errorButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.clear();
                                editor.apply();
                                editor.commit();

                                Intent intent = new Intent(DashBoard.this, Login.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dialog.show();

                        Window window = dialog.getWindow();
                        // Makes the dialog span the screen width while its height fits the
                        // content.
                        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        Snackbar.make(dashRelativeLayout, response.body().message, Snackbar.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                // Every failure, including ones that are not timeouts, shows this same text.
                Snackbar.make(dashRelativeLayout, "Connection Time OUT!", Snackbar.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Keeps pre-built page fragments and their titles in two lists aligned by index, so
     * addFragment must add to both together and be called before setAdapter. getItem returns the
     * stored instance; FragmentPagerAdapter calls it only for a page whose fragment is not already
     * attached.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private final List<Integer> ids = new ArrayList<>();


        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}

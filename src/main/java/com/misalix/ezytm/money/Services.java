/*
 * Shows a grid dashboard of services and wallet actions, picked by the user type saved in the
 * "data" shared preferences, and opens the screen chosen from it. Retailers get an eight-item
 * service grid and a two-item wallet grid. Distributors and masters get a two-item member grid and
 * a four-item wallet grid, each backed by ServiceGridAdapter or ServiceIconAdapter. Most clicks
 * put a child fragment into frame_service on the back stack and hide the grid container. A
 * back-stack listener shows the grid again once the stack is empty, and two distributor wallet
 * items start activities instead.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

public class Services extends Fragment {
    /**
     * The first pair serves retailers and the dis pair serves distributors; onCreateView shows one
     * pair and hides the other.
     */
    GridView serviceGrid,walletGrid,disServiceGrid,disWalletGrid;
    /**
     * Holds the grids. The code always sets this and frameService together with opposite
     * visibility, so only one of them shows at a time.
     */
    SwipeRefreshLayout serviceRefresh;
    FrameLayout frameService;
    /**
     * These fields are shared by every click listener, and each click that opens a fragment
     * overwrites them. fragmentManager stays null until the first such click.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Fragment currentFragment;
    /**
     * Read once in onCreateView; it decides which grid set is built and which listeners are
     * attached.
     */
    String userType;
    Snackbar snackbar;
    TextView serviceText,walletText;
    /**
     * Point at either the retailer arrays or the distributor arrays below. The adapters draw from
     * them, and click positions index into them in the same order.
     */
    String[] itemTitles;
    String[] subItemTitles;
    int[] itemIcons;
    int[] subItemIcons;
    /**
     * A position in this array is the switch index in the service-grid click handler. For example,
     * position 1, "DTH Recharge", opens DTH.
     */
    String[] retailerTitles = {
            "Prepaid Recharge",
            "DTH Recharge",
            "Data Card Recharge",
            "Postpaid Recharge",
            "Landline",
            "Electricity",
            "Insurance",
            "Money Transfer"
    };
    /**
     * Position 0 opens Walletrequest and position 1 opens FundRequestFrag in the retailer
     * wallet-grid handler.
     */
    String[] retailerSubTitles = {
            "Wallet Request",
            "Wallet History"
    };
    String[] distributorTitles = {
            "Add",
            "View",
    };
    /**
     * Positions 0 and 1 start activities; positions 2 and 3 open fragments in frame_service.
     */
    String[] distributorSubTitles ={
            "Debit Wallet",
            "Credit Wallet",
            "Wallet Request",
            "Wallet Request To Me",
    };

    /**
     * Parallel to retailerTitles: the icon at each index belongs to the title at the same index,
     * so both arrays must change together.
     */
    int[] retailerIcons = {
            R.drawable.prepaidrecharge,
            R.drawable.satelitedish,
            R.drawable.datacard,
            R.drawable.postpaid,
            R.drawable.landline,
            R.drawable.electricity,
            R.drawable.insurance,
            R.drawable.moneytransfer
    };

    int[] retailerSubIcons ={
            R.drawable.wallet,
            R.drawable.wallethistory
    };

    int[] distributorIcons = {
            R.drawable.addmember,
            R.drawable.viewmember,
    };
    /**
     * Parallel to distributorSubTitles, in the same order as the cases of the disWalletGrid
     * handler.
     */
    int[] distributorSubIcons = {
            R.drawable.debit_wallet,
            R.drawable.creditwallet,
            R.drawable.wallet_request,
            R.drawable.walletrequestme,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_services, container, false);
        frameService = (FrameLayout) view.findViewById(R.id.frame_service);
        serviceRefresh = (SwipeRefreshLayout) view.findViewById(R.id.service_refresh);
        // Pull-to-refresh is turned off. Here the layout acts as the grid container that trades
        // places with frameService.
        serviceRefresh.setEnabled(false);
        serviceRefresh.setVisibility(View.VISIBLE);
        frameService.setVisibility(View.GONE);
        serviceGrid = (GridView) view.findViewById(R.id.service_grid);
        walletGrid = (GridView) view.findViewById(R.id.service_grid2);
        disServiceGrid = (GridView) view.findViewById(R.id.dis_service_grid);
        disWalletGrid = (GridView) view.findViewById(R.id.dis_service_grid2);
        serviceText = (TextView) view.findViewById(R.id.service_text);
        walletText = (TextView) view.findViewById(R.id.wallet);
        // The user type must already be stored under "user_type" in the "data" preferences before
        // this fragment is created.
        userType = getActivity().getSharedPreferences("data",Context.MODE_PRIVATE).getString("user_type",null);
        // Only two exact spellings per role match. Any other value, such as "RETAILER", fits
        // neither branch, so no grid gets an adapter or a click listener.
        if (userType.equals("retailer") || userType.equals("Retailer")){
            itemTitles = retailerTitles;
            subItemTitles = retailerSubTitles;
            itemIcons = retailerIcons;
            subItemIcons = retailerSubIcons;
            disServiceGrid.setVisibility(View.GONE);
            disWalletGrid.setVisibility(View.GONE);
            serviceGrid.setVisibility(View.VISIBLE);
            walletGrid.setVisibility(View.VISIBLE);
            serviceText.setText("Services");
            // Both adapters get the application context, not the activity, and the same arrays
            // chosen just above.
            ServiceGridAdapter gridAdapter = new ServiceGridAdapter(getActivity().getApplicationContext(),itemTitles,itemIcons);
            ServiceIconAdapter iconAdapter = new ServiceIconAdapter(getActivity().getApplicationContext(),subItemTitles,subItemIcons);
            serviceGrid.setAdapter(gridAdapter);
            walletGrid.setAdapter(iconAdapter);
            serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Hides the grids before the switch; the unavailable cases below undo this at
                    // once.
                    serviceRefresh.setVisibility(View.GONE);
                    frameService.setVisibility(View.VISIBLE);
                    // i matches the order of retailerTitles: 0 Prepaid, 1 DTH, 2 DataCard, 3
                    // Postpaid. Positions 4 to 7 have no screen yet.
                    switch (i){
                        case 0:
                            currentFragment = new Prepaid();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            // replace drops whatever child is in frame_service, and addToBackStack
                            // lets Back undo it. The listener added below reacts when that undo
                            // empties the stack.
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"a").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        case 1:
                            currentFragment = new DTH();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"b").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        case 2:
                            currentFragment = new DataCard();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"c").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        case 3:
                            currentFragment = new Postpaid();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"d").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        case 4:
                            // Case 4 (Landline) and the three cases after it show the grid again
                            // right away and display a long Snackbar instead of opening a screen.
                            serviceRefresh.setVisibility(View.VISIBLE);
                            frameService.setVisibility(View.GONE);
                            snackbar = Snackbar.make(frameService,"This service right now not available!", Snackbar.LENGTH_LONG);
                            snackbar.show();
                            break;
                        case 5:
                            serviceRefresh.setVisibility(View.VISIBLE);
                            frameService.setVisibility(View.GONE);
                            snackbar = Snackbar.make(frameService, "This service right now not available!", Snackbar.LENGTH_LONG);
                            snackbar.show();
                            break;
                        case 6:
                            serviceRefresh.setVisibility(View.VISIBLE);
                            frameService.setVisibility(View.GONE);
                            snackbar = Snackbar.make(frameService,"This service right now not available!", Snackbar.LENGTH_LONG);
                            snackbar.show();
                            break;
                        case 7:
                            serviceRefresh.setVisibility(View.VISIBLE);
                            frameService.setVisibility(View.GONE);
                            snackbar = Snackbar.make(frameService,"This service right now not available!", Snackbar.LENGTH_LONG);
                            snackbar.show();
                            break;
                        default:
                            break;
                    }
                    // fragmentManager stays null until the first click that opens a child, so a
                    // tap on an unavailable service does not register a listener. A new listener
                    // is added on every click and removes itself once the back stack is empty.
                    if (fragmentManager != null) {
                        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                // Runs on every back-stack change. Only when the last entry has
                                // been popped does it show the grid again and reset the title,
                                // which child fragments such as View_Member overwrite when they
                                // are created.
                                if (getFragmentManager().getBackStackEntryCount() == 0) {
                                    getFragmentManager().removeOnBackStackChangedListener(this);
                                    DashBoard.titleText.setText("Service");
                                    DashBoard.titleText.setTextColor(Color.WHITE);
                                    serviceRefresh.setVisibility(View.VISIBLE);
                                    frameService.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
            // Retailer wallet items open fragments in frame_service the same way the service grid
            // does.
            walletGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    serviceRefresh.setVisibility(View.GONE);
                    frameService.setVisibility(View.VISIBLE);
                    switch (i){
                        case 0:
                            currentFragment = new Walletrequest();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"a").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        case 1:
                            currentFragment = new FundRequestFrag();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"b").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        default:
                            break;
                    }
                    if (fragmentManager != null) {
                        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                // Unlike the service-grid listener, this one shows the grid again
                                // but leaves DashBoard.titleText as the child set it.
                                if (getFragmentManager().getBackStackEntryCount() == 0) {
                                    getFragmentManager().removeOnBackStackChangedListener(this);
                                    serviceRefresh.setVisibility(View.VISIBLE);
                                    frameService.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
        }else if (userType.equals("distributor") || userType.equals("Distributor") || userType.equals("Master") || userType.equals("master")){
            // Masters share the distributor layout, arrays and handlers.
            itemTitles = distributorTitles;
            subItemTitles = distributorSubTitles;
            itemIcons = distributorIcons;
            subItemIcons = distributorSubIcons;
            serviceGrid.setVisibility(View.GONE);
            walletGrid.setVisibility(View.GONE);
            disServiceGrid.setVisibility(View.VISIBLE);
            disWalletGrid.setVisibility(View.VISIBLE);
            // The header over the first grid changes with the role: "Services" for retailers,
            // "Member Management" here.
            serviceText.setText("Member Management");
            ServiceGridAdapter gridAdapter = new ServiceGridAdapter(getActivity().getApplicationContext(),itemTitles,itemIcons);
            ServiceIconAdapter iconAdapter = new ServiceIconAdapter(getActivity().getApplicationContext(),subItemTitles,subItemIcons);
            disServiceGrid.setAdapter(gridAdapter);
            disWalletGrid.setAdapter(iconAdapter);
            disServiceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    serviceRefresh.setVisibility(View.GONE);
                    frameService.setVisibility(View.VISIBLE);

                    // 0 opens AddMember and 1 opens View_Member, whose own code sets the title to
                    // "View Member".
                    switch (i){
                        case 0:
                            currentFragment = new AddMember();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"a").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        case 1:
                            currentFragment = new View_Member();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"b").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        default:
                            break;
                    }
                    // Both cases above assign fragmentManager before this point. The listener
                    // resets the title and shows the grid again once the back stack is empty.
                    fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged() {
                            if (getFragmentManager().getBackStackEntryCount() == 0) {
                                getFragmentManager().removeOnBackStackChangedListener(this);
                                DashBoard.titleText.setText("Service");
                                DashBoard.titleText.setTextColor(Color.WHITE);
                                serviceRefresh.setVisibility(View.VISIBLE);
                                frameService.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
            disWalletGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Visibility changes only inside the fragment cases, because cases 0 and 1
                    // leave this screen for a new activity.
                    switch (i){
                        case 0:
                            Intent debitIntent = new Intent(getActivity().getApplicationContext(),DebitWallet.class);
                            startActivity(debitIntent);
                            // Uses slide_up as both the enter and the exit animation, called right
                            // after startActivity so that it applies to this transition.
                            getActivity().overridePendingTransition(R.anim.slide_up,R.anim.slide_up);
                            break;
                        case 1:
                            Intent creditIntent = new Intent(getActivity().getApplicationContext(),CreditWallet.class);
                            startActivity(creditIntent);
                            getActivity().overridePendingTransition(R.anim.slide_up,R.anim.slide_up);
                            break;

                        case 2:
                            serviceRefresh.setVisibility(View.GONE);
                            frameService.setVisibility(View.VISIBLE);
                            // The same Walletrequest screen that the retailer wallet grid opens at
                            // position 0.
                            currentFragment = new Walletrequest();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"a").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        case 3:
                            serviceRefresh.setVisibility(View.GONE);
                            frameService.setVisibility(View.VISIBLE);
                            currentFragment = new WalletReqToMe();
                            fragmentManager = getFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.frame_service,currentFragment,"b").addToBackStack("fragment");
                            fragmentTransaction.commit();
                            break;
                        default:
                            break;
                    }
                    // fragmentManager is null only until some click has opened a fragment. After
                    // that, every click here adds a listener, activity cases included.
                    if (fragmentManager != null) {
                        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                if (getFragmentManager().getBackStackEntryCount() == 0) {
                                    getFragmentManager().removeOnBackStackChangedListener(this);
                                    serviceRefresh.setVisibility(View.VISIBLE);
                                    frameService.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
        }
        return view;
    }
}

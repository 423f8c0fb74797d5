/*
 * Shows the no-network screen, and when its check button is tapped it builds a NetworkDialog with
 * mobile-data, Wi-Fi and cancel choices. The host activity, captured in onAttach, is used by every
 * click handler, and the WifiManager is fetched in onCreate before any view exists. The mobile
 * choice opens a data-usage settings screen when a SIM is present and data is off. If the data
 * check throws SecurityException it opens wireless settings instead. Without a SIM it closes the
 * dialog and writes a message into the screen's text view. The built dialog is kept in a field so
 * dismissDialog can close it from outside.
 */
package com.duapps.search.ui.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.duapps.search.AppResources;
import com.duapps.search.internal.report.StatsReporter;
import com.duapps.search.ui.view.DuSearchView;
import com.duapps.search.ui.view.NetworkDialog;

import java.util.List;

/**
 * no net fragment
 *
 */
public class NoNetFragment extends Fragment {


    private static final String TAG = NoNetFragment.class.getSimpleName();

    /**
     * Holds the dialog from the most recent button tap and stays null until the first tap, which
     * is why dismissDialog checks it.
     */
    private NetworkDialog dialog;

    private WifiManager wifiManager;

    private TextView noSimMessage;

    private View networkCheckView;

    private View blackBg;
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so every listener created
     * below can use it.
     */
    private Activity mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate");
        // Fetched once here and used only by the Wi-Fi choice to switch Wi-Fi on.
        wifiManager = (WifiManager) getActivity().getSystemService(Service.WIFI_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(AppResources.LayoutRes.search_no_net_fragment_layout, container, false);
        networkCheckView = root.findViewById(AppResources.IdRes.search_network_check);

        // Each tap reports a stats event and builds a fresh dialog, replacing the reference held
        // in the field.
        networkCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.getInstance(mActivity.getApplicationContext())
                        .reportCheckNetButtonClick();
                NetworkDialog.Builder networkDialogBuilder = new NetworkDialog.Builder(mActivity);

                networkDialogBuilder.setMessage(getString(AppResources.StringRes.search_enable_network_message));

                networkDialogBuilder.setMobileClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a SIM card, mobile data cannot help, so the else branch closes
                        // the dialog and shows the no-SIM message instead.
                        if (Utils.isExistSimCard(mActivity)) {
                            try {
                                ConnectivityManager mConn = (ConnectivityManager)mActivity
                                        .getSystemService(Service.CONNECTIVITY_SERVICE);
                                // A settings screen is searched for only when mobile data is
                                // reported off; if it is already on, the tap does nothing more.
                                if (!Utils.isMobileDataEnabled(mConn, true)){
                                    Intent settintIntent = new Intent(Settings.ACTION_SETTINGS);
                                    PackageManager pm = mActivity.getApplicationContext().getPackageManager();
                                    // Lists the activities that handle the generic settings
                                    // action, then tries each package's data-usage screen by
                                    // explicit component name; for a package "p" the component is
                                    // "p.Settings$DataUsageSummaryActivity".
                                    List<ResolveInfo> activityList = pm.queryIntentActivities(
                                            settintIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                    for(final ResolveInfo app : activityList) {
                                        if (app != null && app.activityInfo != null && !TextUtils.isEmpty(app.activityInfo.packageName)) {
                                            try {
                                                String pkgName = app.activityInfo.packageName;
                                                Intent i = new Intent();
                                                ComponentName cn = new ComponentName(pkgName, pkgName+".Settings$DataUsageSummaryActivity");
                                                i.setComponent(cn);
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // A missing component throws
                                                // ActivityNotFoundException, which is caught below
                                                // so the loop moves to the next package, while break
                                                // stops after the first launch that succeeds; if
                                                // none resolve, nothing opens.
                                                startActivity(i);
                                                break;
                                            } catch (ActivityNotFoundException e) {
                                            }
                                        }
                                    }
                                }
                            } catch (SecurityException e) {
                                // Reached when the mobile-data check throws SecurityException, and
                                // opens the general wireless settings screen in a new task.
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mActivity.startActivity(intent);
                            }
                        } else {
                            // Here dialog is the callback parameter, which shadows the field, so
                            // this closes the dialog that delivered the click.
                            dialog.dismiss();
                            noSimMessage.setText(getString(AppResources.StringRes.search_no_sim_message));
                        }
                    }
                });
                networkDialogBuilder.setWlanClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only asks the system to turn Wi-Fi on; the dialog is left open.
                        wifiManager.setWifiEnabled(true);
                    }
                });
                networkDialogBuilder.setCancelClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Stored in the field so dismissDialog can close it later.
                dialog = networkDialogBuilder.create();
                dialog.show();
            }
        });
        noSimMessage = (TextView) root.findViewById(AppResources.IdRes.no_net_message);
        blackBg = root.findViewById(AppResources.IdRes.black_bg);
        blackBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d(TAG, "mAdBg onClick");
                // The cast assumes the host activity contains a DuSearchView with this id.
                blackBg.setVisibility(View.GONE);
                DuSearchView mSearchBar = (DuSearchView) mActivity.findViewById(AppResources.IdRes.du_search_bar);
                mSearchBar.clearFocusState();
            }
        });
        // Reported each time the view is created, not once per fragment.
        StatsReporter.getInstance(mActivity.getApplicationContext()).reportNoNetFragmentShow();
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    /**
     * 关闭dialog
     */
    public void dismissDialog(){
        // Can be called before the button was ever tapped; in that case it only logs.
        if (dialog != null){
            LogHelper.d(TAG, "dismissDialog");
            dialog.dismiss();
        }else {
            LogHelper.d(TAG, "null == dialog");
        }
    }
}

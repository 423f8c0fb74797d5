/*
 * Builds the no-network screen and drives the recovery flow from it. createView inflates the
 * layout, reports the screen as shown and wires a check button. That button reports the click and
 * opens a NetworkDialog: its mobile choice tries to open data settings, its Wi-Fi choice turns
 * Wi-Fi on and its cancel closes it. The last dialog opened is kept so dismissDialog can close it
 * later. A mask view hides itself and clears the search bar's focus when tapped.
 */
package com.duapps.search.ui.view;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.duapps.search.AppResources;
import com.duapps.search.internal.report.StatsReporter;

import java.util.List;

/**
 * 无网络视图
 */
public class NoNetworkView {
    
    private static final String TAG = NoNetworkView.class.getSimpleName();
    private Context mAppContext;
    private View networkCheckView;
    private TextView messageView;
    private View maskView;
    /**
     * Used by the Wi-Fi choice to switch Wi-Fi on.
     */
    private WifiManager wifiManager;
    /** 打开联网对话框 */
    private NetworkDialog networkDialog;

    /**
     * Constructor
     */
    public NoNetworkView(Context context) {
        // Only the application context is kept. The dialog built from it is therefore given a
        // system alert window type below, and every activity start adds FLAG_ACTIVITY_NEW_TASK.
        mAppContext = context.getApplicationContext();
        wifiManager = (WifiManager) mAppContext.getSystemService(Context.WIFI_SERVICE);
    }

    public View createView(final ViewGroup rootView) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(mAppContext).inflate(
                AppResources.LayoutRes.search_no_net_fragment_layout, null);
        // Each tap builds a new dialog and replaces the stored reference, so dismissDialog reaches
        // only the latest one.
        networkCheckView = view.findViewById(AppResources.IdRes.search_network_check);
        networkCheckView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatsReporter.getInstance(mAppContext).reportCheckNetButtonClick();
                NetworkDialog.Builder builder = new NetworkDialog.Builder(mAppContext);
                builder.setMessage(mAppContext.getResources().getString(AppResources.StringRes.search_enable_network_message));
                builder.setMobileClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a SIM, the dialog closes and this screen shows the no-SIM
                        // message instead of opening settings.
                        if (Utils.isExistSimCard(mAppContext)) {
                            // 打开数据流量设置
                            try {
                                // A settings screen opens only when mobile data is off. If data is
                                // already on, the tap only changes the dialog's look.
                                boolean dataEnable = Utils.isMobileDataEnabled(
                                        (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE), true);
                                if (!dataEnable) {
                                    PackageManager packageManager = mAppContext.getApplicationContext().getPackageManager();
                                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                    // Each package that handles ACTION_SETTINGS is tried with its
                                    // DataUsageSummaryActivity. The first that starts ends the
                                    // loop. If none does, the wireless settings screen opens.
                                    final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(
                                            intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    boolean started = false;
                                    for (ResolveInfo resolveInfo : resolveInfoList) {
                                        if (null != resolveInfo
                                                && null != resolveInfo.activityInfo
                                                && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName)) {
                                            try {
                                                final String packageName = resolveInfo.activityInfo.packageName;
                                                // For example, package com.android.settings gives
                                                // the component
                                                // com.android.settings/.Settings$DataUsageSummaryActivity.
                                                Intent settingIntent = new Intent()
                                                        .setComponent(new ComponentName(packageName, packageName
                                                                + ".Settings$DataUsageSummaryActivity"));
                                                // NEW_TASK is required because the start comes from
                                                // an application context, not an activity.
                                                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                // If this package lacks that activity, the
                                                // ActivityNotFoundException is swallowed and the
                                                // next package is tried.
                                                mAppContext.startActivity(settingIntent);
                                                started = true;
                                                break;
                                            } catch (ActivityNotFoundException e) {
                                            }
                                        }
                                    }
                                    if (!started) {
                                        Intent wirelessIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                        wirelessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mAppContext.startActivity(wirelessIntent);
                                    }
                                }
                            } catch (SecurityException e) {
                                // A SecurityException from the data-state check or from any start
                                // above falls back to the wireless settings screen.
                                Intent dataRoamingIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                                dataRoamingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mAppContext.startActivity(dataRoamingIntent);
                            }
                        } else {
                            dialog.dismiss();
                            messageView.setText(mAppContext.getResources().getString(AppResources.StringRes.search_no_sim_message));
                        }
                    }
                });
                builder.setWlanClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result of setWifiEnabled is ignored, and the dialog stays open.
                        wifiManager.setWifiEnabled(true);
                    }
                });
                builder.setCancelClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                networkDialog = builder.create();
                // The system alert type lets a dialog built on an application context be shown;
                // this needs the matching window permission.
                networkDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                networkDialog.show();
            }
        });
        // This is assigned after the click listener above is set, but the listener reads it only
        // on a tap, after createView has returned.
        messageView = (TextView) view.findViewById(AppResources.IdRes.no_net_message);
        maskView = view.findViewById(AppResources.IdRes.black_bg);
        maskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.d(TAG, "mAdBg onClick");
                maskView.setVisibility(View.GONE);
                // rootView is the container passed to createView, and it must hold a DuSearchView
                // with this id.
                DuSearchView searchView = (DuSearchView) rootView.findViewById(AppResources.IdRes.du_search_bar);
                searchView.clearFocusState();
            }
        });
        // Reported on every createView call.
        StatsReporter.getInstance(mAppContext).reportNoNetFragmentShow();
        return view;
    }
    
    public void dismissDialog() {
        // Stays null until the check button has been tapped once.
        if (networkDialog != null) {
            LogHelper.d(TAG, "dismissDialog");
            networkDialog.dismiss();
        }else{
            LogHelper.d(TAG, "null == dialog");
        }
    }
}

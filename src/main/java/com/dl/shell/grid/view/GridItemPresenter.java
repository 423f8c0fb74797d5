/*
 * Wraps one AdData grid entry, exposing its title and icon URL for display and deciding what a tap
 * does. onItemClick reports the click, then launches the app if it is already installed. Otherwise
 * an item without a big image goes to the store app or the browser, and an item with one opens the
 * detail activity. The tapped position is kept in a field so the later launch helpers and their
 * GridStats reports all use the same index.
 */
package com.dl.shell.grid.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dl.shell.grid.download.AdData;
import com.dl.shell.grid.download.AppInstallUtils;
import com.dl.shell.grid.report.GridReport;
import com.dl.shell.grid.report.GridStats;
import com.dl.shell.scenerydispatcher.utils.Logger;
import com.dl.shell.scenerydispatcher.utils.NetworkUtils;

import java.util.List;

public class GridItemPresenter {
    private Context mContext;
    private String mPkgName;
    private int mSlotId;
    private String mText;
    private String mIconUrl;
    private AdData mAdData;
    /**
     * Grid position of the last tap. It is zero until onItemClick runs, so onItemClick must come
     * before the private launch helpers that read it.
     */
    private int mIndex;

    public AdData getAdData() {
        return mAdData;
    }

    /**
     * Package, slot, title and icon URL are copied out of adData once, so getText and getIconUrl
     * return these copies, while onItemClick reads mAdData directly.
     */
    public GridItemPresenter(Context context, AdData adData) {
        this.mPkgName = adData.pkgName;
        this.mContext = context;
        mSlotId = adData.slotId;
        this.mAdData = adData;
        mText = mAdData.title;
        mIconUrl = mAdData.iconUrl;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getText() {
        return mText;
    }

    public void onItemClick(int index) {
        if (Logger.isLogEnabled()) {
            Logger.d("SDKGrid", "点击了griditem " + mSlotId + " pkg :" + mPkgName + " 宫格位置：" + index);
        }

        // Stored before any branch so openDetailPage, openGoogleMarket and openInBrowser all
        // report and pass the tapped position.
        this.mIndex = index;
        // The last argument is whether a big image is present, the same test that picks the
        // detail-page branch below.
        GridReport.reportClickWithSdk(mContext, mPkgName, mSlotId,
                2, mAdData.logId, mAdData.id, index, false, !TextUtils.isEmpty(mAdData.bigImageUrl));
        if (AppInstallUtils.isAppInstalled(mContext, mAdData.pkgName)) {
            AppInstallUtils.startupApp(mContext, mAdData.pkgName);
        } else {
            if (TextUtils.isEmpty(mAdData.bigImageUrl)) {
                // The literal "usedefault" means the URL is built here. For index 3 the referrer
                // is looked up under key "gridEntry3", with "a" as the third argument, giving a
                // store details URL that ends in "id=<pkg>&referrer=<value>".
                if ("usedefault".equals(mAdData.adUrl)) {
                    String referrer = NetworkUtils.getString(mContext, "gridEntry" + mIndex, "a");
                    String marketUrl =
                            "https://play.google.com/store/apps/details?id=" + mAdData.pkgName + "&referrer="
                                    + referrer;
                    openGoogleMarket(mContext, marketUrl);
                } else {
                    openGoogleMarket(mContext, mAdData.adUrl);
                }
            } else {
                openDetailPage();
            }
        }
    }

    private void openDetailPage() {
        GridRemmendActivity.start(mContext, mAdData, mIndex);
    }

    private void openGoogleMarket(Context context, String marketUrl) {
        if (Logger.isLogEnabled()) {
            Logger.d("SDKGrid", "Google Market Url: " + marketUrl);
        }
        // The intent is pinned to the store package only when that package is installed.
        // Otherwise, or if startActivity throws, the same URL goes to openInBrowser.
        if (AppInstallUtils.isAppInstalled(context, "com.android.vending")) {
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(marketUrl));
                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                marketIntent.setPackage("com.android.vending");
                context.startActivity(marketIntent);
                // Reported after startActivity, so a thrown exception skips this report and the
                // browser path reports instead.
                GridStats.reportTctp(context, mAdData.pkgName, mAdData.slotId, mAdData.logId, mAdData.id, mIndex, false);
            } catch (Exception e) {
                // Market could not be opened, fall back to the browser
                openInBrowser(context, marketUrl);
            }
        } else {
            openInBrowser(context, marketUrl);
        }
    }

    protected void openInBrowser(Context context, String url) {
        // A null context, or a URL that NetworkUtils.isValidUrl rejects, starts nothing and only
        // sends reportTct.
        if (context != null && NetworkUtils.isValidUrl(url)) {
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "to browser url :" + url);
            }
            GridStats.reportTctb(context, mAdData.pkgName, mAdData.slotId, mAdData.logId, mAdData.id, mIndex, false);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager manager = context.getPackageManager();
            ResolveInfo info = manager.resolveActivity(mIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // When nothing resolves the intent, no activity is started, although reportTctb has
            // already been sent.
            if (info != null) {
                // The system chooser resolved; pick the first matching activity instead
                if ("android".equals(info.activityInfo.packageName)) {
                    List<ResolveInfo> list = manager
                            .queryIntentActivities(mIntent,
                                    PackageManager.MATCH_DEFAULT_ONLY);
                    mIntent.setPackage(list.get(0).activityInfo.packageName);
                }
                context.startActivity(mIntent);
            }
        } else {
            GridStats.reportTct(context, mAdData.pkgName, mAdData.slotId, mAdData.logId, mAdData.id, mIndex, false);
        }
    }

}

/*
 * Detail page for one grid ad. newInstance puts the AdData and grid position in the fragment
 * arguments, and onCreate reads them back. onCreateView finds the views, and onViewCreated fills
 * them through bindAdData, which also reports a show event. A tap on the download button reports a
 * click, then either launches the installed app or saves the click in GridPrefs and sends the user
 * to the store app, with the browser as fallback.
 */
package com.dl.shell.grid.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dl.shell.grid.GridPrefs;
import com.dl.shell.grid.download.AdData;
import com.dl.shell.grid.download.AppInstallUtils;
import com.dl.shell.grid.imagecache.ImageLoaderHolder;
import com.dl.shell.grid.report.GridReport;
import com.dl.shell.grid.report.GridStats;
import com.dl.shell.scenerydispatcher.SceneryResources;
import com.dl.shell.scenerydispatcher.utils.Logger;
import com.dl.shell.scenerydispatcher.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 带量详情页
 */
public class RecommendFragment extends Fragment implements View.OnClickListener {


    /**
     * Set in bindAdData from ImageLoaderHolder for the host activity. It stays null when mAdData
     * is null.
     */
    private ImageLoader mImageLoader;

    private ImageView mBigImageView;
    private TextView mDescView;
    private CommonTextView mDownloadButton;
    private CommonTextView mTipView;

    private View mRootView;
    private TextView mProvidedView;
    private AdData mAdData;
    private int mSlotId;
    /**
     * Grid position from the arguments, or -1 when absent. It is passed to every report and used
     * to build the referrer key.
     */
    private int mIndex;

    /**
     * Arguments are used instead of constructor fields because the framework restores them when it
     * recreates the fragment through its public no-argument constructor.
     */
    public static RecommendFragment newInstance(AdData adData, int gridPosition) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle args = new Bundle();
        args.putParcelable("addata", adData);
        args.putInt("index", gridPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAdData = bundle.getParcelable("addata");
            mIndex = bundle.getInt("index", -1);
            // Kept separately because onClick passes mSlotId, not mAdData.slotId, to GridPrefs.
            mSlotId = mAdData.slotId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(SceneryResources.LayoutIds.fragment_recommend, container, false);
        mDescView = mRootView.findViewById(SceneryResources.ViewIds.tv_decs);
        mDownloadButton = mRootView.findViewById(SceneryResources.ViewIds.btn_download);
        mProvidedView = mRootView.findViewById(SceneryResources.ViewIds.tv_provided);
        mTipView = mRootView.findViewById(SceneryResources.ViewIds.tv_tip);
        mBigImageView = mRootView.findViewById(SceneryResources.ViewIds.iv_big_image);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindAdData();
    }

    private void bindAdData() {
        // Without ad data the views keep their layout defaults and no show event or click listener
        // is set, so the button does nothing.
        if (mAdData == null) {
            if (Logger.isLogEnabled()) {
                Logger.d("SDKGrid", "带量详情页获取到广告数据为空");
            }
            return;
        }
        mImageLoader = ImageLoaderHolder
                .getInstance(getActivity());

        if (Logger.isLogEnabled()) {
            Logger.d("SDKGrid",
                    "云端 recommend 页展示--显示默认图片");
        }
        // The show event fires each time the view is created, so a recreated view reports again.
        GridReport.reportShowEvent(getActivity(), mAdData.pkgName,
                mAdData.slotId, mAdData.logId, mAdData.id,
                2, mIndex);

        // The image loads asynchronously into mBigImageView using the shared display options.
        mImageLoader.displayImage(mAdData.bigImageUrl,
                mBigImageView, ImageLoaderHolder.getDisplayOptions());
        mDownloadButton.setText(mAdData.buttonDescription);
        // shortDesc and subDesc are parsed as HTML, so tags in them render as styling, while
        // extraDesc is set as plain text.
        mDescView.setText(android.text.Html.fromHtml(mAdData.shortDesc));
        if (!TextUtils.isEmpty(mAdData.subDesc)) {
            mTipView.setText(android.text.Html
                    .fromHtml(mAdData.subDesc));
            mTipView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when
            // a description is missing.
            mTipView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mAdData.extraDesc)) {
            mProvidedView.setText(mAdData.extraDesc);
            mProvidedView.setVisibility(View.VISIBLE);
        } else {
            mProvidedView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mAdData.buttonDescription)) {
            mDownloadButton.setText(mAdData.buttonDescription);
        }
        mDownloadButton.setFontTypeFromAssets("fonts/Roboto-Medium.ttf");
        mDownloadButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        if (view == mDownloadButton) {
            GridReport.reportClickEvent(getActivity(),
                    mAdData.pkgName, mAdData.slotId, mAdData.logId, mAdData.id,
                    2, mIndex);
            // An installed app is launched directly, which skips GridPrefs and all store reports.
            if (AppInstallUtils.isAppInstalled(getActivity(),
                    mAdData.pkgName)) {
                if (Logger.isLogEnabled()) {
                    Logger.d("SDKGrid",
                            "Goto installed App: " + mAdData.pkgName);
                }
                AppInstallUtils.startupApp(getActivity(), mAdData.pkgName);
            } else {
                // Records package, current time, slot, log id, ad id and position before leaving
                // for the store, so the saved entry exists whichever launch path follows.
                GridPrefs.saveRecommendClick(getActivity(),
                        mAdData.pkgName, System.currentTimeMillis(), mSlotId,
                        mAdData.logId, mAdData.id, mIndex, true);
                // Same URL rule as the grid item. For position 2 the referrer key is "gridEntry2",
                // and the URL ends in "id=<pkg>&referrer=<value>".
                if ("usedefault".equals(mAdData.adUrl)) {
                    String referrer = NetworkUtils.getString(getActivity(),
                            "gridEntry" + mIndex, "a");
                    String marketUrl = "https://play.google.com/store/apps/details?id="
                            + mAdData.pkgName
                            + "&referrer="
                            + referrer;
                    openGoogleMarket(getActivity(), marketUrl);
                } else {
                    openGoogleMarket(getActivity(), mAdData.adUrl);
                }
            }
        }
    }

    private void openGoogleMarket(Context context, String marketUrl) {
        if (Logger.isLogEnabled()) {
            Logger.d("SDKGrid", "Google Market Url: " + marketUrl);
        }
        // A null or empty URL opens nothing and only sends reportTct.
        if (TextUtils.isEmpty(marketUrl)) {
            GridStats.reportTct(getActivity(), mAdData.pkgName, mAdData.slotId, mAdData.logId, mAdData.id, mIndex, false);
        } else {
            if (AppInstallUtils.isAppInstalled(context,
                    "com.android.vending")) {
                try {
                    // Reported before startActivity, so a failure that falls back to the browser
                    // sends both reportTctp and reportTctb.
                    GridStats.reportTctp(context, mAdData.pkgName, mAdData.slotId, mAdData.logId, mAdData.id, mIndex, false);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(marketUrl));
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketIntent.setPackage("com.android.vending");
                    context.startActivity(marketIntent);
                } catch (Exception e) {
                    // Market could not be opened, fall back to the browser
                    openInBrowser(context, marketUrl);
                }
            } else {
                openInBrowser(context, marketUrl);
            }
        }
    }

    protected void openInBrowser(Context context, String url) {
        // A null context or an invalid URL ends here with no activity started and no report sent.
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
            // When no activity matches, nothing opens, although reportTctb has already been sent.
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
        }
    }

}

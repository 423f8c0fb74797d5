/*
 * Builds the search page under a search bar and runs two loads side by side: hot words through the
 * shared search session and, when ad slots are configured, one native ad. Their callbacks set
 * shared flags (adLoaded, buzzError, adNeedsReload, reloading). The loading dialog goes away as
 * soon as either kind of content shows, and a reload panel appears only after both have failed,
 * with zero ad slots counting as a failed ad. Hot-word card updates and reloads are posted to a
 * main-looper handler. Callers set listeners, call createView with the view that holds the search
 * bar, and call release and destroy when the window closes.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.Utils;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.search.AppResources;
import com.duapps.search.internal.core.SearchSessionManager;
import com.duapps.search.internal.hotwords.HotwordsCallback;
import com.duapps.search.internal.report.StatsReporter;
import com.duapps.search.internal.settings.SearchSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The search window's hot words and ad cards: SearchAdFragment's page for a window that has no
 * activity. Its dialogs are system windows.
 */
public class SearchAdView {

    /**
     * Receives the search URL of a tapped hot word, and a report when retry is pressed while
     * offline.
     */
    public interface AdStateListener {
        void onQuerySelected(String query);

        void onNoNetwork();
    }

    /**
     * Called when the user cancels the loading dialog.
     */
    public interface CancelListener {
        void cancel();
    }

    private static final String TAG = SearchAdView.class.getSimpleName();

    private final Context mAppContext;
    private final DuNativeAd nativeAd;
    private final ViewActionCallbacks adAdapter;
    private final String sourceTag;
    private final int adSlotCount;
    /**
     * Every ad delivered by onAdLoaded, in arrival order; showAds hands it to the pager adapter,
     * which keeps its own copy.
     */
    private final List<NativeAd> adList = new ArrayList<NativeAd>();
    /**
     * Main-thread handler for hot-word card updates and reloads; release and each reload trigger
     * empty its whole queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AdStateListener adStateListener;
    private CancelListener cancelListener;
    private ViewActionCallbacks.ClickListener closeListener;

    private ViewGroup rootView;
    private RelativeLayout adLayout;
    private FrameLayout searchBuzzCard;
    private SearchViewFixedViewPager adViewPager;
    private RelativeLayout loadingFailedLayout;
    private LoadingDialog loadingDialog;
    private int cardMargin;
    /**
     * True while an ad is on screen; loadBuzz then shows no loading dialog.
     */
    private boolean adLoaded;
    /**
     * True when the last hot-word request failed.
     */
    private boolean buzzError;
    /**
     * True when the ad failed, or when there are no ad slots, so only hot words can fill the page.
     */
    private boolean adNeedsReload;
    /**
     * Set while the reload panel is up; it stops a second reload from being posted until retry
     * clears it.
     */
    private volatile boolean reloading;
    /**
     * Elapsed-realtime start of the current ad request, used for the latency in the result stats.
     */
    private long adRequestTime;

    /**
     * args must carry the source tag under sourceTagKey and the ad placement id under sidKey; a
     * missing sidKey reads as 0. adSlotCount is read once here, so later settings changes apply
     * only to a new instance.
     */
    public SearchAdView(Context context, Bundle args) {
        mAppContext = context.getApplicationContext();
        sourceTag = args.getString("sourceTagKey");
        nativeAd = new DuNativeAd(mAppContext, args.getInt("sidKey"));
        adAdapter = new ViewActionCallbacks(mAppContext);
        adSlotCount = SearchSettings.getAdSlotCount(mAppContext);
    }

    public void setAdStateListener(AdStateListener listener) {
        adStateListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public void setCloseListener(ViewActionCallbacks.ClickListener listener) {
        closeListener = listener;
    }

    /**
     * rootView holds the search bar. Null when offline before any listener is set.
     */
    public View createView(ViewGroup rootView) {
        // When offline with no listener to receive onNoNetwork, nothing is built and null is
        // returned.
        if (adStateListener == null && !Utils.checkNetWork(mAppContext)) {
            return null;
        }
        // Kept for getSearchBar and the hot-word click handler, which both look up views in it.
        this.rootView = rootView;
        ViewGroup root = (ViewGroup) LayoutInflater.from(mAppContext).inflate(AppResources.LayoutRes.du_search_ad_fragment_layout, null);
        adLayout = (RelativeLayout) root.findViewById(AppResources.IdRes.ad_layout);
        searchBuzzCard = (FrameLayout) root.findViewById(AppResources.IdRes.search_buzz_card);
        // Runs before the ad listener is set; since adLoaded is still false, loadBuzz brings up
        // the loading dialog while both loads run.
        loadBuzz();
        // With zero ad slots no ad is requested and adNeedsReload is set at once, so a hot-word
        // failure alone brings up the reload panel.
        if (adSlotCount > 0) {
            adViewPager = (SearchViewFixedViewPager) root.findViewById(AppResources.IdRes.ad_view_pager);
            cardMargin = mAppContext.getResources().getDimensionPixelSize(AppResources.DimenRes.yahoo_ad_card_margin);
            nativeAd.setMobulaAdListener(new DuAdListener() {
                @Override
                public void onError(DuNativeAd ad, AdError error) {
                    StatsReporter.getInstance(mAppContext).reportSearchResult("nativeAd",
                            String.valueOf(error.getErrorCode()), SystemClock.elapsedRealtime() - adRequestTime);
                    // A failure marks the ad for reload. If hot words have already failed and no
                    // panel is up, queued handler work is dropped and one reload is posted;
                    // otherwise onHotwordsError posts it if hot words fail later.
                    adLoaded = false;
                    adNeedsReload = true;
                    if (buzzError && !reloading) {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.post(reloadRunnable);
                    }
                }

                @Override
                public void onClick(DuNativeAd ad) {
                    StatsReporter.getInstance(mAppContext).reportSearchAdClick();
                    // A tap on the ad lets the owner close the search window.
                    if (closeListener != null) {
                        closeListener.onClick();
                    }
                }

                @Override
                public void onAdLoaded(DuNativeAd ad) {
                    StatsReporter.getInstance(mAppContext).reportSearchResult("nativeAd", "200",
                            SystemClock.elapsedRealtime() - adRequestTime);
                    adLoaded = true;
                    adNeedsReload = false;
                    // Each success appends one ad; adList is only ever appended to here, so after
                    // a retry the pager shows the earlier ads as well.
                    adList.add(ad.getDuAdData());
                    showAds();
                }
            });
            // Taken just before load so that both result callbacks can report the request latency.
            adRequestTime = SystemClock.elapsedRealtime();
            nativeAd.load();
            StatsReporter.getInstance(mAppContext).reportSearchAdLoad();
        } else {
            adNeedsReload = true;
        }
        // Tapping the dimmed backdrop hides it and takes focus off the search bar.
        final View blackBg = root.findViewById(AppResources.IdRes.black_bg);
        blackBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackBg.setVisibility(View.GONE);
                getSearchBar().clearFocusState();
            }
        });
        // The search bar starts empty each time the page is built.
        getSearchBar().clearSearchText();
        return root;
    }

    /**
     * Looked up afresh on each call; it works only after createView has stored rootView.
     */
    private DuSearchView getSearchBar() {
        return (DuSearchView) rootView.findViewById(AppResources.IdRes.du_search_bar);
    }

    private final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };

    /**
     * Starts a hot-word request for this page's source tag. The dialog is shown only while no ad
     * is on screen, and a reload panel that is already up is hidden for the retry.
     */
    private void loadBuzz() {
        if (!adLoaded) {
            showLoading();
        }
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.GONE);
        }
        SearchSessionManager.getInstance(mAppContext).setSourceTag(sourceTag);
        SearchSessionManager.getInstance(mAppContext).requestHotwords(hotwordsCallback);
    }

    private final HotwordsCallback hotwordsCallback = new HotwordsCallback() {
        @Override
        public void onHotwordsLoaded(List<TextView> hotwords) {
            // The card is built inside the callback; attaching it, showing the card slot and
            // dismissing the dialog are posted to the main handler.
            buzzError = false;
            final SearchHotwordsView hotwordsView = new SearchHotwordsView(mAppContext, hotwordsClickListener, hotwords);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Clearing first means a second answer replaces the old card rather than
                    // stacking under it.
                    searchBuzzCard.removeAllViews();
                    searchBuzzCard.addView(hotwordsView);
                    searchBuzzCard.setVisibility(View.VISIBLE);
                    dismissLoading();
                }
            });
            StatsReporter.getInstance(mAppContext).reportSearchBuzzShow(
                    SearchSessionManager.getInstance(mAppContext).getCurrentBuzzId());
        }

        @Override
        public void onHotwordsError(int errorCode) {
            // Mirrors the ad's onError: whichever load fails second posts the reload, and only if
            // no panel is up. Example: the ad fails first (adNeedsReload true, buzzError false,
            // nothing posted); when hot words then fail, both flags are true and reload is posted.
            buzzError = true;
            if (adNeedsReload && !reloading) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.post(reloadRunnable);
            }
        }
    };

    private final HotwordsClickListener hotwordsClickListener = new HotwordsClickListener() {
        @Override
        public void onHotwordClick(String queryUrl, String query, String oid) {
            // The click is reported with the word's row index as oid; then the listener gets the
            // search URL and the bar shows the word.
            StatsReporter.getInstance(mAppContext).reportSearchBuzzClick(oid);
            if (adStateListener != null) {
                adStateListener.onQuerySelected(queryUrl);
            }
            ((EditText) rootView.findViewById(AppResources.IdRes.search_edit_text)).setText(query);
        }
    };

    private void showLoading() {
        // The dialog is built once and reused; TYPE_PHONE lets it show from the application
        // context this class holds.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mAppContext);
            loadingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            // Cancelling the dialog is passed on to cancelListener, if one is set.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        cancelListener.cancel();
                    }
                }
            });
        }
        // The message is set again on every show.
        loadingDialog.setMessage(AppResources.StringRes.search_loading_message);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Any exception from dismiss is swallowed, so this cleanup never throws to its caller.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Replaces the spinner with the failure panel. reloading is set first so that later failures
     * post no second panel; only the retry button clears it.
     */
    private void reload() {
        reloading = true;
        dismissLoading();
        StatsReporter.getInstance(mAppContext).reportSearchReloadShow();
        // loadingFailedLayout keeps the newest panel so that loadBuzz can hide it on retry.
        loadingFailedLayout = (RelativeLayout) LayoutInflater.from(mAppContext).inflate(AppResources.LayoutRes.search_loading_failed_layout, null);
        final View blackBg = loadingFailedLayout.findViewById(AppResources.IdRes.black_bg);
        blackBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blackBg.setVisibility(View.GONE);
                getSearchBar().clearFocusState();
            }
        });
        adLayout.addView(loadingFailedLayout);
        loadingFailedLayout.findViewById(AppResources.IdRes.search_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.getInstance(mAppContext).reportSearchReloadClick();
                // Retries only when online. All four flags go back to their start values, the ad
                // is requested again (or marked for reload when there are no slots, as in
                // createView), and loadBuzz hides the panel and shows the spinner.
                if (Utils.checkNetWork(mAppContext)) {
                    adLoaded = false;
                    buzzError = false;
                    adNeedsReload = false;
                    reloading = false;
                    if (adSlotCount > 0) {
                        adRequestTime = SystemClock.elapsedRealtime();
                        nativeAd.load();
                    } else {
                        adNeedsReload = true;
                    }
                    loadBuzz();
                } else if (adStateListener != null) {
                    adStateListener.onNoNetwork();
                }
            }
        });
    }

    /**
     * Puts the whole adList into the pager and shows page 0 without animation.
     */
    private void showAds() {
        adLoaded = true;
        dismissLoading();
        adAdapter.setData(adList);
        // A single card gets the margin on both sides; with several cards the margin is on the
        // left only. For example, one ad with a 16 px margin gives a padding of 16, 0, 16, 0.
        if (adList.size() == 1) {
            adViewPager.setPadding(cardMargin, 0, cardMargin, 0);
        } else {
            adViewPager.setPadding(cardMargin, 0, 0, 0);
        }
        adViewPager.setAdapter(adAdapter);
        adViewPager.setCurrentItem(0, false);
    }

    /**
     * The window closes: no dialog, reload or hot-word answer outlives it.
     */
    public void release() {
        dismissLoading();
        mHandler.removeCallbacksAndMessages(null);
        // This tears down the shared search session, not just this page's request.
        SearchSessionManager.getInstance(mAppContext).destroy();
        LogHelper.d(TAG, "release");
    }

    /**
     * Frees only the native ad; release does not touch it.
     */
    public void destroy() {
        nativeAd.destroy();
    }
}

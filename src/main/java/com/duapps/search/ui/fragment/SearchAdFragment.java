/*
 * Shows hot search words and native ad cards below the search bar, with a loading dialog while
 * they arrive and a reload panel when both fail. onCreate reads the source tag and placement id
 * from the arguments and creates the ad object. onCreateView starts the hotword request and, when
 * ad slots are configured, either shows ads already held or registers a listener and starts a
 * load. The hotword and ad callbacks share the flags buzzError, adNeedsReload, adLoaded and
 * reloading. A failure posts mRunnable to the main-thread handler only when the other side has
 * already failed, and the runnable adds the reload panel. The panel's button resets the flags and
 * restarts both loads if the network is up, or reports no network to the listener.
 */
package com.duapps.search.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.duapps.search.internal.hotwords.HotwordsCallback;
import com.duapps.search.internal.core.SearchSessionManager;
import com.duapps.search.internal.settings.SearchSettings;
import com.duapps.search.internal.report.StatsReporter;
import com.duapps.search.ui.view.DuSearchView;
import com.duapps.search.ui.view.HotwordsClickListener;
import com.duapps.search.ui.view.LoadingDialog;
import com.duapps.search.ui.view.SearchHotwordsView;
import com.duapps.search.ui.view.SearchViewFixedViewPager;
import com.duapps.search.ui.view.ViewActionCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索广告fragment
 */
public class SearchAdFragment extends Fragment {
    /**
     * 广告监听接口
     */
    public static interface SearchAdListener {
        //点击推荐词后Query回调
        void onQuerySelected(String query);

        //没有网络
        void onNoNetwork();
    }


    private final static String TAG = SearchAdFragment.class.getSimpleName();

    private DuNativeAd nativeAd; // 广告
    private View blackBg;//背景

    /**
     * Set true by showAds; loadBuzz skips the loading dialog while this is true.
     */
    private boolean adLoaded;//广告是否加载完成
    /**
     * True after the hotword request fails; the ad error callback reads it to decide whether to
     * show the reload panel.
     */
    private boolean buzzError;//热搜加载错误
    /**
     * True after an ad error, or from the start when there are no ad slots; the hotword error
     * callback reads it.
     */
    private boolean adNeedsReload;//广告是否需要重新加载
    private RelativeLayout adLayout; // 广告布局
    private SearchViewFixedViewPager adViewPager;//广告view pager
    private ViewActionCallbacks adAdapter; // 广告适配器
    private FrameLayout searchBuzzCard;//输入框下面的推荐词卡牌
    private SearchAdListener listener;//搜索广告监听
    private String sourceTag; //从sdk接入方上传来的sourcetag
    private RelativeLayout loadingFailedLayout;//加载失败的父布局
    private int placementId; //广告位Id
    /**
     * Read once in onCreate; zero or less means no ad request is made and only hotwords are
     * loaded.
     */
    private int adSlotCount;//广告位数量
    private LoadingDialog loadingDialog;//加载中
    private TextView reloadButton;//重新加载的按钮
    /**
     * Side padding for the ad pager, read in onCreateView only when there are ad slots.
     */
    private int cardMargin;

    /**
     * 设置广告监听
     *
     * @param listener
     */
    public void setListener(SearchAdListener listener) {
        this.listener = listener;
    }

    private Activity mActivity;//上下文对象

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Base for the ad load time reported by both ad callbacks.
     */
    private long adRequestTime;
    /**
     * Set by reload while the failure panel is up; it blocks further reload posts and new ad loads
     * until the reload button clears it, and it is volatile because the ad and hotword callbacks
     * read it.
     */
    private volatile boolean reloading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(TAG, "onCreate");
        //获取传上来的搜索框sourcetag和广告位Id
        sourceTag = getArguments().getString("sourceTagKey");
        // Both keys come from the fragment arguments, so the arguments must be set before onCreate
        // runs.
        placementId = getArguments().getInt("sidKey");
        //初始化广告对象
        nativeAd = new DuNativeAd(mActivity.getApplicationContext(), placementId);
        adAdapter = new ViewActionCallbacks(mActivity);
        //获取广告位数量
        adSlotCount = SearchSettings.getAdSlotCount(mActivity.getApplicationContext());
    }

    /**
     * Base for the hotword load time report, reset by every loadBuzz call.
     */
    private long mStartTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreateView");
        ViewGroup root = (ViewGroup) inflater.inflate(AppResources.LayoutRes.du_search_ad_fragment_layout, container, false);
        adLayout = (RelativeLayout) root.findViewById(AppResources.IdRes.ad_layout);
        // With no listener and no network, the method returns null and the fragment shows no view
        // at all.
        if (listener == null && !Utils.checkNetWork(mActivity.getApplicationContext())) {
            root = null;
        } else {
            adRequestTime = SystemClock.elapsedRealtime();
            searchBuzzCard = (FrameLayout) root.findViewById(AppResources.IdRes.search_buzz_card);
            // Hotwords are requested before any ad work, so the loading dialog comes up first.
            loadBuzz();
            if (adSlotCount > 0) {
                adViewPager = (SearchViewFixedViewPager) root.findViewById(AppResources.IdRes.ad_view_pager);
                cardMargin = mActivity.getResources().getDimensionPixelSize(AppResources.DimenRes.yahoo_ad_card_margin);
                // Ads already held in adList from an earlier view of this fragment are shown
                // without a new request.
                if (adList.size() > 0) {
                    showAds();
                } else {
                    SearchSettings.getAdSlotCount(mActivity.getApplicationContext());
                    if (adList.size() > 0) {
                        showAds();
                    } else {
                        // The listener is installed before load() so that both the success and the
                        // error result are delivered to it.
                        nativeAd.setMobulaAdListener(new DuAdListener() {
                            @Override
                            public void onError(DuNativeAd nativeAd, AdError error) {
                                StatsReporter.getInstance(mActivity.getApplicationContext())
                                        .reportSearchResult("nativeAd", String.valueOf(error.getErrorCode()), SystemClock.elapsedRealtime() - adRequestTime);
                                adLoaded = false;
                                adNeedsReload = true;
                                LogHelper.d(TAG, "Ad onError : " + error.getErrorCode());
                                // The reload panel is posted only if hotwords have also failed;
                                // clearing pending messages first leaves a single reload queued.
                                if (buzzError && !reloading) {
                                    mHandler.removeCallbacksAndMessages(null);
                                    mHandler.post(mRunnable);
                                }
                            }

                            @Override
                            public void onClick(DuNativeAd duNativeAd) {

                            }

                            @Override
                            public void onAdLoaded(DuNativeAd duNativeAd) {
                                StatsReporter.getInstance(mActivity.getApplicationContext())
                                        .reportSearchResult("nativeAd", "200", SystemClock.elapsedRealtime() - adRequestTime);
                                adLoaded = true;
                                adNeedsReload = false;
                                LogHelper.d(TAG, "onAdLoaded");
                                // Each successful load appends one ad and redraws the pager, so
                                // the list keeps growing across reload cycles.
                                adList.add(duNativeAd.getDuAdData());
                                showAds();
                            }
                        });
                        // While the failure panel is showing, no request is started from here; the
                        // reload button starts it instead.
                        if (!reloading) {
                            nativeAd.load();
                            // The timestamp is reset after load(), so the reported duration counts
                            // from this call.
                            adRequestTime = SystemClock.elapsedRealtime();
                            StatsReporter.getInstance(mActivity.getApplicationContext()).reportSearchAdLoad();
                        }
                    }
                }
            } else {
                // With no ad slots the ad side counts as failed at once, so a hotword error alone
                // brings up the reload panel.
                adNeedsReload = true;
            }

            blackBg = root.findViewById(AppResources.IdRes.black_bg);
            blackBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.d(TAG, "mAdBg onClick");
                    blackBg.setVisibility(View.GONE);
                    DuSearchView mSearchBar = (DuSearchView) mActivity.findViewById(AppResources.IdRes.du_search_bar);
                    mSearchBar.clearFocusState();
                }
            });
            DuSearchView mSearchBar = (DuSearchView) mActivity.findViewById(AppResources.IdRes.du_search_bar);
            // Each new view clears any text left in the search bar.
            mSearchBar.clearSearchText();
        }
        return root;
    }

    /**
     * Posted only through mHandler, which runs on the main looper, so reload builds its views on
     * the UI thread.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 加载热搜
     */
    private void loadBuzz() {
        if (!adLoaded) {
            showLoading(AppResources.StringRes.search_loading_message);
        }
        // Hides a reload panel left over from an earlier failure before the new request goes out.
        if (loadingFailedLayout != null) {
            loadingFailedLayout.setVisibility(View.GONE);
        }
        //存入sourcetag
        SearchSessionManager.getInstance(mActivity).setSourceTag(sourceTag);
        //请求热搜词
        mStartTime = SystemClock.elapsedRealtime();
        // The source tag is stored before this call so the request goes out under this fragment's
        // tag.
        SearchSessionManager.getInstance(mActivity).requestHotwords(hotwordsCallback);
    }

    /**
     * 加载热搜结果回调
     */
    private HotwordsCallback hotwordsCallback = new HotwordsCallback() {

        @Override
        public void onHotwordsLoaded(List<TextView> hotwords) {
            buzzError = false; //设置buzz错误状态为false
            StatsReporter.getInstance(mActivity.getApplicationContext())
                    .reportSearchResult("searchBuzz", "200", SystemClock.elapsedRealtime() - mStartTime);
            //加载成功，展示热搜
            LogHelper.d(TAG, "hotwordsLoaded");
            // The view is built on the callback's thread, and only the container changes and the
            // dismissal go through runOnUiThread.
            final SearchHotwordsView searchHotwordsView = new SearchHotwordsView(mActivity, hotwordsClickListener, hotwords);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchBuzzCard.removeAllViews();
                    searchBuzzCard.addView(searchHotwordsView);
                    searchBuzzCard.setVisibility(View.VISIBLE);
                    dismissLoading();
                }
            });
            String currentBuzzId = SearchSessionManager.getInstance(mActivity.getApplicationContext()).getCurrentBuzzId();
            StatsReporter.getInstance(mActivity.getApplicationContext()).reportSearchBuzzShow(currentBuzzId);
        }

        @Override
        public void onHotwordsError(int errorCode) {
            StatsReporter.getInstance(mActivity.getApplicationContext())
                    .reportSearchResult("searchBuzz", String.valueOf(errorCode), SystemClock.elapsedRealtime() - mStartTime);
            buzzError = true;
            // Mirrors the ad error check: the reload is posted only if the ad side has also failed
            // and no panel is up yet.
            if (adNeedsReload && !reloading) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.post(mRunnable);
            }
        }
    };

    private HotwordsClickListener hotwordsClickListener = new HotwordsClickListener() {


        @Override
        public void onHotwordClick(String queryUrl, String query, String oid) {
            StatsReporter.getInstance(mActivity.getApplicationContext()).reportSearchBuzzClick(oid);
            // listener must be set by now, or this throws. The results page opens the URL, and
            // the edit text shows the word.
            listener.onQuerySelected(queryUrl);
            EditText mResultEditView = (EditText) mActivity.findViewById(AppResources.IdRes.search_edit_text);
            mResultEditView.setText(query);
        }
    };

    /**
     * show loading dialog
     */
    protected void showLoading(int msgResId) {
        // The dialog is created once and then reused; cancelling it finishes the whole activity.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mActivity);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mActivity.finish();
                }
            });
        }
        //set loading message
        loadingDialog.setMessage(msgResId);
        //show loading dialog
        loadingDialog.show();
    }

    /**
     * hide loading dialog
     */
    protected void dismissLoading() {
        // Any exception from dismiss is ignored, so this returns quietly whatever the dialog's
        // state.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 加载失败，显示重新加载界面
     */
    private void reload() {
        // Set first so that callbacks arriving while the panel is being built do not post another
        // reload.
        reloading = true;
        dismissLoading();//移除正在加载
        StatsReporter.getInstance(mActivity.getApplicationContext()).reportSearchReloadShow();
        // Each call inflates a new panel and adds it to adLayout, and its black background
        // replaces the view held in blackBg.
        loadingFailedLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(AppResources.LayoutRes.search_loading_failed_layout, null);
        reloadButton = (TextView) loadingFailedLayout.findViewById(AppResources.IdRes.search_reload);
        blackBg = loadingFailedLayout.findViewById(AppResources.IdRes.black_bg);
        blackBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LogHelper.isLogEnabled()) {
                    LogHelper.d(TAG, "mAdBg onClick");
                }
                blackBg.setVisibility(View.GONE);
                DuSearchView mSearchBar = (DuSearchView) mActivity.findViewById(AppResources.IdRes.du_search_bar);
                mSearchBar.clearFocusState();
            }
        });
        adLayout.addView(loadingFailedLayout);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatsReporter.getInstance(mActivity.getApplicationContext()).reportSearchReloadClick();
                // All four flags are cleared so both sides start fresh; the panel itself is hidden
                // only by the loadBuzz call below.
                if (Utils.checkNetWork(mActivity.getApplicationContext())) {
                    adLoaded = false;
                    buzzError = false;
                    adNeedsReload = false;
                    reloading = false;
                    if (adSlotCount > 0) {
                        nativeAd.load();
                    } else {
                        adNeedsReload = true;
                    }
                    loadBuzz();
                } else if (listener != null) {
                    listener.onNoNetwork();
                }

            }
        });
    }

    /**
     * Holds every ad loaded so far for the pager; it belongs to the fragment, so it outlives a
     * recreated view.
     */
    private List<NativeAd> adList = new ArrayList<NativeAd>();

    /**
     * 显示广告
     */
    private void showAds() {
        adLoaded = true;
        dismissLoading();
        adAdapter.setData(adList);
        // A single card gets the margin on both sides; with two or more cards, only the left side
        // gets it.
        if (adList.size() == 1) {
            adViewPager.setPadding(cardMargin, 0, cardMargin, 0);
        } else {
            adViewPager.setPadding(cardMargin, 0, 0, 0);
        }
        adViewPager.setAdapter(adAdapter);
        // Jumps to the first card without animation every time the data is set.
        adViewPager.setCurrentItem(0, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad object and drops any pending reload so that reload cannot run after
        // destruction.
        nativeAd.destroy();
        mHandler.removeCallbacks(mRunnable);
    }
}

/*
 * Hosts the same search UI as a FragmentActivity by swapping one of three tagged fragments into
 * the container: web results ("webViewFragment"), an ad page ("adFragemet") or a no-network page
 * ("noNetFragment"). onCreate picks the first fragment from network state and the launch bundle,
 * and onNewIntent loads results for a new bundle. A connectivity receiver brings in the ad page
 * once the network returns. BACK steps through web history, then falls back to the ad page, and
 * only then lets the activity close. The ad fragment's listener sends picked queries to
 * openWebSearch and network loss to the no-network page.
 */
package com.duapps.search.ui.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.duapps.ad.base.LogHelper;
import com.duapps.search.AppResources;
import com.duapps.search.internal.core.SearchEngineManager;
import com.duapps.search.internal.core.SearchSessionManager;
import com.duapps.search.internal.utils.NetworkUtils;
import com.duapps.search.internal.report.StatsReporter;
import com.duapps.search.ui.fragment.NoNetFragment;
import com.duapps.search.ui.fragment.SearchAdFragment;
import com.duapps.search.ui.fragment.SearchWebFragment;
import com.duapps.search.ui.view.DuSearchView;

/**
 * 全球搜索主界面
 */
public class SearchFragmentActivity extends FragmentActivity {

    private static final String TAG = SearchFragmentActivity.class.getSimpleName();

    private FragmentManager mFragmentManager;
    //上次点击back time
    private long lastBackTime;
    // 搜索框
    private DuSearchView searchBar;
    // connectivity receiver
    private BroadcastReceiver connectivityReceiver;
    // 是否是网络状态变化
    private boolean networkChanged;
    // 打开渠道
    private String sourceTag = "";
    // searchUrl
    private String searchUrl;
    // searchContent
    private String searchContent;
    /**
     * Read only in onCreate. onNewIntent keeps the earlier value.
     */
    private int sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any fragment exists. The first, sticky delivery is ignored through
        // networkChanged, so the receiver only acts on later changes.
        registerConnectivityReceiver();
        mFragmentManager = getSupportFragmentManager();
        // Runs pending fragment transactions first so the findFragmentByTag lookups below see
        // fragments that were already committed.
        getSupportFragmentManager().executePendingTransactions();
        setContentView(AppResources.LayoutRes.du_search_fragment_activity);
        // Missing keys leave the strings null and sid at 0.
        Bundle bundle = getIntent().getBundleExtra("yahooBundleKey");
        if (bundle != null) {
            sourceTag = bundle.getString("searchSourceTagKey");
            searchUrl = bundle.getString("searchUrl");
            searchContent = bundle.getString("searchContentKey");
            sid = bundle.getInt("searchSidKey");
            LogHelper.d(TAG, "sid : " + sid);
        }
        searchBar = (DuSearchView) findViewById(AppResources.IdRes.du_search_bar);
        searchBar.setOnSearchBarOnFocusListener(new DuSearchView.OnSearchBarFocusListener() {
            @Override
            public void onFocusChanged(boolean focused) {
                if (findViewById(AppResources.IdRes.black_bg) != null) {
                    if (focused) {
                        findViewById(AppResources.IdRes.black_bg).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(AppResources.IdRes.black_bg).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        searchBar.setOnSearchItemClickListener(new DuSearchView.OnSearchItemClickListener() {
            @Override
            public void onSearchItemClick(String query) {
                LogHelper.d(TAG, "onSearchItemClick");
                openWebSearch(query, 2);
            }
        });
        searchBar.setSourceTag(sourceTag);
        StatsReporter.getInstance(getApplicationContext()).reportSearchBarShow();
        if (NetworkUtils.checkNetWork(getApplicationContext())) {
            if (!TextUtils.isEmpty(searchUrl) && !TextUtils.isEmpty(searchContent)) {
                searchBar.setCurrentSearchContent(searchContent);
                openWebSearch(searchUrl, 2);
            } else if (mFragmentManager.findFragmentByTag("adFragemet") == null) {
                SearchAdFragment adFragment = new SearchAdFragment();
                adFragment.setListener(adFragmentListener);
                Bundle args = new Bundle();
                args.putString("sourceTagKey", sourceTag);
                args.putInt("sidKey", sid);
                adFragment.setArguments(args);
                // commit() is used here because onCreate runs before any instance state is saved.
                mFragmentManager.beginTransaction().replace(AppResources.IdRes.container, adFragment, "adFragemet").commit();
            } else {
                ((SearchAdFragment) mFragmentManager.findFragmentByTag("adFragemet"))
                        .setListener(adFragmentListener);
            }
        } else {
            NoNetFragment noNetFragment = new NoNetFragment();
            mFragmentManager.beginTransaction().replace(AppResources.IdRes.container, noNetFragment, "noNetFragment").commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Focus is cleared before the 500 ms check, so any BACK while the search box has focus
            // only clears focus.
            if (searchBar.isSearchFocused()) {
                searchBar.clearFocusState();
                return false;
            }
            long backTime = System.currentTimeMillis();
            // A second press within 500 ms of the last handled one goes to default handling, which
            // closes the screen. For example, presses at 1000 ms and 1400 ms close it, while
            // returning false elsewhere leaves the key untracked, so its key-up does not finish
            // the activity.
            if (backTime - lastBackTime < 500) {
                return super.onKeyDown(keyCode, event);
            } else {
                lastBackTime = backTime;
            }
            SearchWebFragment webFragment =
                    (SearchWebFragment) mFragmentManager.findFragmentByTag("webViewFragment");
            SearchAdFragment searchAdFragment =
                    (SearchAdFragment) mFragmentManager.findFragmentByTag("adFragemet");
            NoNetFragment noNetFragment =
                    ((NoNetFragment) mFragmentManager.findFragmentByTag("noNetFragment"));
            // 第一层webviewFragment逻辑
            if (webFragment != null && webFragment.isAdded()) {
                boolean canBack = webFragment.goBackIfPossible();
                if (canBack) {
                    return false;
                }
            }
            // 第2层 noNet界面
            if (noNetFragment != null && noNetFragment.isAdded()) {
                return super.onKeyDown(keyCode, event);
            }
            // replace() destroys the ad fragment when the web page takes its place, so after web
            // history runs out this lookup is null. A new ad page then replaces the results and
            // the press is consumed, while a press on an existing ad page falls through and closes
            // the screen.
            if (searchAdFragment == null) {
                searchAdFragment = new SearchAdFragment();
                Bundle args = new Bundle();
                args.putString("sourceTagKey", sourceTag);
                args.putInt("sidKey", sid);
                searchAdFragment.setArguments(args);
                searchAdFragment.setListener(adFragmentListener);
                mFragmentManager.beginTransaction().replace(AppResources.IdRes.container, searchAdFragment, "adFragemet").commit();
                return false;
            } else {
                searchAdFragment.setListener(adFragmentListener);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerConnectivityReceiver() {
        // connectivity receiver 初始化
        IntentFilter networkIntentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 网络发生变化
                if (networkChanged && NetworkUtils.checkNetWork(context)) {
                    NoNetFragment noNetFragment =
                            (NoNetFragment) mFragmentManager.findFragmentByTag("noNetFragment");
                    if (noNetFragment != null) {
                        LogHelper.d(TAG, "noNetFragment.dismissDialog");
                        noNetFragment.dismissDialog();
                    }
                    // The ad page is added only when neither an ad fragment nor an attached web
                    // page exists, so results the user is reading are not replaced.
                    Fragment shownWebFragment = mFragmentManager.findFragmentByTag("webViewFragment");
                    if (mFragmentManager.findFragmentByTag("adFragemet") == null
                            && (shownWebFragment == null || !shownWebFragment.isAdded())) {
                        LogHelper.d(TAG, "add new ad fragment");
                        SearchAdFragment adFragment = new SearchAdFragment();
                        adFragment.setListener(adFragmentListener);
                        Bundle args = new Bundle();
                        args.putString("sourceTagKey", sourceTag);
                        args.putInt("sidKey", sid);
                        adFragment.setArguments(args);
                        // The broadcast can arrive after onSaveInstanceState, where commit() would
                        // throw IllegalStateException.
                        mFragmentManager.beginTransaction().replace(AppResources.IdRes.container, adFragment, "adFragemet").commitAllowingStateLoss();
                    }
                }
                networkChanged = true;
            }
        };
        registerReceiver(connectivityReceiver, networkIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate, then the search bar and the per-process
        // session and engine singletons.
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (searchBar != null) {
            searchBar.onDestroy();
        }
        SearchSessionManager.getInstance(this).destroy();
        SearchEngineManager.getInstance(this).release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogHelper.d(TAG, "onNewIntent");
        // Only acts when online. A new bundle replaces the values, with null for missing keys,
        // while a null bundle keeps the old URL and text, so the previous search loads again.
        // Without both values, the current fragment stays as it is.
        if (NetworkUtils.checkNetWork(getApplicationContext())) {
            Bundle bundle = intent.getBundleExtra("yahooBundleKey");
            if (bundle != null) {
                sourceTag = bundle.getString("searchSourceTagKey");
                searchUrl = bundle.getString("searchUrl");
                searchContent = bundle.getString("searchContentKey");
            }
            searchBar.setSourceTag(sourceTag);
            if (!TextUtils.isEmpty(searchUrl) && !TextUtils.isEmpty(searchContent)) {
                searchBar.setCurrentSearchContent(searchContent);
                openWebSearch(searchUrl, 2);
            }
        } else {
            // When offline, the no-network page replaces whatever fragment is shown.
            NoNetFragment noNetFragment = new NoNetFragment();
            mFragmentManager.beginTransaction().replace(AppResources.IdRes.container, noNetFragment, "noNetFragment").commit();
        }
    }

    /**
     * 打开web搜索页
     */
    private void openWebSearch(String searchUrl, int searchUrlType) {
        SearchWebFragment webFragment =
                (SearchWebFragment) mFragmentManager.findFragmentByTag("webViewFragment");
        // A new fragment is made when none is attached or its WebView is gone. Otherwise the URL
        // loads in the existing page, which keeps its history for BACK.
        if (webFragment == null || !webFragment.isAdded() || webFragment.getWebView() == null) {
            webFragment = new SearchWebFragment();
            Bundle args = new Bundle();
            args.putString("searchUrl", searchUrl);
            args.putInt("searchUrlType", searchUrlType);
            args.putString("searchSourceTagKey", sourceTag);
            webFragment.setArguments(args);
            mFragmentManager.beginTransaction().replace(AppResources.IdRes.container, webFragment, "webViewFragment").commitAllowingStateLoss();
        } else {
            webFragment.loadUrl(searchUrl);
        }
    }

    /**
     * The fragment calls back into this instance for query picks and for network loss.
     */
    private SearchAdFragment.SearchAdListener adFragmentListener = new SearchAdFragment.SearchAdListener() {
        @Override
        public void onQuerySelected(String query) {
            openWebSearch(query, 2);
        }

        @Override
        public void onNoNetwork() {
            NoNetFragment noNetFragment =
                    (NoNetFragment) mFragmentManager.findFragmentByTag("noNetFragment");
            if (noNetFragment == null) {
                noNetFragment = new NoNetFragment();
            }
            // A no-network page that is already attached is left as it is, so it is not replaced
            // by itself.
            if (!noNetFragment.isAdded()) {
                mFragmentManager.beginTransaction().replace(AppResources.IdRes.container, noNetFragment, "noNetFragment").commitAllowingStateLoss();
            }
        }
    };

}

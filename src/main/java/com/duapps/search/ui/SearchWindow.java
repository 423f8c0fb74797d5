/*
 * Shows the search UI as a full-screen overlay window added through WindowManager rather than
 * through an Activity. The constructor inflates the layout, adds it to the window and picks one
 * content view: web results when both a URL and search text were passed, otherwise an ad page, or
 * a no-network page when offline. A static flag allows one open window at a time. destroy()
 * removes the window, unregisters both receivers, releases the search singletons and clears that
 * flag. Back presses, home or recents broadcasts and the ad page's cancel and close callbacks all
 * end in destroy(), while connectivity changes and ad callbacks swap the content view.
 */
package com.duapps.search.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.duapps.ad.base.LogHelper;
import com.duapps.search.AppResources;
import com.duapps.search.internal.core.SearchEngineManager;
import com.duapps.search.internal.core.SearchSessionManager;
import com.duapps.search.internal.core.UserProtectManager;
import com.duapps.search.internal.utils.NetworkUtils;
import com.duapps.search.internal.report.StatsReporter;
import com.duapps.search.ui.view.DuSearchView;
import com.duapps.search.ui.view.NoNetworkView;
import com.duapps.search.ui.view.SearchAdView;
import com.duapps.search.ui.view.ViewActionCallbacks;
import com.duapps.search.ui.view.WebSearchPage;

/**
 * 全球搜索窗口类
 */
public class SearchWindow {
    private static final String TAG = SearchWindow.class.getSimpleName();

    /**
     * Set by the first constructor and cleared only in destroy(). While it is true, a new
     * SearchWindow returns at once and keeps every field null.
     */
    private static boolean sInitialized = false;

    private Context mAppContext;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams windowLayoutParams;
    //上次点击back time
    private long lastBackTime;

    // 广告展示广告页
    private SearchAdView adView;
    private View adViewContainer;
    // 无网络的情况
    private NoNetworkView noNetView;
    private View noNetViewContainer;
    // 搜索框
    private DuSearchView searchBar;
    // WebVeiw
    private WebSearchPage searchResultView;
    private ViewGroup searchResultContainer;
    private FrameLayout searchRootLayout;
    private FrameLayout contentContainer;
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
     * Read from "searchSidKey", or 0 when no bundle is given, and passed on to the ad page as
     * "sidKey".
     */
    private int sid;

    // root view
    private FrameLayout windowRootView;
    // 关闭对话框广播
    private BroadcastReceiver closeDialogReceiver;

    /**
     * 打开全球搜索浮窗
     */
    public SearchWindow(Context context, Bundle bundle) {
        // Only the first instance since the last destroy() builds a window and registers
        // receivers.
        if (!sInitialized) {
            sInitialized = true;
        } else {
            return;
        }

        if (bundle != null) {
            // Bundle.getString returns null for a missing key, so sourceTag can become null here
            // even though it starts as "".
            sourceTag = bundle.getString("searchSourceTagKey");
            searchUrl = bundle.getString("searchUrl");
            searchContent = bundle.getString("searchContentKey");
            sid = bundle.getInt("searchSidKey");
            LogHelper.d(TAG, "sid : " + sid);
        }
        // The receivers and the window are tied to the application context, so destroy()
        // unregisters and removes them through this same field.
        mAppContext = context.getApplicationContext();

        // Both receivers are registered before the window exists, so if addView below throws,
        // destroy() can still unregister them.
        registerConnectivityReceiver();
        registerCloseDialogReceiver();

        // 初始化WindowManager
        mWindowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        windowLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Adding a window of this type can throw, for example when overlay permission is denied,
        // which is why addView below sits in a try.
        windowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // The window is not flagged as not-focusable, so it takes focus and receives key events,
        // which the BACK handling in windowRootView relies on.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The hardware-acceleration window flag only exists from API level 11.
        if (Build.VERSION.SDK_INT >= 11) {
            windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        windowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowLayoutParams.format = PixelFormat.TRANSPARENT;
        windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // The layout is inflated without a parent and is then placed in windowRootView, which is
        // the view actually added to the window.
        searchRootLayout = (FrameLayout) LayoutInflater.from(mAppContext).inflate(AppResources.LayoutRes.du_search_fragment_activity, null);
        searchBar = (DuSearchView) searchRootLayout.findViewById(AppResources.IdRes.du_search_bar);
        searchBar.setOnSearchBarOnFocusListener(new DuSearchView.OnSearchBarFocusListener() {
            @Override
            public void onFocusChanged(boolean focused) {
                // black_bg may be missing from the layout, so the lookup is null-checked. The view
                // is shown while the search bar has focus and hidden otherwise.
                if (searchRootLayout.findViewById(AppResources.IdRes.black_bg) != null) {
                    if (focused) {
                        searchRootLayout.findViewById(AppResources.IdRes.black_bg).setVisibility(View.VISIBLE);
                    } else {
                        searchRootLayout.findViewById(AppResources.IdRes.black_bg).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        searchBar.setOnSearchItemClickListener(new DuSearchView.OnSearchItemClickListener() {
            @Override
            public void onSearchItemClick(String query) {
                LogHelper.d(TAG, "onSearchItemClick");
                // Every call site in this class passes 2 as the URL type.
                loadSearchResult(query, 2);
            }
        });
        searchBar.setSourceTag(sourceTag);
        contentContainer = (FrameLayout) searchRootLayout.findViewById(AppResources.IdRes.container);
        StatsReporter.getInstance(mAppContext).reportSearchBarShow();
        // 全按键控制
        windowRootView = new FrameLayout(mAppContext) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    long backTime = System.currentTimeMillis();
                    // Both the down and the up event of one press arrive here, so the up event,
                    // coming within 500 ms, falls to the default dispatch and the press is handled
                    // once. For example, a press handled at 1000 ms makes one at 1300 ms pass
                    // through, while one at 1600 ms is handled again, because lastBackTime only
                    // moves when a press is handled.
                    if (backTime - lastBackTime < 500) {
                        return super.dispatchKeyEvent(event);
                    } else {
                        lastBackTime = backTime;
                        // 聚焦状态
                        if (searchBar.isSearchFocused()) {
                            searchBar.clearFocusState();
                            // Returning false ends the event here without passing it on to child
                            // views.
                            return false;
                        }
                        // Web浏览器状态
                        if (searchResultView != null && searchResultContainer != null) {
                            // Web浏览器不能后退，清除searchResultView
                            if (!searchResultView.goBack()) {
                                contentContainer.removeView(searchResultContainer);
                                searchResultContainer = null;
                            }
                            return false;
                        }
                        // 广告状态
                        destroy();
                    }
                }
                return super.dispatchKeyEvent(event);
            }
        };
        windowRootView.addView(searchRootLayout);
        try {
            mWindowManager.addView(windowRootView, windowLayoutParams);
        } catch (RuntimeException e) {
            // windowRootView is set to null first so destroy() skips removing a window that was
            // never added. destroy() still releases the receivers and singletons, and the
            // exception then reaches the caller.
            windowRootView = null;
            destroy();
            throw e;
        }
        // Exactly one starting content is chosen: results when online with a URL and text, the ad
        // page when online without them, and the no-network page when offline.
        if (NetworkUtils.checkNetWork(mAppContext)) {
            // Both values must be non-empty. The text only fills the search box, while the URL is
            // what loads.
            if (!TextUtils.isEmpty(searchUrl) && !TextUtils.isEmpty(searchContent)) {
                searchBar.setCurrentSearchContent(searchContent);
                loadSearchResult(searchUrl, 2);
            } else {
                // If an ad view already exists, only its state listener is attached again.
                if (adView == null) {
                    Bundle adBundle = new Bundle();
                    adBundle.putString("sourceTagKey", sourceTag);
                    adBundle.putInt("sidKey", sid);
                    adView = new SearchAdView(mAppContext, adBundle);
                    adViewContainer = adView.createView(searchRootLayout);
                    // createView may return null. In that case nothing is added and no listeners
                    // are set.
                    if (adViewContainer != null) {
                        contentContainer.addView(adViewContainer);
                        adView.setAdStateListener(adListener);
                        adView.setCancelListener(cancelListener);
                        adView.setCloseListener(closeListener);
                    }
                } else {
                    adView.setAdStateListener(adListener);
                }

            }
        } else {
            noNetView = new NoNetworkView(mAppContext);
            noNetViewContainer = noNetView.createView(searchRootLayout);
            if (noNetViewContainer != null) {
                contentContainer.addView(noNetViewContainer);
            }
        }
    }

    /**
     * 注册NetChanged广播
     */
    private void registerConnectivityReceiver() {
        // connectivity receiver 初始化
        IntentFilter networkIntentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 网络发生变化
                if (networkChanged && NetworkUtils.checkNetWork(context)) {
                    if (noNetView != null) {
                        noNetView.dismissDialog();
                    }
                    // The ad view is built once; an existing one or shown search results are left
                    // as is.
                    if (adView == null && searchResultContainer == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sourceTagKey", sourceTag);
                        bundle.putInt("sidKey", sid);
                        adView = new SearchAdView(mAppContext, bundle);
                        adViewContainer = adView.createView(searchRootLayout);
                        if (adViewContainer != null) {
                            contentContainer.addView(adViewContainer);
                            adView.setAdStateListener(adListener);
                            adView.setCancelListener(cancelListener);
                            adView.setCloseListener(closeListener);
                        }
                    }
                }
                // This is set after the check, so the broadcast delivered at registration only
                // arms the receiver.
                networkChanged = true;
            }
        };
        mAppContext.registerReceiver(connectivityReceiver, networkIntentFilter);
    }

    /**
     * 注册关闭Dialog的监听
     */
    private void registerCloseDialogReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    // Only the "homekey" and "recentapps" reasons close the window. A null or
                    // other reason leaves it open.
                    if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                        destroy(); //截获事件
                    }
                }
            }
        };
        mAppContext.registerReceiver(closeDialogReceiver, intentFilter);
    }

    /**
     * Reached from BACK, from home or recents broadcasts, from the ad page's cancel and close
     * callbacks and from the constructor's failure path. The window and both receivers are set to
     * null after removal, so a repeated call skips them.
     */
    protected void destroy() {
        if (mWindowManager != null && windowRootView != null) {
            mWindowManager.removeView(windowRootView);
            windowRootView = null;
        }
        if (connectivityReceiver != null) {
            mAppContext.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (searchBar != null) {
            searchBar.onDestroy();
        }
        // The session and engine singletons are shared per process, so they are released here
        // along with the window.
        SearchSessionManager.getInstance(mAppContext).destroy();
        SearchEngineManager.getInstance(mAppContext).release();
        if (closeDialogReceiver != null) {
            mAppContext.unregisterReceiver(closeDialogReceiver);
            closeDialogReceiver = null;
        }
        if (noNetView != null) {
            noNetView.dismissDialog();
        }
        if (adView != null) {
            // Clearing the close listener first means no close callback fired during release or
            // destroy can reach destroy() again.
            adView.setCloseListener(null);
            adView.release();
            adView.destroy();
        }
        // Clearing the flag lets the next SearchWindow construct a new window.
        sInitialized = false;
        // The callback is cleared only when UserProtectManager reports that it is not running.
        if (!UserProtectManager.isRunning()) {
            UserProtectManager.getInstance(mAppContext).setCallback(null);
        }
    }

    /**
     * 加载搜索结果栏
     * @param url 搜索词或链接
     * @param urlType 是否是Url
     */
    private void loadSearchResult(String url, int urlType) {
        // The WebSearchPage is created once and reused. Only its container is dropped when BACK
        // finds no more history.
        if (searchResultView == null) {
            searchResultView = new WebSearchPage(mAppContext);
        }
        // Without a container, the URL goes in through the bundle when the view is created, and
        // the container is stacked over the ad or no-network view in contentContainer. With a
        // container, the existing page just loads the new URL.
        if (searchResultContainer == null) {
            Bundle bundle = new Bundle();
            bundle.putString("searchUrl", url);
            bundle.putInt("searchUrlType", urlType);
            bundle.putString("searchSourceTagKey", sourceTag);
            searchResultContainer = searchResultView.createView(searchRootLayout, bundle);
            contentContainer.addView(searchResultContainer);
        } else {
            searchResultView.loadUrl(url);
        }
    }

    /**
     * 广告view点击监听
     */
    private ViewActionCallbacks.ClickListener closeListener = new ViewActionCallbacks.ClickListener() {
        @Override
        public void onClick() {
            destroy();
        }
    };

    /**
     * 广告Cancel监听
     */
    private SearchAdView.CancelListener cancelListener = new SearchAdView.CancelListener() {
        @Override
        public void cancel() {
            destroy();
        }
    };

    /**
     * 广告展示监听
     */
    private SearchAdView.AdStateListener adListener = new SearchAdView.AdStateListener() {
        @Override
        public void onQuerySelected(String query) {
            loadSearchResult(query, 2);
        }

        @Override
        public void onNoNetwork() {
            // Both the view and its container are created lazily, so a no-network page already
            // built by the constructor is not added again.
            if (noNetView == null) {
                noNetView = new NoNetworkView(mAppContext);
            }
            if (noNetViewContainer == null) {
                noNetViewContainer = noNetView.createView(searchRootLayout);
                contentContainer.addView(noNetViewContainer);
            }
        }
    };

}

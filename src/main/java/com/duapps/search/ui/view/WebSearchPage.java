/*
 * Hosts web search results in a WebView with a progress bar. createView reads the search URL from
 * the arguments and swaps its "type" query value for the searchSourceTagKey argument when they
 * differ. It then sets up the WebView, starts loading and wires a mask that clears the search
 * bar's focus. loadUrl and goBack act on the same WebView afterwards, and only goBack checks that
 * it exists.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.duapps.ad.base.LogHelper;
import com.duapps.search.AppResources;

/**
 * 网页搜索
 */
public class WebSearchPage {

    private static final String TAG = WebSearchPage.class.getSimpleName();
    private WebView webView;
    ProgressBar progressBar;
    private View maskView;
    private Context mAppContext;

    /**
     * Constructor
     */
    public WebSearchPage(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * 创建视图
     */
    public ViewGroup createView(final View rootView, Bundle args) {
        String url = args.getString("searchUrl");
        int type = args.getInt("searchUrlType");
		if (url != null) {
			Uri uri = Uri.parse(url);
			String queryType = uri.getQueryParameter("type");
            
			String newType = args.getString("searchSourceTagKey");
			// For example, "...?q=cat&type=a" with a new type of "b" becomes "...?q=cat&type=b".
			// The plain text replace changes every "type=a" in the string.
			if (queryType != null && !queryType.equals(newType)) {
				url = url.replace("type=" + queryType, "type=" + newType);
			}
		}
        ViewGroup root = (ViewGroup) LayoutInflater.from(mAppContext).inflate(
                AppResources.LayoutRes.search_webview_fragment_layout, null);
        progressBar = (ProgressBar) root.findViewById(AppResources.IdRes.pb);
        progressBar.setMax(100);
        webView = (WebView) root.findViewById(AppResources.IdRes.search_webview);
        // Before KitKat, these built-in JavaScript interfaces are removed and password saving is
        // turned off; later versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.getSettings().setSavePassword(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches each page from the network rather than from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView itself load every navigated URL rather than
                // handing it to another app.
                return false;
            }
        });
        webView.loadUrl(url);
        LogHelper.d(TAG, "searchUrl : " + url);
        // 背景图
        maskView = root.findViewById(AppResources.IdRes.black_bg);
        // Same mask behaviour as the no-network screen: it hides itself and clears the focus of
        // the search bar found in rootView.
        maskView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogHelper.d(TAG, "mAdBg onClick");
                maskView.setVisibility(View.GONE);
                DuSearchView searchView = (DuSearchView) rootView
                        .findViewById(AppResources.IdRes.du_search_bar);
                searchView.clearFocusState();
            }
        });
        return root;
    }

    /**
     * 返回上一页，处理返回键事件
     * @return 处理结果
     */
    public boolean goBack() {
        // Returns true only when the WebView had history to go back to, so the caller can consume
        // the back key; otherwise it returns false.
        boolean result = false;
        if (null != webView && webView.canGoBack()) {
            LogHelper.d(TAG, "canGoBack");
            webView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * 加载url
     */
    public void loadUrl(String url) {
        LogHelper.d(TAG, "searchUrl : " + url);
        // webView is assigned only in createView, so that must run before this.
        webView.loadUrl(url);
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar hides at 100; any lower value, such as 10 when a new page starts, shows it
            // again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}

/*
 * Shows a search results page in a WebView, with a progress bar that follows the page's load
 * progress. Before loading, onCreateView replaces the URL's type query value with the source tag
 * from the arguments. Links open inside the same WebView. Once the view exists, the host can drive
 * it through goBackIfPossible, loadUrl and getWebView. Tapping the dim background hides it and
 * clears focus on the activity's search bar.
 */
package com.duapps.search.ui.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.duapps.search.ui.view.DuSearchView;

/**
 * 搜索webview fragment
 *
 */
public class SearchWebFragment extends Fragment {

    private final static String TAG = SearchWebFragment.class.getSimpleName();

    ProgressBar progressBar;

    private WebView webView;

    private View blackBg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = getArguments().getString("searchUrl");
        getArguments().getInt("searchUrlType");
        // For example, with the URL "...?q=a&type=x" and the source tag "y", the text "type=x"
        // becomes "type=y"; replace works on plain substrings, so every "type=x" in the URL
        // changes.
        if (url != null) {
            Uri uri = Uri.parse(url);
            // Only hierarchical URIs have query parameters to read; an opaque URL is loaded
            // unchanged.
            if (uri.isHierarchical()) {
                String type = uri.getQueryParameter("type");
                String sourceTag = getArguments().getString("searchSourceTagKey");
                if (type != null && !type.equals(sourceTag)) {
                    url = url.replace("type=" + type, "type=" + sourceTag);
                }
            }
        }
        ViewGroup root = (ViewGroup) inflater.inflate(AppResources.LayoutRes.search_webview_fragment_layout, null);
        progressBar = (ProgressBar) root.findViewById(AppResources.IdRes.pb);
        // Matches the 0 to 100 range that WebChromeClient reports.
        progressBar.setMax(100);
        webView = (WebView) root.findViewById(AppResources.IdRes.search_webview);
        // 19以下系统移除默认注入的JavaScript接口并关闭密码保存
        if (Build.VERSION.SDK_INT < 19) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.getSettings().setSavePassword(false);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
        webView.getSettings().setLoadsImagesAutomatically(true); // 图片可以自动加载
        webView.getSettings().setBlockNetworkImage(false);//网络图片加载
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself rather than handing it
                // to another app.
                return false;
            }
        });
        webView.loadUrl(url);
        LogHelper.d(TAG, "searchUrl : " + url);
        blackBg = root.findViewById(AppResources.IdRes.black_bg);
        blackBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.d(TAG, "mAdBg onClick");
                blackBg.setVisibility(View.GONE);
                // Uses getActivity() here, so the host activity must contain a DuSearchView with
                // this id.
                DuSearchView mSearchBar = (DuSearchView) getActivity().findViewById(AppResources.IdRes.du_search_bar);
                mSearchBar.clearFocusState();
            }
        });
        return root;
    }


    /**
     * @return boolean
     * if web view goback
     */
    public boolean goBackIfPossible() {
        // Returns false before the view exists or at the start of the history, leaving the back
        // press to the caller.
        if (null != webView && webView.canGoBack()) {
            LogHelper.d(TAG, "canGoBack");
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 获取webview
     * @return webview
     */
    public WebView getWebView(){
        return webView;
    }

    /**
     * 加载url
     * @param url
     */
    public void loadUrl(String url){
        LogHelper.d(TAG, "searchUrl : " + url);
        // Needs onCreateView to have run first, because webView is null before that.
        webView.loadUrl(url);
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar hides at 100 and shows again for any lower value, so a new page load brings
            // it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}

// Small working replacement for the maker's hybrid web host: wraps the WebView that shows the page.
package com.iflytek.mobilex.hybrid;

import android.content.Context;
import android.webkit.WebView;

public class XWebView {
    private final WebView webView;

    public XWebView(Context context) {
        webView = new WebView(context);
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void clearCache() {
        webView.clearCache(true);
    }
}

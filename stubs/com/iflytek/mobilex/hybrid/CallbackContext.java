// Small working replacement for the maker's hybrid web host: answers a page's call through mobilex.callback.
package com.iflytek.mobilex.hybrid;

import org.json.JSONObject;

public class CallbackContext {
    private final String callbackId;
    private final XWebView webView;

    public CallbackContext(String callbackId, XWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String json) {
        webView.loadUrl("javascript:mobilex.callback(" + JSONObject.quote(callbackId) + ", " + json + ")");
    }

    public void error(String message) {
        webView.loadUrl("javascript:mobilex.error(" + JSONObject.quote(callbackId) + ", " + JSONObject.quote(message) + ")");
    }
}

// Small working replacement for the maker's hybrid web host: a native service the page calls by name.
package com.iflytek.mobilex.hybrid.plugin;

import android.app.Activity;

import com.iflytek.mobilex.hybrid.CallbackContext;
import com.iflytek.mobilex.hybrid.XWebView;

import org.json.JSONException;

public abstract class AbsPlugin {
    public interface ActivityInterface {
        Activity getActivity();
    }

    protected ActivityInterface activityInterface;
    protected XWebView webView;

    public abstract boolean execute(String action, String json, CallbackContext callbackContext) throws JSONException;

    protected void pluginInitialize() {
    }

    public void initialize(ActivityInterface activityInterface, XWebView webView) {
        this.activityInterface = activityInterface;
        this.webView = webView;
        pluginInitialize();
    }
}

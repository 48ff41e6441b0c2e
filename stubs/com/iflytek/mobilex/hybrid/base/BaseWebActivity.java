// Small working replacement for the maker's hybrid web host: shows the page and hands its calls to the plugins.
package com.iflytek.mobilex.hybrid.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iflytek.mobilex.hybrid.CallbackContext;
import com.iflytek.mobilex.hybrid.ConfigParser;
import com.iflytek.mobilex.hybrid.IFlyPreferences;
import com.iflytek.mobilex.hybrid.PluginEntry;
import com.iflytek.mobilex.hybrid.XWebView;
import com.iflytek.mobilex.hybrid.plugin.AbsPlugin;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseWebActivity extends Activity implements AbsPlugin.ActivityInterface {
    public static final String BRIDGE_NAME = "mobilex";
    protected XWebView mAppView;
    private final List<PluginEntry> pluginEntries = new ArrayList<PluginEntry>();

    protected abstract ViewGroup buildWebContainer();

    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    public Activity getActivity() {
        return this;
    }

    /** Adds the plugins registered with ConfigParser whose class exists. */
    protected void loadConfig(IFlyPreferences preferences, List<PluginEntry> pluginEntries) {
        for (Map.Entry<String, String> e : ConfigParser.getPlugins().entrySet()) {
            try {
                pluginEntries.add(new PluginEntry(e.getKey(), (AbsPlugin) Class.forName(e.getValue()).newInstance()));
            } catch (ClassNotFoundException ignored) { // not shipped: skipped
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    public void loadUrl(String url) {
        if (mAppView == null) {
            mAppView = new XWebView(this);
            WebView webView = mAppView.getWebView();
            buildWebContainer().addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadConfig(new IFlyPreferences(), pluginEntries);
            for (PluginEntry entry : pluginEntries) {
                entry.plugin.initialize(this, mAppView);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    BaseWebActivity.this.onReceivedError(errorCode, description, failingUrl);
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
        }
        mAppView.loadUrl(url);
    }

    /** The page's entry point: mobilex.exec(plugin, action, json, callbackId). */
    public class JsBridge {
        @JavascriptInterface
        public void exec(final String plugin, final String action, final String json, final String callbackId) {
            runOnUiThread(new Runnable() {
                public void run() {
                    CallbackContext callback = new CallbackContext(callbackId, mAppView);
                    for (PluginEntry entry : pluginEntries) {
                        if (entry.service.equals(plugin)) {
                            try {
                                entry.plugin.execute(action, json, callback);
                            } catch (JSONException e) {
                                callback.error(e.getMessage());
                            }
                            return;
                        }
                    }
                    callback.error("Unknown plugin: " + plugin);
                }
            });
        }
    }
}

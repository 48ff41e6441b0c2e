/*
 * Drives HomeActivity's web page bridge in Robolectric: pages arriving by extra or app link, the
 * device-id callback, an unknown action, and the speech panel with its results, errors and back
 * presses. exec calls the page's mobilex bridge as JavaScript would and idles the main looper so
 * posted work finishes; last reads the URL most recently loaded into the WebView, where callbacks
 * arrive as javascript: URLs.
 */
package com.iflytek.ahxf.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iflytek.ahxf.R;
import com.iflytek.ahxf.util.CommUtil;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.mobilex.hybrid.base.BaseWebActivity;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.math.BigInteger;
import java.net.*;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The Chinese query value checks that the URL survives unaltered through both the extra and
     * the encoded app link.
     */
    private static final String PAGE = "http://h5.test/query/index?from=app&q=中文";
    private HomeActivity a;

    private void start(Intent i) {
        a = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
    }

    private void startPage() {
        start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("extra_url", PAGE));
    }

    private ShadowWebView web() {
        return shadowOf((WebView) ((ViewGroup) a.findViewById(R.id.cross_container)).getChildAt(0));
    }

    private String last() {
        return web().getLastLoadedUrl();
    }

    private void exec(String action, String json) {
        ((BaseWebActivity.JsBridge) web().getJavascriptInterface("mobilex")).exec("HomePlugin", action, json, "7");
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loadsPageFromExtraOrAppLink() throws Exception {
        startPage();
        assertEquals(PAGE, last());
        // The page URL is URL-encoded into the url parameter of the app link; resolveActivity then
        // checks that the manifest routes that link to HomeActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ahxf://home?url=" + URLEncoder.encode(PAGE, "UTF-8")));
        assertEquals(HomeActivity.class.getName(), a.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        start(view);
        assertEquals(PAGE, last());
        // A link without url must not close the activity.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ahxf://home")));
        assertFalse(a.isFinishing());
    }

    @Test
    public void deviceIdCallbackAndUnknownAction() throws Exception {
        // a device answers System's android_id (moved to Secure) with the ANDROID_ID
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        startPage();
        exec("getDeviceId", "{}");
        // The expected id is the lowercase MD5 hex of the android id followed by the hardware MAC;
        // %032x keeps leading zeros, so it is always 32 characters.
        byte[] d = MessageDigest.getInstance("MD5").digest(("a1b2c3" + CommUtil.getMacFromHardware()).getBytes("UTF-8"));
        assertEquals("javascript:mobilex.callback(\"7\", {\"deviceId\":\"" + String.format("%032x", new BigInteger(1, d)) + "\"})", last());
        exec("share", "{}");
        // An action the plugin does not handle gives a toast.
        assertEquals("错了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void speechPanelMultiPartResultErrorAndBack() throws Exception {
        startPage();
        exec("speech", "{\"params\":{\"type\":\"t\"}}");
        View panel = a.findViewById(R.id.ll_speech);
        SpeechRecognizer r = SpeechRecognizer.getRecognizer();
        assertTrue(panel.getVisibility() == View.VISIBLE && r.isListening());
        // Only the first candidate of each word counts: 今天 + 天气 + 好 gives 今天天气好.
        r.hearResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"今天\"},{\"w\":\"金天\"}]},"
                + "{\"cw\":[{\"w\":\"天气\"},{\"w\":\"田七\"}]},{\"cw\":[{\"w\":\"好\"}]}]}", false);
        String u = last();
        assertTrue(u, u.startsWith("javascript:speechResult("));
        // 24 is the length of javascript:speechResult(, and the last character dropped is the
        // closing parenthesis.
        JSONObject o = new JSONObject(u.substring(24, u.length() - 1));
        assertEquals("t", o.getString("type"));
        assertEquals("今天天气好", o.getString("content"));
        // The final part is delivered alone, not appended to the earlier text.
        r.hearResult("{\"sn\":2,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"。\"}]}]}", true);
        assertEquals("。", new JSONObject(last().substring(24, last().length() - 1)).getString("content"));
        exec("speech", "{\"params\":{\"type\":\"t\"}}");
        // The recognizer error is turned into a toast.
        r.hearError(new SpeechError(10118, "no speech"));
        assertEquals("您好像没有说话哦!", ShadowToast.getTextOfLatestToast());
        exec("speech", "{\"params\":{\"type\":\"t\"}}");
        // The first back press only hides the panel and stops listening; the second finishes the
        // activity.
        a.onBackPressed();
        assertTrue(panel.getVisibility() == View.GONE && !r.isListening() && !a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

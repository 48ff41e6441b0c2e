/*
 * Runs login, logout and password reset against a local server started from the stub files before
 * each test and stopped after it. start opens the login screen and waits for the version-check
 * dialog; login fills both fields and returns the toast, if any, after pressing the button; home
 * logs in and returns the HomeActivity intent; exitLogin asks the home page to log out through its
 * bridge.
 */
package com.iflytek.ahxf.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.ahxf.R;
import com.iflytek.ahxf.Waits;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.util.ConfigUtil;
import com.iflytek.mobilex.hybrid.base.BaseWebActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.ServerSocket;

import mserver.MServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private MServer server;

    @Before
    public void setUp() throws Exception {
        server = MServer.start(new File("stubs/mserver/sample.json"), new File("stubs/mserver"));
        // The route base URL points at the local server, and the session id is cleared so each
        // test begins logged out.
        ConfigUtil.PORTAL_IP = server.routeUrl();
        RootApplication.sessionid = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static LoginActivity start() throws Exception {
        // Resets the dialog shadow so the wait below sees this screen's dialog, not one left from
        // an earlier start.
        ShadowDialog.reset();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Waits.until("the version check", () -> ShadowDialog.getLatestDialog() != null);
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String login(Activity a, String name, String password) throws Exception {
        set(a, R.id.passport, name);
        set(a, R.id.password, password);
        return toast(a, R.id.login_btn);
    }

    private static String toast(Activity a, int button) throws Exception {
        // Cleared first so a toast from an earlier click is not returned.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        // Either outcome ends the wait: a failed login shows a toast, while a successful one
        // starts HomeActivity with no toast, and then null is returned.
        Waits.until("a toast or home", () -> ShadowToast.getTextOfLatestToast() != null || shadowOf(a).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent home(LoginActivity a, String password) throws Exception {
        login(a, "zhangsan", password);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The home page URL carries the session id after a #.
        assertTrue(home.getStringExtra("extra_url").endsWith("#" + RootApplication.sessionid));
        return home;
    }

    /** Starts the page and lets it call mobilex.exec("HomePlugin", "exit_login", …). */
    private static HomeActivity exitLogin(Intent home) {
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        WebView w = (WebView) ((ViewGroup) h.findViewById(R.id.cross_container)).getChildAt(0);
        ShadowToast.reset();
        ((BaseWebActivity.JsBridge) shadowOf(w).getJavascriptInterface("mobilex")).exec("HomePlugin", "exit_login", "{}", "1");
        return h;
    }

    @Test
    public void versionCheckThenLoginOpensHomeWhosePageLogsOutAndRemembersTheName() throws Exception {
        LoginActivity a = start();
        assertEquals("版本更新", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)));
        assertEquals("修复已知问题\n优化界面显示", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)));
        Intent home = home(a, "123456");
        String session = RootApplication.sessionid;
        // The session id handed out is expected to be 32 characters long.
        assertEquals(32, session.length());
        HomeActivity h = exitLogin(home);
        Waits.until("the login screen", () -> shadowOf(h).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertTrue(h.isFinishing());
        // Restoring the ended session makes the second logout send a session the server no longer
        // accepts, so it must show the refusal toast and keep the activity open.
        RootApplication.sessionid = session;
        HomeActivity ended = exitLogin(home);
        Waits.until("the server's refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未登录或该账号已在其他地方登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ended.isFinishing());
        LoginActivity again = start();
        // The account name from the last login is filled in on a new login screen.
        assertEquals("zhangsan", text(again.findViewById(R.id.passport)));
        home(again, "123456");
    }

    @Test
    public void inputChecksOfLoginAndReset() throws Exception {
        LoginActivity a = start();
        assertEquals("请输入账号", login(a, "", "1"));
        assertEquals("请输入密码", login(a, "zhangsan", ""));
        // With no active network, NetStateUtil.isNetworkConnected returns false.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("网络未连接，请先连接网络！", login(a, "zhangsan", "123456"));
        ResetPwdActivity r = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        assertEquals("请输入手机号", toast(r, R.id.btn_captcha));
        set(r, R.id.et_phone, "2380013800");
        assertEquals("请输入正确的手机号", toast(r, R.id.btn_submit));
        set(r, R.id.et_phone, "13800138000");
        set(r, R.id.et_code, "1");
        assertEquals("请输入密码", toast(r, R.id.btn_submit));
    }

    @Test
    public void serverErrorCodeAndNoConnectionGetTheirNames() throws Exception {
        LoginActivity a = start();
        assertEquals("密码错误", login(a, "zhangsan", "654321"));
        // Opening and closing a socket on a free port gives an address where nothing listens, so
        // the request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ConfigUtil.PORTAL_IP = "http://127.0.0.1:" + closed.getLocalPort() + "/mserver/rest/ms/";
        }
        assertEquals("服务器地址无法访问！", login(a, "zhangsan", "123456"));
    }

    @Test
    public void resetPasswordBySmsCodeThenLogInWithIt() throws Exception {
        LoginActivity a = start();
        a.findViewById(R.id.forgetPsw).performClick();
        ResetPwdActivity r = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        set(r, R.id.et_phone, "13800138000");
        assertEquals("验证码已发送", toast(r, R.id.btn_captcha));
        set(r, R.id.et_code, server.lastCode("13800138000"));
        set(r, R.id.et_password, "654321");
        assertEquals("密码重置成功", toast(r, R.id.btn_submit));
        assertTrue(r.isFinishing());
        // Only the new password is used to log in again.
        home(a, "654321");
    }
}

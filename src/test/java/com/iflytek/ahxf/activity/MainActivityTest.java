/*
 * Exercises the main screen: startup side effects, the version check and update dialog, the seven
 * tiles, QR lookups and back handling. main() starts a test server from a JSON file, points both
 * the portal and the Volley API base at it, then launches MainActivity with the package's launch
 * intent. The @After hook stops whichever server was started. The failed-request test instead runs
 * its own JDK HttpServer and counts Volley dispatcher threads to tell how many request queues
 * exist.
 */
package com.iflytek.ahxf.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.Waits;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.customview.CustomDialog;
import com.iflytek.ahxf.customview.LoadingDialog;
import com.iflytek.ahxf.service.UpdateService;
import com.iflytek.ahxf.util.ConfigUtil;
import com.iflytek.ahxf.util.MyVolley;
import com.iflytek.ahxf.util.SoapApiResult;
import com.iflytek.ahxf.util.SysCode;
import com.sun.net.httpserver.HttpServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mserver.MServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final File SAMPLE = new File("stubs/mserver/sample.json");
    /**
     * Prefix every H5 tile URL must start with; each tile adds its own path and a from parameter.
     */
    private static final String H5 = "http://203.0.113.10:8800/tjxf-h5/#";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MServer server;

    /**
     * Both static URLs must be set before the activity is built, because its startup requests read
     * them.
     */
    private MainActivity main(File data) throws Exception {
        server = MServer.start(data, new File("stubs/mserver"));
        ConfigUtil.PORTAL_IP = server.routeUrl();
        MyVolley.API_URL = server.apiUrl();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @After
    public void stop() {
        // The server is null in a test that never calls main.
        if (server != null) server.stop();
    }

    @Test
    public void appStartsWithSevenTiles() throws Exception {
        MainActivity a = main(SAMPLE);
        assertTrue(a.getApplication() instanceof RootApplication);
        assertTrue(a.getDatabasePath("CIP").exists());
        assertTrue(ImageLoader.getInstance().isInited());
        for (int id : new int[]{R.id.ll_nearby, R.id.ll_qrcode, R.id.ll_query, R.id.ll_order, R.id.ll_complaint, R.id.ll_help, R.id.ll_rule}) {
            View tile = a.findViewById(id);
            // performClick returns true only when a click listener is attached, so each tile must
            // be both on screen and wired up.
            assertTrue(tile.isShown() && tile.performClick());
        }
    }

    @Test
    public void updateDialogStartsDownload() throws Exception {
        MainActivity a = main(SAMPLE);
        Waits.until("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("版本更新", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("修复已知问题\n优化界面显示", ((TextView) d.findViewById(R.id.dialog_content)).getText().toString());
        TextView update = d.findViewById(R.id.dialog_right_btn);
        assertEquals("立即更新", update.getText().toString());
        // While the update service is flagged as running, a click only toasts and starts nothing.
        // After the flag is cleared, the same click starts UpdateService with the server's apk
        // URL.
        UpdateService.ISRUNING = true;
        update.performClick();
        assertEquals("新版本下载更新中,请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedService());
        UpdateService.ISRUNING = false;
        update.performClick();
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.base() + "/files/app.apk", service.getStringExtra("url"));
        d.findViewById(R.id.dialog_left_btn).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        File data = tmp.newFile("data.json");
        // Version code 1002 must not leave an update dialog showing.
        Files.write(data.toPath(), "{\"version\":{\"versioncode\":\"1002\",\"downloadurl\":\"app.apk\"}}".getBytes());
        main(data);
        // Holds until the latest dialog is no longer a showing loading dialog, that is, until the
        // version request has answered.
        Waits.until("the version check's answer", () -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
                || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void versionErrorShowsServerMessage() throws Exception {
        File data = tmp.newFile("data.json");
        // With an empty data file there is no version entry; the test only waits for the message
        // toast.
        Files.write(data.toPath(), "{}".getBytes());
        main(data);
        Waits.until("the server's message", () -> "暂无版本信息".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedRequestsAnswerOnOneQueueAndCloseEveryDialog() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            hits.incrementAndGet();
            // 403 is the answer Volley retries
            ex.sendResponseHeaders(403, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        s.start();
        // Set before the activity is built so its own version check also fails against this
        // server; no MServer is started, so the server field stays null.
        MyVolley.API_URL = "http://127.0.0.1:" + s.getAddress().getPort();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waits.until("the update check's error", () -> SysCode.ERROR_NAME.CONNECT_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // Taken after the startup request has failed, so its dispatcher threads are already
        // counted.
        long queues = dispatchers();
        List<String> got = new ArrayList<>();
        MyVolley v = new MyVolley(a, new Handler(a.getMainLooper(), m -> got.add(((SoapApiResult) m.obj).getErrMsg())));
        // Three requests from one MyVolley instance; each error answer reaches the handler, which
        // records its message.
        for (int i = 0; i < 3; i++) v.init("/app/getAppVersionInfo", null, 1, 4100 + i, true, true, "...");
        Waits.until("three answers", () -> got.size() == 3);
        s.stop(0);
        // Four hits: the startup check plus the three inits, each reaching the server once.
        assertEquals(4, hits.get());
        // A Volley RequestQueue starts four NetworkDispatcher threads by default, so four new
        // threads mean the three requests shared one new queue.
        assertEquals(4, dispatchers() - queues);
        // Every dialog the requests opened must be closed once their errors arrive.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    private static long dispatchers() {
        // Counts live Volley dispatcher threads, the only visible trace of how many queues are
        // running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void h5TilesOpenTheirPages() throws Exception {
        MainActivity a = main(SAMPLE);
        int[] ids = {R.id.ll_query, R.id.ll_order, R.id.ll_complaint, R.id.ll_help, R.id.ll_rule};
        String[] paths = {"/query/index", "/order/list", "/proposal/index", "/help/index", "/rule/index"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(H5 + paths[i] + "?from=app", next.getStringExtra("extra_url"));
        }
    }

    @Test
    public void qrCodeLooksUpThePetition() throws Exception {
        MainActivity a = main(SAMPLE);
        ShadowActivity s = shadowOf(a);
        View tile = a.findViewById(R.id.ll_qrcode);
        tile.performClick();
        // -1 is PERMISSION_DENIED: a toast and no scanner.
        answerCamera(a, -1);
        assertEquals("请开启相机权限", ShadowToast.getTextOfLatestToast());
        assertNull(s.getNextStartedActivity());
        tile.performClick();
        // 0 is PERMISSION_GRANTED, which starts the scanner for a result.
        answerCamera(a, 0);
        ShadowActivity.IntentForResult scan = s.getNextStartedActivityForResult();
        assertEquals(65537, scan.requestCode);
        assertEquals("com.iflytek.zxing.activity.CaptureActivity", scan.intent.getComponent().getClassName());
        // Cleared so the later wait sees only the start caused by the scan result.
        s.clearNextStartedActivities();
        // The lsbh in the expected URL is not in the scanned text, so it arrives through the
        // asynchronous lookup the test waits for.
        scanned(s, scan.intent, "https://xf.example/q?cxm=TJ20240001");
        Waits.until("the petition page", () -> s.peekNextStartedActivity() != null);
        Intent home = s.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(H5 + "/query/detail?from=qcode&lsbh=1201002024000001", home.getStringExtra("extra_url"));
        // None of these texts carries a cxm parameter; each must be refused with the format toast
        // and open no dialog.
        for (String text : new String[]{"https://xf.example/q?id=1", "WIFI:S:Guest;T:WPA;P:12345678;;", "tel:022-23456789", "备注: 不是查询码"}) {
            ShadowToast.reset();
            ShadowDialog.reset();
            scanned(s, scan.intent, text);
            assertEquals("二维码格式不正确！", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
        }
        // A code the lookup rejects must end in the error toast.
        scanned(s, scan.intent, "https://xf.example/q?cxm=TJ0");
        Waits.until("the server's error", () -> "系统错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void answerCamera(MainActivity a, int result) {
        // Checks that exactly the CAMERA permission was requested, then answers through the
        // activity's own callback. Earlier starts are cleared so the caller sees only what the
        // answer starts.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{android.Manifest.permission.CAMERA}, r.requestedPermissions);
        shadowOf(a).clearNextStartedActivities();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{result});
    }

    private void scanned(ShadowActivity s, Intent scan, String text) {
        // Delivers the scanner's result with the text under the qrcode_result extra.
        s.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qrcode_result", text));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity a = main(SAMPLE);
        // The first back press only toasts; the second finishes the activity.
        a.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

/*
 * Drives the download plugin through the web bridge of a real HomeActivity and reads progress back
 * from the JavaScript the plugin loads into the WebView. The Rec shadow records every loadUrl.
 * exec() calls the bridge object registered as mobilex, then idles the main looper so posted work
 * runs. Files land in per-id folders under the app's attach folder on external storage, which
 * setUp marks as mounted. A test server serves files from the temporary folder.
 */
package com.iflytek.ahxf.plugins;

import static android.os.Looper.getMainLooper;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.iflytek.ahxf.R;
import com.iflytek.ahxf.Waits;
import com.iflytek.ahxf.activity.HomeActivity;
import com.iflytek.mobilex.hybrid.base.BaseWebActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.IOException;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mserver.MServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownLoadPluginTest.Rec.class)
public class DownLoadPluginTest {
    @Implements(WebView.class)
    public static class Rec extends ShadowWebView {
        /**
         * Static, so it keeps URLs across tests; setUp clears it.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MServer server;
    private HomeActivity a;

    @Before
    public void setUp() throws Exception {
        Rec.URLS.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File json = tmp.newFile("data.json");
        Files.write(json.toPath(), "{}".getBytes());
        server = MServer.start(json, tmp.getRoot());
        a = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("extra_url", "http://h5.test/index")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void download(String url, String name, String id) {
        exec("download", String.format("{\"params\":{\"downloadUrl\":\"%s\",\"fileName\":\"%s\",\"id\":\"%s\"}}", url, name, id));
    }

    private void exec(String action, String json) {
        // The page's WebView is the first child of cross_container.
        WebView w = (WebView) ((ViewGroup) a.findViewById(R.id.cross_container)).getChildAt(0);
        ((BaseWebActivity.JsBridge) shadowOf(w).getJavascriptInterface("mobilex")).exec("DownLoadPlugin", action, json, "1");
        shadowOf(getMainLooper()).idle();
    }

    private static File attach(String path) {
        return new File(Environment.getExternalStorageDirectory(), "iFlytek_TJXF/attach/" + path);
    }

    private static List<String> progress(String id) throws Exception {
        List<String> p = new ArrayList<>();
        for (String u : Rec.URLS) {
            // Strips the 24-character prefix javascript:showProgress( and the closing parenthesis,
            // leaving the JSON object. Other URLs parse as an empty object, whose empty id never
            // matches.
            JSONObject o = new JSONObject(u.startsWith("javascript:showProgress({") ? u.substring(24, u.length() - 1) : "{}");
            if (id.equals(o.optString("id"))) p.add(o.getString("progress"));
        }
        return p;
    }

    @Test
    public void downloadsChineseAndSpaceNameWithProgressEvery5() throws Exception {
        // 1 MiB of zeros under a name with Chinese characters and a space.
        Files.write(tmp.newFile("附件 1.txt").toPath(), new byte[1 << 20]);
        download(server.base() + "/files/附件 1.txt", "附件 1.txt", "d1");
        Waits.until("progress 100", () -> progress("d1").contains("100"));
        assertEquals(1 << 20, attach("d1/附件 1.txt").length());
        List<String> p = progress("d1");
        // Every reported value must be a multiple of 5, and 50 must be among them.
        assertTrue(p.toString(), p.contains("50") && p.stream().allMatch(s -> Integer.parseInt(s) % 5 == 0));
    }

    @Test
    public void existingFileOpensAndDownloadInfoReportsCachedFiles() throws Exception {
        File pdf = attach("d2/a.pdf");
        pdf.getParentFile().mkdirs();
        // With a file already at the target path, the download reports 100 once despite the dead
        // URL and opens the file.
        pdf.createNewFile();
        download(server.base() + "/files/none", "a.pdf", "d2");
        assertEquals(singletonList("100"), progress("d2"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertEquals("application/pdf", view.getType());
        attach("d3").mkdirs();
        attach("d3/b.txt").createNewFile();
        download(server.base() + "/files/none", "b.txt", "d3");
        download("ftp://none", "c.txt", "d4");
        Rec.URLS.clear();
        // Only the ids with a file on disk report 100; the ftp download d4 left none.
        exec("downloadInfo", "{\"fileList\":[\"d2\",\"d3\",\"d4\"]}");
        assertEquals(singletonList("100"), progress("d2"));
        assertEquals(singletonList("100"), progress("d3"));
        assertEquals(0, progress("d4").size());
    }

    @Test
    public void fallsBackToDownLoadUtilWhenFirstTryFailsToThatRequestsOwnPath() throws Exception {
        AtomicInteger gets = new AtomicInteger();
        CountDownLatch later = new CountDownLatch(1);
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Only requests for /f.txt are counted, and only the first one fails; the && keeps
            // other paths from touching the counter.
            boolean fail = path.equals("/f.txt") && gets.getAndIncrement() == 0;
            try {
                // the earlier request's first try fails only after the page asked for the later one
                if (fail) later.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Each body is the request path, so a saved file shows which request filled it.
            ex.sendResponseHeaders(fail ? 500 : 200, path.length());
            ex.getResponseBody().write(path.getBytes());
            ex.close();
        });
        s.start();
        String base = "http://127.0.0.1:" + s.getAddress().getPort();
        download(base + "/f.txt", "f.txt", "d5");
        download(base + "/g.txt", "g.txt", "d6");
        later.countDown();
        Waits.until("progress 100 of both", () -> progress("d5").contains("100") && progress("d6").contains("100"));
        s.stop(0);
        assertEquals("/f.txt", new String(Files.readAllBytes(attach("d5/f.txt").toPath())));
        assertEquals("/g.txt", new String(Files.readAllBytes(attach("d6/g.txt").toPath())));
        // Two requests for /f.txt: the failed first try and one more.
        assertEquals(2, gets.get());
    }

    @Test
    public void rejectsNameLeavingAttachAndNonHttpUrl() {
        // A name that climbs out of the attach folder and a non-HTTP URL give the same path-error
        // toast.
        download(server.base() + "/files/x.txt", "../../x.txt", "p");
        assertEquals("文件下载路径异常！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        download("ftp://127.0.0.1/x.txt", "x.txt", "q");
        assertEquals("文件下载路径异常！", ShadowToast.getTextOfLatestToast());
    }
}

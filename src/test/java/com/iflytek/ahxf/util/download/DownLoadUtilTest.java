/*
 * Tests DownLoadUtil, taken from DownloadService, against a local JDK HttpServer. Its handler
 * sends a declared 6-byte body in two halves and blocks on a latch in between, so a test can look
 * at the files while a download is still running. The listener writes each callback as a string
 * into heard, and a test waits on or checks those strings. Success records whether the final and
 * the temporary file exist, for example "success truefalse" for final present, temp gone. tearDown
 * opens the latch before stopping the server, so no handler thread stays blocked.
 */
package com.iflytek.ahxf.util.download;

import static org.junit.Assert.*;

import com.iflytek.ahxf.Waits;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownLoadUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The handler waits here after "abc"; tests open it to let "def" follow.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    private final List<String> heard = new ArrayList<>();
    private HttpServer server;
    private String url, dir;
    private File fin, temp;
    private DownLoadUtil util;

    private final IDownLoadListener listener = new IDownLoadListener() {
        public void onSuccess(ResponseInfo<File> r) {
            heard.add("success " + fin.exists() + temp.exists());
        }

        public void onFailure(HttpException e, String msg) {
            heard.add("failure");
        }

        public void onLoading(long total, long current, boolean up) {
            // Total then current, e.g. "3/3".
            heard.add(total + "/" + current);
        }

        public void onCancel() {
            heard.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port; the URL below reads the chosen one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            heard.add("request");
            // Length 6 is declared up front, so the client keeps waiting until "def" arrives.
            ex.sendResponseHeaders(200, 6);
            OutputStream out = ex.getResponseBody();
            out.write("abc".getBytes());
            // Flushed so the first half reaches the client, and its temp file, while the handler
            // blocks.
            out.flush();
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
            out.write("def".getBytes());
            ex.close();
        });
        // A cached pool, so one blocked handler does not hold up another request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt";
        dir = tmp.getRoot() + "/";
        fin = new File(dir, "a.txt");
        // The temp name is the final name with a leading dot.
        temp = new File(dir, ".a.txt");
        util = DownloadService.getDownloadUtil(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        gate.countDown();
        server.stop(0);
    }

    @Test
    public void downloadsToTempNameThenRenames() throws Exception {
        util.startDownLoad(url, dir, "a.txt", listener);
        // Three bytes in temp means the first half landed and the handler is blocked.
        Waits.until("the temp file", () -> temp.length() == 3);
        assertTrue(util.isDownLoading(url) && !fin.exists());
        gate.countDown();
        // Final present and temp gone shows the temp file was renamed.
        Waits.until("success", () -> heard.contains("success truefalse"));
        assertEquals("abcdef", new String(Files.readAllBytes(fin.toPath())));
        assertFalse(util.isDownLoading(url));
    }

    @Test
    public void existingFileSucceedsAtOnceWithoutRequest() throws Exception {
        Files.write(fin.toPath(), "xyz".getBytes());
        util.startDownLoad(url, dir, "a.txt", listener);
        // Checked with no wait: an existing file is reported at once, as loading at its own length
        // then success.
        assertEquals("[3/3, success truefalse]", heard.toString());
        // Gives any request time to reach the server before checking none did.
        Thread.sleep(200);
        assertFalse(heard.contains("request"));
    }

    @Test
    public void stopCancels() throws Exception {
        util.startDownLoad(url, dir, "a.txt", listener);
        Waits.until("the temp file", () -> temp.length() == 3);
        // Cancel is reported before this call returns.
        util.stopDownload(url, listener);
        assertTrue(heard.contains("cancel"));
        gate.countDown();
        Waits.until("the end", () -> !util.isDownLoading(url));
        // Even after the server sends the rest, no final file appears.
        assertFalse(fin.exists());
    }

    @Test
    public void delFileRemovesTheMd5NamedDownload() throws Exception {
        // Opened first, so this download runs without a pause.
        gate.countDown();
        util.startDownLoad(url, dir, listener);
        // Both false because fin and temp name a.txt, which this call does not use.
        Waits.until("success", () -> heard.contains("success falsefalse"));
        File[] files = tmp.getRoot().listFiles();
        // One file named by 32 hex digits, with no temp file left.
        assertTrue(files.length == 1 && files[0].getName().matches("[0-9a-f]{32}"));
        util.delFile(url, dir);
        assertEquals(0, tmp.getRoot().list().length);
    }
}

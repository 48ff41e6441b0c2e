/*
 * Tests UpdateService from outside: it is started with a URL from a local MServer serving the
 * temporary folder under /files/, and each test checks the notification progress text, the
 * UpdateService.ISRUNING flag, the last toast and any started activity. Robolectric cannot check
 * APK signatures itself. Each test therefore registers, through ShadowPackageManager, both the
 * package info the downloaded file should parse to and the certificate of the app's own installed
 * package. That way the success case and each refusal can be set up on their own.
 */
package com.iflytek.ahxf.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.os.Environment;

import com.iflytek.ahxf.Waits;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.jar.*;

import mserver.MServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path the download is expected at; the tests compare its bytes and the installer's data
     * path with it.
     */
    private final String saved = new File(Environment.getExternalStorageDirectory(), "iFlytek_TJXF/download/天津信访.apk").getPath();
    private ShadowPackageManager pm;
    private MServer server;

    @Before
    public void setUp() throws Exception {
        // The download is saved under external storage, so that storage is marked mounted before
        // any test runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The APKs come from test resources in this package and are copied into the folder the
        // server serves.
        for (String f : new String[]{"ahxf.apk", "other.apk"})
            Files.copy(getClass().getResourceAsStream(f), new File(tmp.getRoot(), f).toPath());
        // Plain text, so it cannot parse as an APK.
        Files.write(tmp.newFile("bad.apk").toPath(), "no apk".getBytes());
        server = MServer.start(new File("stubs/mserver/sample.json"), tmp.getRoot());
        pm = shadowOf(app.getPackageManager());
        // The app's own package is given ahxf.apk's certificate, so by default a download of
        // ahxf.apk matches it.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = parsed("ahxf.apk").signatures;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Robolectric cannot verify APK signatures (native StrictJarFile, mmap): give it the file's parse and JDK-verified cert
    private PackageInfo parsed(String apk) throws Exception {
        File f = new File(tmp.getRoot(), apk);
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(f.getPath(), 0);
        try (JarFile jar = new JarFile(f)) {
            JarEntry e = jar.getJarEntry("AndroidManifest.xml");
            // The JDK fills in an entry's certificates only after its stream has been read to the
            // end, so the bytes are read and then dropped. An unsigned entry still gives null
            // here, and the next line throws.
            jar.getInputStream(e).readAllBytes();
            info.signatures = new Signature[]{new Signature(e.getCertificates()[0].getEncoded())};
        }
        return info;
    }

    private Intent download(String apk, String toast) throws Exception {
        // Cleared so the toast checked later comes from this download alone.
        ShadowToast.reset();
        Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class)
                .putExtra("url", server.base() + "/files/" + apk)).create().startCommand(0, 1);
        // startCommand must raise the flag before returning, since the check comes straight after
        // it.
        assertTrue(UpdateService.ISRUNING);
        // Polls up to 500 times 20 ms, about 10 s; a timeout shows up as the exact-text check
        // below failing.
        for (int i = 0; i < 500 && !progress().contains("100%"); i++)
            Thread.sleep(20);
        assertEquals("下载进度：100%", progress());
        // The flag drops only after the download ends, and the toast and installer launch are
        // checked after that.
        Waits.until("the download", () -> !UpdateService.ISRUNING);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Null when no activity was started, which is how the refusals show.
        return shadowOf(app).getNextStartedActivity();
    }

    private String progress() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(0);
        // Notification id 0; an empty string before one exists keeps the contains check false.
        return n == null ? "" : "" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void downloadsAndOpensTheInstaller() throws Exception {
        pm.setPackageArchiveInfo(saved, parsed("ahxf.apk"));
        Intent installer = download("ahxf.apk", "下载完成");
        assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "ahxf.apk").toPath()), Files.readAllBytes(new File(saved).toPath()));
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(saved, installer.getData().getPath());
    }

    @Test
    public void refusesNoApkAnotherPackageOrAnotherSignature() throws Exception {
        // No archive info is registered for the saved path here.
        assertNull(download("bad.apk", "下载失败，请稍后重试"));
        pm.setPackageArchiveInfo(saved, parsed("other.apk"));
        assertNull(download("other.apk", "下载失败，请稍后重试"));
        pm.setPackageArchiveInfo(saved, parsed("ahxf.apk"));
        // A one-byte dummy signature, so the download's certificate no longer matches the app's
        // own.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0102")};
        assertNull(download("ahxf.apk", "下载失败，请稍后重试"));
    }
}

/*
 * Starts a local server from the stub files, points both service base URLs at it, boots the
 * launcher activity, waits for the version-check dialog, then draws the window with the dialog on
 * top into a PNG. The server is stopped in finally whether or not any step fails.
 */
package com.iflytek.ahxf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.iflytek.ahxf.util.ConfigUtil;
import com.iflytek.ahxf.util.MyVolley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import mserver.MServer;

/**
 * The start, not a test: runs the app as Android would, here in Robolectric (the Application from the manifest, then
 * the launcher activity) against the server replacement on 127.0.0.1, and saves a screenshot to target/start.png.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MServer server = MServer.start(new File("stubs/mserver/sample.json"), new File("stubs/mserver"));
        try {
            // Both static URLs are set before the activity is built, so the requests it makes at
            // startup go to the local server.
            ConfigUtil.PORTAL_IP = server.routeUrl();
            MyVolley.API_URL = server.apiUrl();
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest's launcher entry, so the run follows
            // whatever activity that entry names.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup drives the activity from create through resume and makes it visible.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("started " + app.getClass().getName() + " and " + launcher.getName() + ", servers at " + server.base());
            Waits.until("the version check's answer", () -> ShadowDialog.getLatestDialog() != null);

            View screen = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            screen.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                // A black layer at alpha 120 of 255 dims the screen behind the dialog.
                canvas.drawARGB(120, 0, 0, 0);
                // Centers the dialog: with a 720-pixel-wide shot and a 600-pixel-wide dialog the
                // shift is 60 pixels.
                canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}

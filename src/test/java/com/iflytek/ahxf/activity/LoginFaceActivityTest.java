/*
 * Drives the face-login activity in its two modes, login and elder recognition, against a test
 * server whose data each test writes. setUp registers a front and a back camera, makes the
 * face-detector shadow report one face and points the portal address at a fresh server. Each test
 * then feeds a solid-color JPEG straight into the activity's picture callback. The server data
 * keys the user and the elders by the SHA-256 of the exact bytes the activity is expected to
 * upload, so the color decides who is recognized.
 */
package com.iflytek.ahxf.activity;

import static android.hardware.Camera.CameraInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Message;

import com.iflytek.ahxf.R;
import com.iflytek.ahxf.Waits;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import mserver.MServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LoginFaceActivityTest.Detector.class)
public class LoginFaceActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MServer server;

    /**
     * Replaces FaceDetector.findFaces so the face count comes from the static field; because it is
     * static it outlives a test, which is why setUp sets it back to 1.
     */
    @Implements(FaceDetector.class)
    public static class Detector {
        static int faces;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
            return faces;
        }
    }

    @Before
    public void setUp() throws Exception {
        Detector.faces = 1;
        // Ids 0 and 1 get facing 0 and 1, so a camera id equals its CAMERA_FACING constant and the
        // tests can assert the last opened id against those constants.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        File data = tmp.newFile();
        // Apostrophes are swapped for double quotes afterwards. Red turned 270 degrees is the
        // user's face; green and blue turned 90 are elders e1 and e2. Only e1 is listed under the
        // user, which the elder check relies on.
        Files.write(data.toPath(), String.format("{'version':{'versioncode':'1'},'users':[{'loginName':'zhangsan','face':'%s','elders':['e1']}],"
                + "'elders':[{'id':'e1','face':'%s'},{'id':'e2','face':'%s'}]}", sha(Color.RED, 270), sha(Color.GREEN, 90),
                sha(Color.BLUE, 90)).replace('\'', '"').getBytes());
        server = MServer.start(data, tmp.getRoot());
        // Set before any activity is built, so the activities' requests reach this server.
        ConfigUtil.PORTAL_IP = server.routeUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] jpeg(Bitmap picture, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static byte[] photo(int color) {
        Bitmap b = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return jpeg(b, 90);
    }

    // the app's upload: decoded as RGB_565, turned for the camera, JPEG quality 40
    private static String sha(int color, int degrees) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        byte[] p = photo(color);
        Bitmap turned = LoginFaceActivity.rotateImage(degrees, BitmapFactory.decodeByteArray(p, 0, p.length, o));
        // Signum 1 keeps the digest positive and %064x pads to 64 hex digits, so a digest that
        // starts with zero bytes still yields the full-length hash stored in the data.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(jpeg(turned, 40))));
    }

    private static void shoot(LoginFaceActivity f, int color) {
        // Calls the JPEG callback directly instead of capturing a picture.
        f.myJpegCallback.onPictureTaken(photo(color), Camera.open(0));
    }

    private static LoginFaceActivity recognition() {
        return Robolectric.buildActivity(LoginFaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginFaceActivity.class).putExtra("type", "recognition")).setup().get();
    }

    private static String toast() throws Exception {
        // Returns the latest toast once one exists, so a caller expecting a new toast after an
        // earlier one must reset ShadowToast first.
        Waits.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void faceLoginThenElderCheck() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.face).performClick();
        LoginFaceActivity f = Robolectric.buildActivity(LoginFaceActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // Face login uses the front camera, matching the 270-degree turn of the red picture.
        assertEquals(CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        shoot(f, Color.RED);
        Waits.until("home", () -> shadowOf(f).peekNextStartedActivity() != null);
        Intent home = shadowOf(f).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getStringExtra("extra_url").endsWith("#" + RootApplication.sessionid));
        LoginFaceActivity r = recognition();
        shoot(r, Color.GREEN);
        Waits.until("the check", r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        assertEquals("{\"score\":99,\"id\":\"e1\"}", shadowOf(r).getResultIntent().getStringExtra("recognitionResult"));
        ShadowToast.reset();
        // Blue is e2, whose face is known but who is not among the user's elders, so a refusal
        // toast is expected instead of a result.
        shoot(recognition(), Color.BLUE);
        assertEquals("暂无该老人的操作权限", toast());
    }

    @Test
    public void noFaceAndCameraSwitch() throws Exception {
        Detector.faces = 0;
        LoginFaceActivity r = recognition();
        // Recognition starts on the back camera, matching the 90-degree turn of the elder
        // pictures.
        assertEquals(CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        shoot(r, Color.GREEN);
        assertEquals("未检测到人脸,请重试", toast());
        r.findViewById(R.id.camera_reverse).performClick();
        assertEquals(CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void scoreOfExactly65IsRefused() throws Exception {
        SoapResult answer = new SoapResult();
        answer.setFlag(true);
        answer.setData("{\"score\":65,\"id\":\"e1\"}");
        // Bypasses the server by handing message 4099 with a successful SoapResult to
        // handleMessage. 65 is refused while 99 is accepted in the login test, so the threshold is
        // strict.
        recognition().handleMessage(Message.obtain(null, 4099, answer));
        assertEquals("识别失败,请重试！", toast());
    }
}

/*
 * Checks RootApplication's lazy SDK start, HTML unpacking, logout and preference helpers on the
 * application Robolectric creates for each test. The field holds that instance, so the tests call
 * its methods directly.
 */
package com.iflytek.ahxf.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.iflytek.ahxf.activity.LoginActivity;
import com.iflytek.ahxf.base.RootActivity;
import com.iflytek.cloud.IdentityVerifier;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RootApplicationTest {
    private final RootApplication app = (RootApplication) RuntimeEnvironment.getApplication();

    @Test
    public void initLazyStartsMapAndSpeech() {
        // Before initLazy a MapView cannot be created, so the map SDK is started there and not at
        // app creation.
        assertThrows(IllegalStateException.class, () -> new MapView(app));
        app.initLazy();
        new MapView(app);
        assertNotNull(SpeechRecognizer.createRecognizer(app, null));
    }

    @Test
    public void initHtmlUnpacksThePages() {
        List<Integer> got = new ArrayList<>();
        app.initHTML(new Handler(Looper.getMainLooper(), m -> got.add(m.what)));
        // initHTML answers through the handler; idling delivers exactly one message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(20560), got);
        assertTrue(new File(app.getFilesDir(), "zhyl/public/flydemo/1.0.0/page/index.html").isFile());
    }

    @Test
    public void logoutEndsSessionAndOpensLogin() {
        RootActivity first = Robolectric.buildActivity(RootActivity.class).setup().get();
        RootActivity last = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The activity created last is the one the app reports as current.
        assertSame(last, app.getActivity());
        RootApplication.sessionid = "s1";
        assertTrue(app.isLogin());
        // logout must clear the session, finish both activities and start the login screen.
        app.logout(last);
        assertFalse(app.isLogin());
        assertTrue(first.isFinishing() && last.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preferencesAndVerifier() {
        // Unset keys read as an empty string and true.
        assertEquals("", app.getString("k"));
        assertTrue(app.getBoolean("b"));
        app.setString("k", "v");
        app.setBoolean("b", false);
        assertEquals("v", app.getString("k"));
        assertFalse(app.getBoolean("b"));
        IdentityVerifier v = app.initIdentityVerifier();
        assertNotNull(v);
        // Each call builds a new verifier.
        assertNotSame(v, app.initIdentityVerifier());
    }
}

/*
 * Checks the signature screen in Robolectric with native graphics, so saved PNGs hold real pixels.
 * One test covers the empty-save toast, saving a drawn stroke, the result intent and the clear
 * button; the other compares SignatureView.save with and without cropping.
 */
package com.iflytek.ahxf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.iflytek.ahxf.R;
import com.iflytek.ahxf.customview.SignatureView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandWriteActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void signSavesPngWithResultEmptyWarnsClearCloses() throws Exception {
        HandWriteActivity a = open();
        assertEquals("签名", ((TextView) a.findViewById(R.id.title)).getText().toString());
        a.findViewById(R.id.save1).performClick();
        // Saving before any touch shows a toast instead of writing a file.
        assertEquals("您没有签名~", ShadowToast.getTextOfLatestToast());
        SignatureView v = draw(a);
        a.findViewById(R.id.save1).performClick();
        // The test expects the file at a fixed path under external storage.
        File f = new File(Environment.getExternalStorageDirectory(), "iFlytek_TJXF/sign.png");
        BufferedImage png = ImageIO.read(f);
        assertEquals(v.getWidth() + "x" + v.getHeight(), size(png));
        // Shifting right by 24 keeps the alpha byte of the ARGB pixel; (150, 125) is the point the
        // move event passed through, so it must not be transparent.
        assertTrue(png.getRGB(150, 125) >>> 24 > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(f.getPath(), shadowOf(a).getResultIntent().getStringExtra("path"));
        assertTrue(a.isFinishing());

        HandWriteActivity b = open();
        // The test expects the clear button, pressed on a fresh screen, to finish the activity.
        b.findViewById(R.id.clear1).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void saveWithClearBlankCropsToStrokePlusBlank() throws Exception {
        SignatureView v = draw(open());
        File full = tmp.newFile(), crop = tmp.newFile(), edge = tmp.newFile();
        v.save(full.getPath(), false, 10);
        v.save(crop.getPath(), true, 10);
        // A blank of 1000 pixels is expected to give an image of the full view size.
        v.save(edge.getPath(), true, 1000);
        BufferedImage f = ImageIO.read(full), c = ImageIO.read(crop), e = ImageIO.read(edge);
        assertEquals(v.getWidth() + "x" + v.getHeight(), size(f));
        assertEquals(size(f), size(e));
        // l, t, r and b track the outermost non-transparent pixels of the uncropped image, the
        // bounding box of the stroke.
        int l = 9999, t = 9999, r = -1, b = -1;
        for (int y = 0; y < f.getHeight(); y++)
            for (int x = 0; x < f.getWidth(); x++)
                if (f.getRGB(x, y) >>> 24 != 0) {
                    l = Math.min(l, x);
                    r = Math.max(r, x);
                    t = Math.min(t, y);
                    b = Math.max(b, y);
                }
        // The cropped size is the stroke box plus 10 blank pixels on each side: width r - l + 1 +
        // 20, so a box from x 95 to 205 gives 131.
        assertEquals((r - l + 21) + "x" + (b - t + 21), size(c));
        // The same pixel moves by the crop offset: x 150 lands at 150 - l + 10.
        assertEquals(f.getRGB(150, 125), c.getRGB(150 - l + 10, 125 - t + 10));
    }

    private static String size(BufferedImage i) {
        return i.getWidth() + "x" + i.getHeight();
    }

    private static HandWriteActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HandWriteActivity.class);
        return Robolectric.buildActivity(HandWriteActivity.class, i.putExtra("type", "sign").putExtra("title", "签名"))
                .setup().get();
    }

    private static SignatureView draw(Activity a) {
        SignatureView v = a.findViewById(R.id.view);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 125, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 150, 0));
        return v;
    }
}

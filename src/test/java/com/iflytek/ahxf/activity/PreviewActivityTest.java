/*
 * Opens the picture preview in its two modes, a comma-separated URL list and a local file path,
 * and checks the position labels, the page shown and saving. The test pictures are black PNGs
 * whose width identifies the file, so reading a decoded width tells which picture was shown or
 * saved.
 */
package com.iflytek.ahxf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.ahxf.R;
import com.iflytek.ahxf.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.nio.file.Files;

import mserver.MServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void urlListOpensAtPositionAndSavesCurrentPicture() throws Exception {
        File files = tmp.newFolder();
        png(new File(files, "a.png"), 10);
        png(new File(files, "b.png"), 20);
        File data = tmp.newFile();
        Files.write(data.toPath(), "{}".getBytes());
        MServer s = MServer.start(data, files);
        try {
            String u = s.base() + "/files/";
            // Position is the string "1" and the labels read 2/2, so it is a zero-based index
            // shown one-based.
            PreviewActivity a = open(new Intent("ImageDetailActivity").putExtra("url", u + "a.png," + u + "b.png")
                    .putExtra("position", "1"));
            assertEquals("2/2", labels(a));
            assertEquals(View.VISIBLE, a.findViewById(R.id.preview_rl).getVisibility());
            a.findViewById(R.id.preview_load_iv).performClick();
            File saved = new File(Environment.getExternalStorageDirectory(), "iFlytek_TJXF/download/images/b.png");
            // Saving writes the current page's picture under external storage; a width of 20
            // proves it is b.png.
            Waits.until("the saved picture", saved::exists);
            assertEquals(20, ImageIO.read(saved).getWidth());
            assertEquals("保存至iFlytek_TJXF/download/images/b.png", ShadowToast.getTextOfLatestToast());
        } finally {
            s.stop();
        }
    }

    @Test
    public void localFileShowsItsFolderPicturesReversed() throws Exception {
        File dir = tmp.newFolder();
        // Pictures 10, 20 and 30 px wide, the 20 one named .jpg; the .txt file added next must not
        // be listed.
        for (int w = 10; w <= 30; w += 10) png(new File(dir, w + (w == 20 ? ".jpg" : ".png")), w);
        Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes());
        String[] names = dir.list((d, n) -> !n.endsWith(".txt"));
        // Here position is an int extra, and the labels read 1/3.
        PreviewActivity a = open(new Intent().putExtra("imageurl", new File(dir, "10.png").getPath()).putExtra("position", 1));
        assertEquals("1/3", labels(a));
        ViewPager vp = a.findViewById(R.id.vp_imageView);
        Waits.until("the first page's picture", () -> page(vp).getDrawable() != null);
        // A name's first two characters are its width, so "30.png" must decode to width 30.
        assertEquals(names[2].substring(0, 2), "" + ((BitmapDrawable) page(vp).getDrawable()).getBitmap().getWidth());
    }

    private PreviewActivity open(Intent intent) {
        // Sets the component explicitly, because the first test's intent carries only an action.
        return Robolectric.buildActivity(PreviewActivity.class, intent.setClassName("com.iflytek.ahxf",
                PreviewActivity.class.getName())).setup().get();
    }

    private static String labels(PreviewActivity a) {
        return ((TextView) a.findViewById(R.id.tv_position)).getText() + "/" + ((TextView) a.findViewById(R.id.tv_count)).getText();
    }

    private static ImageView page(ViewPager vp) {
        for (int i = 0; i < vp.getChildCount(); i++)
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) return (ImageView) vp.getChildAt(i);
        return null;
    }

    private static void png(File f, int width) throws Exception {
        // A new BufferedImage is all black; only the width varies.
        ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", f);
    }
}

/*
 * Captures a handwritten signature. Finished strokes go into a bitmap the size of the view,
 * created in onSizeChanged. The stroke in progress lives in path and is drawn over that bitmap in
 * onDraw; when the finger lifts, it is drawn into the bitmap. save writes the bitmap as a PNG,
 * optionally cropped to the ink.
 */
package com.iflytek.ahxf.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名：每次触摸一条黑色路径，画在透明位图上
 */
public class SignatureView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Set once a stroke has been committed; clear resets it.
     */
    private boolean touched = false;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size leaves the old bitmap in place; any other size change replaces it with a
        // blank one.
        if (w > 0 && h > 0) {
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null)
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the view has a size there is nothing to draw into, so touches are ignored.
        if (cacheCanvas == null)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                if (!path.isEmpty()) {
                    cacheCanvas.drawPath(path, paint);
                    touched = true;
                }
                // Resetting after the commit stops onDraw from drawing the finished stroke a
                // second time.
                path.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events that follow are delivered
        // here.
        return true;
    }

    public boolean getTouched() {
        return touched;
    }

    public void clear() {
        if (cacheBitmap != null)
            cacheBitmap.eraseColor(Color.TRANSPARENT);
        path.reset();
        touched = false;
        invalidate();
    }

    /**
     * 保存为PNG；clearBlank时裁去空白，四周各留blank像素
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        // Needs a view that has been sized, since cacheBitmap is null before the first
        // onSizeChanged.
        Bitmap bitmap = clearBlank ? clearBlank(cacheBitmap, blank) : cacheBitmap;
        File file = new File(path);
        // Creates any missing parent folders; the file is closed even if compress fails.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static Bitmap clearBlank(Bitmap bitmap, int blank) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Starts with an inverted box; if right stays -1, no pixel had any alpha and the bitmap is
        // returned uncropped.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        if (right < 0)
            return bitmap;
        // Grows the ink box by blank on each side, clamped to the bitmap. For a 100x50 bitmap with
        // ink from (10,5) to (30,20) and blank 8, the crop runs from (2,0) to (38,28), which is 37
        // by 29 pixels.
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(w - 1, right + blank);
        bottom = Math.min(h - 1, bottom + blank);
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}

/*
 * Loads local image files into ImageViews. loadImage shows a cached bitmap at once; otherwise it
 * decodes on one of two pool threads at a reduced sample size, caches the result and posts it to
 * the main thread. The path stored as the view's tag decides whether a late result may still be
 * shown.
 */
package com.iflytek.ahxf.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载: 后台按控件(或屏幕)大小缩小解码, 内存缓存, 主线程显示
 */
public class ImageLoader {

	private static ImageLoader instance;
	private LruCache<String, Bitmap> mCache;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// The cache gets an eighth of the heap and sizeOf counts bytes, so a 256 MB heap allows 32
		// MB of bitmaps.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		DisplayMetrics dm = imageView.getResources().getDisplayMetrics();
		// Before layout a view has size 0, so the screen size becomes the target.
		final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth() : dm.widthPixels;
		final int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight() : dm.heightPixels;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path, reqWidth, reqHeight);
				// An unreadable file decodes to null and leaves the view as it was.
				if (bitmap == null) {
					return;
				}
				mCache.put(path, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view may have been given another path meanwhile; its tag then
						// differs and this bitmap is dropped.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while the halved image still covers both targets. For a
		// 4000x3000 image and a 900x700 target it stops at 4, decoding 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

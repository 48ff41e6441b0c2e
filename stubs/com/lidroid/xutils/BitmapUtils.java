// Small working replacement for xUtils 2: BitmapUtils loads a picture from a URL into an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/** Reads and decodes the picture off the main thread, then sets it on the view. */
	public void display(final ImageView view, final String url) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				try {
					in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
	}
}

// Small working replacement for ThinDownloadManager: downloads requests over HTTP on a thread pool.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each request once on a fixed-size pool with no retry, and offers no cancel. The library, by
 * contrast, retries failed downloads under a retry policy and can cancel one request or all of
 * them.
 */
public class ThinDownloadManager {

	/** query: the request is waiting or downloading. */
	public static final int STATUS_RUNNING = 8;
	/** query: no such request, or it has finished. */
	public static final int STATUS_NOT_FOUND = 64;

	private static final AtomicInteger sNextId = new AtomicInteger(1);

	private final Set<Integer> mHeldIds = Collections.synchronizedSet(new HashSet<Integer>());
	private final ThreadPoolExecutor mExecutor;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ThinDownloadManager(int threadPoolSize) {
		mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Idle threads end, so a manager that is dropped does not keep them.
		mExecutor.allowCoreThreadTimeOut(true);
	}

	/** Gives the request a new id and queues it. */
	public int add(final DownloadRequest request) {
		final int id = sNextId.getAndIncrement();
		request.setDownloadId(id);
		mHeldIds.add(id);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(request);
			}
		});
		return id;
	}

	public int query(int downloadId) {
		// Gives only two answers, so a request still waiting in the queue counts as running. The
		// library tells a pending request apart from one that is connecting, running or retrying.
		return mHeldIds.contains(downloadId) ? STATUS_RUNNING : STATUS_NOT_FOUND;
	}

	private void download(final DownloadRequest request) {
		final DownloadStatusListenerV1 listener = request.getStatusListener();
		File file = new File(request.getDestinationURI().getPath());
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		int errorCode = 0;
		String errorMessage = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
			int code = conn.getResponseCode();
			if (code >= 300) {
				errorCode = code;
				errorMessage = "HTTP " + code + " " + conn.getResponseMessage();
			} else {
				final long total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastProgress = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// With no length there is no percentage, and nothing is reported.
					final int progress = total > 0 ? (int) (done * 100 / total) : -1;
					if (progress != lastProgress) {
						lastProgress = progress;
						final long downloaded = done;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								listener.onProgress(request, total, downloaded, progress);
							}
						});
					}
				}
			}
		} catch (IOException e) {
			errorMessage = e.toString();
		} finally {
			close(out);
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		mHeldIds.remove(request.getDownloadId());
		if (errorMessage != null) {
			file.delete();
			final int failedCode = errorCode;
			final String failedMessage = errorMessage;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadFailed(request, failedCode, failedMessage);
				}
			});
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadComplete(request);
				}
			});
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}

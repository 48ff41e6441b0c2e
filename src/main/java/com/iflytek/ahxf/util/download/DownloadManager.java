package com.iflytek.ahxf.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.iflytek.ahxf.util.download.DownloadInfo.State;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述：下载管理。Each download runs on a background thread and its callback is called on the
 * main thread. A DownloadInfo stays in the list until removeDownload.
 */
public class DownloadManager {

	/** Shortest time between two onLoading calls. */
	private static final long LOADING_RATE = 500;

	private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DownloadManager(Context context) {
	}

	/**
	 * fileName and autoRename are not used: target names the file. With autoResume a file already
	 * at target is continued when the server answers the Range request with 206.
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callback) throws DbException {
		DownloadInfo downloadInfo = new DownloadInfo(url, target, autoResume);
		downloadInfoList.add(downloadInfo);
		start(downloadInfo, callback);
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return downloadInfoList;
	}

	/** Stops it if it is running, and drops it from the list. */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		stopDownload(downloadInfo);
		downloadInfoList.remove(downloadInfo);
	}

	/** Starts it again unless it is running. The partial file is continued when autoResume. */
	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback)
			throws DbException {
		if (downloadInfo.getState() == State.LOADING) {
			return;
		}
		if (!downloadInfoList.contains(downloadInfo)) {
			downloadInfoList.add(downloadInfo);
		}
		start(downloadInfo, callback);
	}

	/** A running download stops at its next block, keeps its partial file and calls onCancelled. */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		if (downloadInfo != null && downloadInfo.getState() == State.LOADING) {
			downloadInfo.setState(State.CANCELLED);
		}
	}

	public void stopAllDownload() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			stopDownload(downloadInfo);
		}
	}

	private void start(final DownloadInfo downloadInfo, final RequestCallBack<File> callback) {
		downloadInfo.setState(State.LOADING);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(downloadInfo, callback);
			}
		});
	}

	private void download(final DownloadInfo downloadInfo, final RequestCallBack<File> callback) {
		final File file = new File(downloadInfo.getFileSavePath());
		HttpException error = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			long start = downloadInfo.isAutoResume() && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(downloadInfo.getDownloadUrl()).openConnection();
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				error = new HttpException(code, conn.getResponseMessage());
			} else {
				// Without 206 the server sends the whole file, which is written from the start.
				boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
				long current = append ? start : 0;
				int length = conn.getContentLength();
				long total = length < 0 ? -1 : current + length;
				in = conn.getInputStream();
				out = new FileOutputStream(file, append);
				byte[] buffer = new byte[8192];
				long lastTime = 0;
				int n;
				while (downloadInfo.getState() != State.CANCELLED && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					current += n;
					long now = SystemClock.uptimeMillis();
					if (now - lastTime >= LOADING_RATE || current == total) {
						lastTime = now;
						postLoading(callback, total, current);
					}
				}
			}
		} catch (IOException e) {
			error = new HttpException(e.getMessage());
		} finally {
			close(out);
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		final HttpException failure = error;
		// The state is settled on the main thread, where stopDownload runs.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (downloadInfo.getState() == State.CANCELLED) {
					callback.onCancelled();
				} else if (failure != null) {
					downloadInfo.setState(State.FAILURE);
					callback.onFailure(failure, failure.getMessage());
				} else {
					downloadInfo.setState(State.SUCCESS);
					callback.onSuccess(new ResponseInfo<File>(null, file, false));
				}
			}
		});
	}

	private void postLoading(final RequestCallBack<File> callback, final long total,
			final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onLoading(total, current, false);
			}
		});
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

/*
 * Downloads an APK from the URL in the "url" extra to external storage and shows progress in a
 * notification. It opens the system installer only if the archive has this app's package name and
 * the same signature set as the installed app. onStartCommand sets up the target file and
 * notification, sets ISRUNING and starts UpdateRunnable on a new thread. The runnable prepares the
 * directories, calls downloadUpdateFile and then matchesInstalledPackage, and posts one result
 * message to updateHandler. That handler runs on the main thread, where it cancels the
 * notification, launches the installer or shows a failure toast, clears ISRUNING and stops the
 * service.
 */
package com.iflytek.ahxf.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.iflytek.ahxf.R;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.ImageUtils;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.mobileXCorebusiness.base.log.Logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

@SuppressLint("HandlerLeak")
public class UpdateService extends Service {
	
	private final String TAG = UpdateService.class.getSimpleName();
	private String url;
	/**
	 * Notification id shared by every notify and cancel call here; nothing reassigns it, so it
	 * stays 0.
	 */
	private int titleId = 0;
	private File updateDir = null;
	private File updateFile = null;
	
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private int iconId;
	private PendingIntent updatePendingIntent = null;
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private boolean isSDUsed = true;
	/**
	 * Set true when a download starts and again after every chunk read, and set false by each
	 * handler branch; being public and static, it can be read outside this service.
	 */
	public static boolean ISRUNING = false;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart a service with a null intent; nothing is set up in that case.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		url = intent.getStringExtra("url");
		if (StringUtils.isNotBlank(url)) {
			// The download is attempted only when external storage is mounted; otherwise isSDUsed
			// is cleared, a toast is shown and no thread starts.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				updateDir = new File(Environment.getExternalStorageDirectory(), SysCode.DOWN_APK_PATH);
				updateFile = new File(updateDir.getPath(), SysCode.DOWN_APK_NAME);

				updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				iconId = R.drawable.app_icon;
				
				updateNotification = new Notification.Builder(this)
				        .setContentTitle(getString(R.string.app_name))
				        .setContentText(getString(R.string.download_Pec))
				        .setTicker(getString(R.string.start_download))
				        .setSmallIcon(iconId)
				        .setLargeIcon(ImageUtils.drawableToBitmap(this.getResources().getDrawable(iconId))).build();

				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installIntent.setAction(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(this, SysCode.ZERO, installIntent, SysCode.ZERO);
				
				ISRUNING = true;
				// The network transfer runs off the main thread, and its result comes back through
				// updateHandler.
				new Thread(new UpdateRunnable()).start();
			} else {
				isSDUsed = false;
				BaseToast.showToastNotRepeat(getApplicationContext(), "SD卡不可用", 0);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	class UpdateRunnable implements Runnable {
		/**
		 * Obtained when the runnable is constructed in onStartCommand; each path through run sets
		 * its what and sends it once.
		 */
		Message message = updateHandler.obtainMessage();
		
		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				// If a plain file occupies the root directory's path, it is deleted so the
				// directory can be created.
				File rootFile = new File(Environment.getExternalStorageDirectory(), SysCode.ROOT_FILE);
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				} else {
					if (!rootFile.isDirectory()) {
						rootFile.delete();
						rootFile.mkdirs();
					}
				}
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				// An old download is deleted; downloadUpdateFile then opens a non-appending
				// stream, which creates the file anew.
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				} else {
					updateFile.delete();
				}
				// The && short-circuits, so the signature check runs only on a completed download,
				// and a failed check is reported the same way as a failed download.
				boolean downloaded = downloadUpdateFile(url, updateFile) && matchesInstalledPackage(updateFile);
				if (downloaded) {
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Reads the archive's package info with signatures and rejects it if it is unreadable,
	 * unsigned or under another package name. It then compares the installed app's signatures with
	 * the archive's as sets, so order and repeats are ignored: installed {A} matches archive {A,
	 * A} but not {A, B}. A missing installed package also yields false.
	 */
	private boolean matchesInstalledPackage(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the service,
	 * which is the main thread; every branch resets ISRUNING and stops the service.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				updateNotificationManager.cancel(titleId);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
                        Uri.fromFile(new File(Environment.getExternalStorageDirectory(), SysCode.DOWN_APK_PATH + SysCode.DOWN_APK_NAME)),
                        "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				BaseToast.showToastNotRepeat(UpdateService.this, getString(R.string.download_finish), SysCode.TOAST_TIME);
				ISRUNING = false;
				UpdateService.this.stopSelf();
				break;
			case DOWNLOAD_FAIL:
				updateNotificationManager.cancel(titleId);
				// isSDUsed is false only after the unmounted-storage path in onStartCommand.
				if (isSDUsed) {
					BaseToast.showToastNotRepeat(getApplicationContext(), getString(R.string.download_fail), SysCode.TOAST_TIME);
				}
				ISRUNING = false;
				UpdateService.this.stopSelf();
				break;
			default:
				ISRUNING = false;
				UpdateService.this.stopSelf();
				break;
			}
		}
	};
	
	/**
	 * Streams the URL body into saveFile in 4096-byte chunks, with a 10-second connect timeout and
	 * a 20-second read timeout, refreshing the notification as the percentage rises. Returns true
	 * only when the stream ends without an exception; a 404 response or any exception returns
	 * false. The finally block disconnects and closes both streams on every path.
	 */
	public boolean downloadUpdateFile(String downloadUrl, File saveFile) {
		int downloadCount = SysCode.ZERO;
		int currentSize = SysCode.ZERO;
		long totalSize = SysCode.ZERO;
		int updateTotalSize = SysCode.ZERO;
		
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > SysCode.ZERO) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// Length taken from the response header; it is the divisor for the percentage below.
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			updateNotificationManager.notify(titleId, updateNotification);
			
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = SysCode.ZERO;
			DecimalFormat df = new DecimalFormat("#0");// 设置转换格式：浮点--字符串
			while ((readsize = is.read(buffer)) > SysCode.ZERO) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 百分比增加5才通知一次
				int curr = Integer.parseInt(df.format(totalSize * 100.0F / updateTotalSize));
				// downloadCount is the last notified step and grows by 5 at most once per chunk.
				// From 0, curr 5 notifies and sets it to 5; a later curr 12 notifies and moves it
				// to 10, so a larger jump is caught up over the following chunks.
				if ((curr - 5) >= downloadCount) {
					downloadCount += 5;
					updateNotification = new Notification.Builder(this)
					        .setContentTitle(getString(R.string.app_name))
					        .setContentText("下载进度：" + curr + getString(R.string.downloadPec))
					        .setTicker(getString(R.string.start_download))
					        .setSmallIcon(iconId)
					        .setLargeIcon(ImageUtils.drawableToBitmap(this.getResources().getDrawable(iconId))).build();

					updateNotificationManager.notify(titleId, updateNotification);
				}
				ISRUNING = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Logging.d(TAG, "onTaskRemoved");
		// The manager is set only when onStartCommand prepared a download, so it may still be null
		// here.
		if (updateNotificationManager != null) {
			updateNotificationManager.cancel(titleId);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

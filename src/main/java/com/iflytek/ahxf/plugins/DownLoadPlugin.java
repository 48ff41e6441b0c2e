/*
 * Serves two actions from the hybrid web page: "download" fetches one attachment to external
 * storage, and "downloadInfo" reports which cached attachments already exist on disk. execute only
 * posts a message to mHandler and handleMessage does the work, so the cache handle set in execute
 * and the ids set by downloadInfo must exist before those messages run. A download is recorded in
 * the cache, then opened with a viewer if its file exists, or fetched with ThinDownloadManager
 * with a fallback to downLoadUtil. Progress reaches the page through its showProgress JavaScript
 * function, keyed by attachment id.
 */
package com.iflytek.ahxf.plugins;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.domain.DownloadUrl;
import com.iflytek.ahxf.domain.JsRequest;
import com.iflytek.ahxf.util.CommUtil;
import com.iflytek.ahxf.util.ConfigUtil;
import com.iflytek.ahxf.util.DataCacheUtils;
import com.iflytek.ahxf.util.OpenFile;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.ahxf.util.Util;
import com.iflytek.ahxf.util.VolleyUtil;
import com.iflytek.ahxf.util.download.DownLoadUtil;
import com.iflytek.ahxf.util.download.DownloadService;
import com.iflytek.ahxf.util.download.IDownLoadListener;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.mobilex.hybrid.CallbackContext;
import com.iflytek.mobilex.hybrid.plugin.AbsPlugin;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class DownLoadPlugin extends AbsPlugin implements Handler.Callback {

	/**
	 * Built with this plugin as its callback, so every posted message is handled by handleMessage
	 * on the thread that ran pluginInitialize.
	 */
	private Handler mHandler;
	/**
	 * Cache key for the list of DownloadUrl records that saveDownloadUrl writes and the
	 * downloadInfo case reads.
	 */
	private static final String DATA_CACHE_FOR_DOWNLOAD_URL = "data_cache_for_download_url";
	private final static int DOWNLOAD_THREAD_POOL_SIZE = 3;

	public Gson gson;
	public RootApplication application;
	/**
	 * Id returned by the manager for the request last added; every status callback stays silent
	 * unless downloadRequest still carries this id.
	 */
	int downloadId = 0;
	/**
	 * The request built last; each call to initNewDownload replaces it.
	 */
	private DownloadRequest downloadRequest;
	/**
	 * Destination passed to each new request and shown in the completion toast.
	 */
	String localPath;
	private DataCacheUtils mDataCacheUtils;
	private VolleyUtil mVolleyUtil;
	private DownLoadUtil downLoadUtil;
	private String ids;

	@Override
	protected void pluginInitialize() {
		super.pluginInitialize();
		gson = new Gson();
		application = (RootApplication) activityInterface.getActivity()
				.getApplication();
		mHandler = new Handler(this);
		mVolleyUtil = new VolleyUtil(activityInterface.getActivity(), mHandler);
		// Second downloader, used only by downloadAgain.
		downLoadUtil = DownloadService.getDownloadUtil(RootApplication.appContext);
	}

	@Override
	public boolean execute(String action, String params, CallbackContext callbackContext)
			throws JSONException {
		boolean isSuccess = false;
		Gson gson = new Gson();
		JsRequest jsRequest = gson.fromJson(params, JsRequest.class);
		// Refreshed on every call; both handler cases read it, so no message is handled before the
		// first execute.
		mDataCacheUtils = DataCacheUtils.getAppConfig(activityInterface
				.getActivity().getApplicationContext());

		// Only the raw params string travels in the message; the handler parses it again.
		if (TextUtils.equals("download", action)) {

			Message msg = new Message();
			msg.what = SysCode.HANDLE_MSG.LODEHFA_CODE1;
			msg.obj = params;
			mHandler.sendMessage(msg);
			isSuccess = true;
		} else if (TextUtils.equals("downloadInfo", action)) {

			JsonObject json = gson.fromJson(params, JsonObject.class);
			JsonArray fileList = json.get("fileList").getAsJsonArray();
			// Holds the JSON text of fileList, which the downloadInfo case searches by substring.
			ids = fileList.toString();
			mHandler.sendEmptyMessage(SysCode.HANDLE_MSG.LODEPLUSMD_CODE);
			isSuccess = true;
		}
		// True only for the two known actions; any other action returns false.
		return isSuccess;
	}

	private static String zhPattern = "[\u4e00-\u9fa5]+";

	/**
	 * The return value only tells Handler whether to also run its own handleMessage, which this
	 * plain Handler leaves empty.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case SysCode.HANDLE_MSG.LODEPLUSMD_CODE:
			List<DownloadUrl> downLoadUrls = (List<DownloadUrl>) mDataCacheUtils
					.readObject(DATA_CACHE_FOR_DOWNLOAD_URL);
			// With no mounted storage or no cached records, the page gets showProgress() with no
			// argument.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)
					&& downLoadUrls != null && downLoadUrls.size() != 0) {
				// This local localPath shadows the field, so the destination of later downloads is
				// not changed here.
				String localPath = Environment.getExternalStorageDirectory()
						+ File.separator + ConfigUtil.ROOT_FILE + File.separator
						+ ConfigUtil.ATTACH_DOWNLOAD;

				for (int i = 0; i < downLoadUrls.size(); i++) {

					// A result above zero is enough, because the JSON array text starts with '['
					// and a real match can never be at index 0.
					if (ids.indexOf(downLoadUrls.get(i).urlId) > 0) {
						// Files are laid out as attach directory / id / file name, the same layout
						// the download case writes.
						File file = new File(localPath + File.separator
								+ downLoadUrls.get(i).urlId + File.separator
								+ downLoadUrls.get(i).fileName);
						if (file.exists()) {
							Map<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("id", downLoadUrls.get(i).urlId);
							dataMap.put("progress", "100");
							webView.loadUrl(CommUtil.formatJsMethod(
									"showProgress",
									new Gson().toJson(dataMap)));
						} else {
							// A listed id with no file on disk still sends an empty object, one
							// call per such record.
							webView.loadUrl(CommUtil.formatJsMethod(
									"showProgress", "{}"));
						}
					}
				}

			} else {
				webView.loadUrl("javascript: showProgress()");
			}
			break;
		case SysCode.HANDLE_MSG.LODEHFA_CODE1: {

			String jsonStr = (String) msg.obj;
			Gson gson = new Gson();
			JsRequest jsRequest = gson.fromJson(jsonStr, JsRequest.class);
			// The params map supplies the keys downloadUrl, fileName and id.
			Map<String, String> param = jsRequest.getParams();
			DownloadUrl downloadUrl = new DownloadUrl();
			String downUrl = param.get("downloadUrl");
			String fileName = param.get("fileName");
			String id = param.get("id");
			downloadUrl.downloadUrl = downUrl;
			downloadUrl.fileName = fileName;
			downloadUrl.urlId = id;
			// The record is cached before any storage or path check, so it is kept even when the
			// download is refused below.
			saveDownloadUrl(downloadUrl);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				String attachDir = Environment.getExternalStorageDirectory()
						+ File.separator + ConfigUtil.ROOT_FILE + File.separator
						+ ConfigUtil.ATTACH_DOWNLOAD;
				String path = attachDir + File.separator + id;
				File file = new File(path + File.separator + fileName);
				// The id and file name come from the page, so the resolved path must stay under
				// attachDir before anything is opened or written.
				if (!isInsideDir(file, attachDir)) {
					BaseToast.showToastNotRepeat(activityInterface
							.getActivity().getApplicationContext(),
							"文件下载路径异常！", SysCode.TOAST_TIME);
					return false;
				}
				// An existing file is treated as complete: the page gets progress 100 and the file
				// opens in a viewer chosen by its MIME type.
				if (file.exists()) {
					Map<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("id", id);
					dataMap.put("progress", "100");
					webView.loadUrl(CommUtil.formatJsMethod("showProgress",
							new Gson().toJson(dataMap)));
					Intent intent = new Intent();
					// Needed because the start comes from an application context-style flow
					// outside the activity task stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					String type = OpenFile.getMIMEType(file);
					intent.setDataAndType(Uri.fromFile(file), type);
					activityInterface.getActivity().startActivity(intent);
					return true;
				} else {

					// This field becomes the request destination, while path plus fileName is the
					// copy that the fallback and its failure cleanup use.
					localPath = Util.downloadSDCardDir(id, fileName);
					downloadManager = new ThinDownloadManager(
							DOWNLOAD_THREAD_POOL_SIZE);
					// Accepts both http and https; anything else, or a null url, is refused with a
					// toast.
					if (downUrl != null && downUrl.startsWith("http")) {
						initNewDownload(downUrl, id, path + File.separator
								+ fileName);
						if (downloadManager.query(downloadId) == ThinDownloadManager.STATUS_NOT_FOUND
								&& downloadRequest != null) {

							// The status listeners compare against downloadId, so only the most
							// recently added request reports to the page.
							downloadId = downloadManager.add(downloadRequest);
						}
						BaseToast.showToastNotRepeat(activityInterface
								.getActivity().getApplicationContext(), "开始下载",
								SysCode.TOAST_TIME);
					} else {
						BaseToast.showToastNotRepeat(activityInterface
								.getActivity().getApplicationContext(),
								"文件下载路径异常！", SysCode.TOAST_TIME);
						return false;
					}
				}
			} else {
				BaseToast.showToastNotRepeat(activityInterface.getActivity()
						.getApplicationContext(), "SD卡不存在", SysCode.TOAST_TIME);
			}
		}
			break;

		}
		return false;
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first; with dir /s/a and id "../b"
	 * the target /s/b fails. The added separator rejects siblings such as /s/ab and the directory
	 * itself, and any IOException counts as outside.
	 */
	private static boolean isInsideDir(File file, String dir) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 将字符串中的中文部分按指定编码进行 URL 编码
	 */
	public static String encode(String input, String dataBaseEncodeString)
			throws UnsupportedEncodingException {
		// Text outside the CJK runs is copied unchanged; for "附件 1.doc" only "附件" is replaced by
		// its percent-escaped bytes, and the space is left for the caller.
		Pattern pattern = Pattern.compile(zhPattern);
		Matcher matcher = pattern.matcher(input);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// URLEncoder output holds only letters, digits and %, so appendReplacement, which
			// treats $ and backslash specially, takes it literally.
			matcher.appendReplacement(sb,
					URLEncoder.encode(matcher.group(0), dataBaseEncodeString));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * A new manager with three worker threads is created for each download request.
	 */
	private ThinDownloadManager downloadManager;

	/**
	 * Builds downloadRequest like initNewDownload, but a failure shows a toast and deletes
	 * file_url with no second attempt.
	 */
	private void initDownload(String url, final String urlId,
			final String file_url) {
		// If encoding throws, url keeps its original value, since encode fails before the
		// assignment.
		try {
			url = encode(url, "utf-8");
			// Spaces are escaped separately because encode touches only CJK runs.
			url = url.replaceAll(" ", "%20");
		} catch (Exception e) {
		}
		Uri downloadUri = Uri.parse(url);

		// The destination is the localPath field as set by the caller, not file_url.
		Uri destinationUri = Uri.parse(localPath);

		downloadRequest = new DownloadRequest(downloadUri)
				.setDestinationURI(destinationUri)
				.setPriority(DownloadRequest.Priority.HIGH)
				.setStatusListener(new DownloadStatusListenerV1() {
					@Override
					public void onDownloadComplete(DownloadRequest request) {
						if (downloadRequest.getDownloadId() == downloadId) {
							BaseToast.showToastNotRepeat(activityInterface
									.getActivity().getApplicationContext(),
									"下载完成，已保存至" + localPath, SysCode.TOAST_TIME);
							Map<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("id", urlId);
							dataMap.put("progress", "100");
							webView.loadUrl(CommUtil.formatJsMethod(
									"showProgress", new Gson().toJson(dataMap)));

						}
					}

					@Override
					public void onDownloadFailed(DownloadRequest request,
							int errorCode, String errorMessage) {
						if (downloadRequest.getDownloadId() == downloadId) {
							BaseToast.showToastNotRepeat(activityInterface
									.getActivity().getApplicationContext(),
									"下载失败", SysCode.TOAST_TIME);
							File file = new File(file_url);
							file.delete();
						}
					}

					@Override
					public void onProgress(DownloadRequest request,
							long totalBytes, long downloadedBytes, int progress) {
						if (downloadRequest.getDownloadId() == downloadId) {

							// Limits page updates to progress values 0, 5, 10 and so on up to 100;
							// values in between are logged and sent only when they land on a
							// multiple of five.
							if (progress % 5 == 0) {
								Log.i("progress33", "progress" + progress);
								Log.i("downloadedBytes33", "downloadedBytes"
										+ downloadedBytes);
								Log.i("totalBytes33",
										"totalBytes" + totalBytes);
								Map<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("id", urlId);
								dataMap.put("progress", progress + "");
								webView.loadUrl(CommUtil.formatJsMethod(
										"showProgress", new Gson().toJson(dataMap)));

							}
						}
					}
				});
	}

	/**
	 * Only builds downloadRequest. The caller decides whether to add it to the manager. The path in
	 * file_url is used only by the fallback.
	 */
	private void initNewDownload(String url, final String urlId,
			final String file_url) {

		try {
			url = encode(url, "utf-8");
			url = url.replaceAll(" ", "%20");
		} catch (Exception e) {
		}
		Uri downloadUri = Uri.parse(url);

		Uri destinationUri = Uri.parse(localPath);
		// The reassigned url can't be captured by the listener, so this final copy carries the
		// encoded address to the fallback.
		final String finalUrl = url;
		downloadRequest = new DownloadRequest(downloadUri)
				.setDestinationURI(destinationUri)
				.setPriority(DownloadRequest.Priority.HIGH)
				.setStatusListener(new DownloadStatusListenerV1() {
					@Override
					public void onDownloadComplete(DownloadRequest request) {

						if (downloadRequest.getDownloadId() == downloadId) {
							BaseToast.showToastNotRepeat(activityInterface
									.getActivity().getApplicationContext(),
									"下载完成，已保存至" + localPath, SysCode.TOAST_TIME);
							Map<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("id", urlId);
							dataMap.put("progress", "100");
							webView.loadUrl(CommUtil.formatJsMethod(
									"showProgress", new Gson().toJson(dataMap)));

						}
					}

					@Override
					public void onDownloadFailed(DownloadRequest request,
							int errorCode, String errorMessage) {

						if (downloadRequest.getDownloadId() == downloadId) {

							// The first failure falls back to a second attempt through
							// downLoadUtil, to this request's own path.
							downloadAgain(finalUrl, file_url, urlId);
						}
					}

					@Override
					public void onProgress(DownloadRequest request,
							long totalBytes, long downloadedBytes, int progress) {

						if (downloadRequest.getDownloadId() == downloadId) {

							if (progress % 5 == 0) {

								Log.i("progress33", "progress" + progress);
								Log.i("downloadedBytes33", "downloadedBytes"
										+ downloadedBytes);
								Log.i("totalBytes33",
										"totalBytes" + totalBytes);

								Map<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("id", urlId);
								dataMap.put("progress", progress + "");
								webView.loadUrl(CommUtil.formatJsMethod(
										"showProgress", new Gson().toJson(dataMap)));

							}
						}

					}
				});
	}

	/**
	 * Fallback transfer. Its callbacks use the same downloadId check. On failure the partial file
	 * at filePath is deleted.
	 */
	private void downloadAgain(String finalUrl, final String filePath,
			final String urlId) {
		// Splits filePath into its directory, with a trailing separator, and its file name, so the
		// fallback writes where the first attempt was meant to.
		downLoadUtil.startDownLoad(finalUrl, new File(filePath).getParent() + File.separator, new File(filePath).getName(),
				new IDownLoadListener() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// If another download has been started since, downloadRequest no longer
						// matches downloadId and this result is not reported.
						if (downloadRequest.getDownloadId() == downloadId) {
							BaseToast.showToastNotRepeat(activityInterface
									.getActivity().getApplicationContext(),
									"下载完成，已保存至" + localPath, SysCode.TOAST_TIME);
							Map<String, String> dataMap = new HashMap<String, String>();
							dataMap.put("id", urlId);
							dataMap.put("progress", "100");
							webView.loadUrl(CommUtil.formatJsMethod(
									"showProgress", new Gson().toJson(dataMap)));

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (downloadRequest.getDownloadId() == downloadId) {
							BaseToast.showToastNotRepeat(activityInterface
									.getActivity().getApplicationContext(),
									"下载失败", SysCode.TOAST_TIME);
							File file = new File(filePath);
							file.delete();
						}
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@SuppressWarnings("unchecked")
	private void saveDownloadUrl(DownloadUrl downUrl) {

		// 先读缓存
		List<DownloadUrl> existDownUrls = new ArrayList<DownloadUrl>();
		List<DownloadUrl> localDownUrls = (List<DownloadUrl>) mDataCacheUtils
				.readObject(DATA_CACHE_FOR_DOWNLOAD_URL);
		if (localDownUrls != null) {
			existDownUrls.addAll(localDownUrls);
		}
		if (downUrl != null)
			existDownUrls.add(0, downUrl);
		for (int i = 0; i < existDownUrls.size(); i++) {
			// Records without an id can never be matched by the downloadInfo case, so they are
			// dropped.
			if (existDownUrls.get(i).urlId == null) {
				existDownUrls.remove(existDownUrls.get(i));
			}
		}
		// Starts at 1 so the new record at index 0 is the copy that survives.
		for (int i = 1; i < existDownUrls.size(); i++) {
			if (existDownUrls.get(i).urlId != null
					&& existDownUrls.get(i).urlId.equals(downUrl.urlId)) {
				existDownUrls.remove(existDownUrls.get(i));
			}
		}
		// 保存到缓存
		mDataCacheUtils.saveObject((Serializable) existDownUrls,
				DATA_CACHE_FOR_DOWNLOAD_URL);
	}
}

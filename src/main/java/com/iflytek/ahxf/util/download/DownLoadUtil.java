/*
 * A singleton wraps a DownloadManager: it downloads a URL into a temporary file inside a given
 * directory, renames it to the final path on success, and reports progress and outcome to an
 * IDownLoadListener. The two startDownLoad overloads differ only in how the final and temporary
 * paths are derived, and both go through startDownloadLogic, which skips the download when the
 * final file already exists. The callback from getCallBack removes the manager's entry for the URL
 * on success, failure or cancel before it notifies the listener. getInstance must be called before
 * any other method. download_file is computed at class load from RootApplication.appContext, so
 * that context must already be set.
 */
package com.iflytek.ahxf.util.download;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.ahxf.application.RootApplication;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 类描述：下载工具类
 */
public class DownLoadUtil {

    /**
     * This context is overwritten on every getInstance call, but it is read only when the
     * constructor creates the DownloadManager.
     */
    private static Context context;
    private static DownLoadUtil instance;
    private static DownloadManager mDownloadManager;
    /**
     * A trailing slash is appended so that file names can be concatenated directly.
     */
    public static final String download_file = RootApplication.appContext.getExternalFilesDir(null)
            .toString() + "/";
    /**
     * In the named overload this prefix makes the temporary file a dot-prefixed sibling of the
     * target. In the URL overload it is hashed together with the URL, so the temporary name still
     * differs from the final one.
     */
    public static final String TEMP_PREFFIX = ".";

    private DownLoadUtil() {
        mDownloadManager = new DownloadManager(context);
    }

    /**
     * A new instance, and with it a new manager, is built only when either is null. Otherwise the
     * existing manager keeps the context it was first built with.
     */
    public static DownLoadUtil getInstance(Context mContext) {
        context = mContext;
        if (instance == null || mDownloadManager == null) {
            instance = new DownLoadUtil();
        }
        return instance;
    }

    public void startDownLoad(String url, String downLoadDir, IDownLoadListener listener) {
        String finalPath = getDefDownloadedFilePath(url, downLoadDir);
        // For example, the final path is dir + md5(url) and the temporary path is dir + md5("." +
        // url). Both sit in the same directory, so the later rename stays within it.
        String tmpFilePath = downLoadDir + new MD5FileNameGenerator().generate(TEMP_PREFFIX + url);
        startDownloadLogic(url, finalPath, tmpFilePath, listener);
    }

    /**
     * Callers use this to find a file fetched by the URL-only overload. It works only because the
     * generated name is the same for the same URL every time.
     */
    public String getDefDownloadedFilePath(String url, String downLoadDir) {
        return downLoadDir + new MD5FileNameGenerator().generate(url);
    }

    /**
     * 下载文件
     *
     * @param url         下载地址
     * @param downLoadDir 下载的目录地址
     * @param fileName    目标文件名
     * @param listener    监听器
     */
    public void startDownLoad(String url, String downLoadDir, String fileName,
                              IDownLoadListener listener) {
        // For example, dir "/x/" and "a.apk" give a final path of "/x/a.apk" and a temporary path
        // of "/x/.a.apk". Plain concatenation means downLoadDir must end with a separator.
        String finalPath = downLoadDir + fileName;
        String tmpFileName = TEMP_PREFFIX + fileName;
        String tmpFilePath = downLoadDir + tmpFileName;
        startDownloadLogic(url, finalPath, tmpFilePath, listener);
    }

    // 目标文件已存在且有监听时直接回调成功，否则先下载到临时文件，成功后再重命名
    private void startDownloadLogic(String url, String finalPath, String tmpFilePath,
                                    IDownLoadListener listener) {
        // The shortcut runs only when a listener is present; an existing file with a null listener
        // is downloaded again. The listener gets one progress call with total equal to current,
        // then onSuccess with a ResponseInfo built from nulls, so it must not expect a result file
        // from it.
        if (isFileExist(finalPath) && listener != null) {
            File finalFile = new File(finalPath);
            listener.onLoading(finalFile.length(), finalFile.length(), false);
            listener.onSuccess(new ResponseInfo<File>(null, null, true));
        } else {
            try {
                // The manager writes to the temporary path. Only the callback's onSuccess moves
                // the file to finalPath, so a partial download never appears under the final name.
                mDownloadManager.addNewDownload(url, "", tmpFilePath, true, false, getCallBack(url,
                        finalPath, tmpFilePath, listener));
            } catch (DbException e) {
                e.printStackTrace();
                if (listener != null) {
                    // A storage error here reaches the listener as a failure with a null
                    // HttpException and only the exception message.
                    listener.onFailure(null, e.getMessage());
                }
            }
        }
    }

    /**
     * Only the MD5-named file produced by the URL-only overload is removed. Files from the named
     * overload and any leftover temporary file stay on disk.
     */
    public void delFile(String url, String downLoadDir) {
        String fileName = getDefDownloadedFilePath(url, downLoadDir);
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void stopAllDownload() {
        try {
            mDownloadManager.stopAllDownload();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns true only while the manager still lists the URL; the callback removes the entry
     * when a download succeeds, fails or is cancelled.
     */
    public boolean isDownLoading(String url) {
        DownloadInfo downloadInfo = getDownloadInfoByUrl(url);
        return (downloadInfo != null);
    }

    private DownloadInfo getDownloadInfoByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<DownloadInfo> downloadInfoList = mDownloadManager.getDownloadInfoList();
        if (downloadInfoList == null || downloadInfoList.size() == 0) {
            return null;
        }
        Iterator<DownloadInfo> iterator = downloadInfoList.iterator();
        while (iterator.hasNext()) {
            DownloadInfo downloadInfo = iterator.next();
            // The match ignores case and returns the first hit. stopDownload, by contrast,
            // compares with equals.
            if (url.equalsIgnoreCase(downloadInfo.getDownloadUrl())) {
                return downloadInfo;
            }
        }
        return null;
    }

    private void removeDownLoad(DownloadInfo downloadInfo) {
        try {
            mDownloadManager.removeDownload(downloadInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
        mDownloadManager.resumeDownload(downloadInfo, callback);
    }

    public void stopDownload(String url, IDownLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        List<DownloadInfo> downloadInfoList = mDownloadManager.getDownloadInfoList();
        if (downloadInfoList == null || downloadInfoList.size() <= 0) {
            return;
        }
        DownloadInfo downloadInfo = null;
        for (DownloadInfo info : downloadInfoList) {
            if (url.equals(info.getDownloadUrl())) {
                downloadInfo = info;
                break;
            }
        }
        // An unknown URL returns silently, without calling the listener.
        if (downloadInfo == null) {
            return;
        }
        try {
            mDownloadManager.stopDownload(downloadInfo);
            if (listener != null) {
                listener.onCancel();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback captures the URL and both paths. Removing the manager's entry first means
     * isDownLoading is already false by the time the listener hears the outcome.
     */
    private RequestCallBack<File> getCallBack(final String url, final String finalFilePath,
                                              final String tmpFilePath, final IDownLoadListener listener) {
        return new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (listener != null) {
                    listener.onLoading(total, current, isUploading);
                }
            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                removeDownLoad(getDownloadInfoByUrl(url));
                if (listener != null) {
                    listener.onFailure(exception, errorMsg);
                }
            }

            @Override
            public void onCancelled() {
                removeDownLoad(getDownloadInfoByUrl(url));
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                removeDownLoad(getDownloadInfoByUrl(url));
                // The file is renamed before the listener is notified, so onSuccess can open
                // finalFilePath.
                renameFile(tmpFilePath, finalFilePath);
                if (listener != null) {
                    listener.onSuccess(responseInfo);
                }
            }
        };
    }

    /**
     * Any exception while checking is logged and treated as "not present", which leads to a fresh
     * download.
     */
    private boolean isFileExist(String realName) {
        boolean exist = false;
        try {
            File file = new File(realName);
            if (file.exists()) {
                exist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;

    }

    /**
     * Both paths always share one directory, so this is a rename in place. Exceptions are logged
     * and not rethrown.
     */
    private void renameFile(String oriName, String desName) {

        try {
            File file = new File(oriName);
            file.renameTo(new File(desName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

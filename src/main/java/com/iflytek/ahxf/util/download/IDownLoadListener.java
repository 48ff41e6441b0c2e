/*
 * Receives progress through onLoading while a download runs, then onSuccess, onFailure or onCancel
 * when it ends.
 */
package com.iflytek.ahxf.util.download;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

/**
 * 类描述：下载监听
 */
public interface IDownLoadListener {
    void onSuccess(ResponseInfo<File> responseInfo);
    void onFailure(HttpException exception, String errorMsg);
    void onLoading(long total, long current, boolean isUploading);
    void onCancel();
}

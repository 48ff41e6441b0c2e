/*
 * Hands out the download helper by delegating to DownLoadUtil.getInstance.
 */
package com.iflytek.ahxf.util.download;

import android.content.Context;

/**
 * 类描述：取得下载工具
 */
public class DownloadService {

	public static DownLoadUtil getDownloadUtil(Context context) {
		return DownLoadUtil.getInstance(context);
	}
}

/*
 * Builds the string path for an attachment under external storage; it only concatenates and
 * neither checks nor creates directories.
 */
package com.iflytek.ahxf.util;

import android.os.Environment;

public class Util {

	/** 附件下载路径: 外部存储/iFlytek_TJXF/attach/id/fileName */
	public static String downloadSDCardDir(String id, String fileName) {
		return Environment.getExternalStorageDirectory() + "/" + ConfigUtil.ROOT_FILE + "/"
				+ ConfigUtil.ATTACH_DOWNLOAD + "/" + id + "/" + fileName;
	}
}

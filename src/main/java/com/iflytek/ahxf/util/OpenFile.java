package com.iflytek.ahxf.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 按扩展名取文件的 MIME 类型
 */
public class OpenFile {

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("doc", "application/msword");
		MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("xls", "application/vnd.ms-excel");
		MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("apk", "application/vnd.android.package-archive");
		MIME_TYPES.put("zip", "application/zip");
	}

	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "*/*";
		}
		// Lowercased first, so PHOTO.JPG finds image/jpeg.
		String type = MIME_TYPES.get(name.substring(dot + 1).toLowerCase());
		return type == null ? "*/*" : type;
	}
}

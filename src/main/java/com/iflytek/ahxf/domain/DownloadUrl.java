/*
 * A serializable record holding a download address, a file name and an ID as public strings.
 */
package com.iflytek.ahxf.domain;

import java.io.Serializable;

/**
 * 附件下载记录
 */
public class DownloadUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	public String downloadUrl;
	public String fileName;
	public String urlId;
}

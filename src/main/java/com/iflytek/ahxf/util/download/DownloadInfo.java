/*
 * Holds one download's URL, target path and resume flag, which never change, plus a state that
 * changes as the download runs.
 */
package com.iflytek.ahxf.util.download;

/**
 * 类描述：一个下载任务（DownloadManager 持有，直到 removeDownload）
 */
public class DownloadInfo {

	public enum State {
		LOADING, CANCELLED, FAILURE, SUCCESS
	}

	private final String downloadUrl;
	private final String fileSavePath;
	private final boolean autoResume;
	// Written by the download thread and by stopDownload on the main thread.
	private volatile State state;

	/**
	 * The state starts as null, not LOADING, so DownloadManager's resumeDownload treats a
	 * never-started download as startable.
	 */
	public DownloadInfo(String downloadUrl, String fileSavePath, boolean autoResume) {
		this.downloadUrl = downloadUrl;
		this.fileSavePath = fileSavePath;
		this.autoResume = autoResume;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}

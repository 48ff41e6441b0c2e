// Small working replacement for ThinDownloadManager: what a request reports, on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListenerV1 {

	void onDownloadComplete(DownloadRequest downloadRequest);

	/** errorCode is the HTTP status, or 0 when the transfer failed without one. */
	void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

	void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}

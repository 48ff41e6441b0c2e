// Small working replacement for ThinDownloadManager: one file to download.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

	public enum Priority {
		LOW, NORMAL, HIGH
	}

	private final Uri mUri;
	private Uri mDestinationURI;
	private DownloadStatusListenerV1 mStatusListener;
	private int mDownloadId;

	public DownloadRequest(Uri uri) {
		mUri = uri;
	}

	public DownloadRequest setDestinationURI(Uri destinationURI) {
		mDestinationURI = destinationURI;
		return this;
	}

	/** Accepted for the callers; requests run in the order they are added. */
	public DownloadRequest setPriority(Priority priority) {
		return this;
	}

	public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
		mStatusListener = listener;
		return this;
	}

	/** 0 until ThinDownloadManager.add gives the request its id. */
	public int getDownloadId() {
		return mDownloadId;
	}

	void setDownloadId(int downloadId) {
		mDownloadId = downloadId;
	}

	Uri getUri() {
		return mUri;
	}

	Uri getDestinationURI() {
		return mDestinationURI;
	}

	DownloadStatusListenerV1 getStatusListener() {
		return mStatusListener;
	}
}

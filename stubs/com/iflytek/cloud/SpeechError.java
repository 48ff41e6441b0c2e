// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

public class SpeechError {

	private int code;
	private String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getErrorCode() {
		return code;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + " (错误码:" + code + ")" : description;
	}
}

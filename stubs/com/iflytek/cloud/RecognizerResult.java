// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

public class RecognizerResult {

	private String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}

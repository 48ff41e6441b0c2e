// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}

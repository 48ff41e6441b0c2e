// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

public class Setting {

	public static void setShowLog(boolean show) {
	}
}

// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	/** Set once createUtility has run; SpeechRecognizer needs it. */
	static SpeechUtility utility;

	public static SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}
}

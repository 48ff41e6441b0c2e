// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hears nothing by itself: hearResult and hearError hand it what the cloud would answer.
 */
public class SpeechRecognizer {

	private static SpeechRecognizer recognizer;

	private Map<String, String> params = new HashMap<String, String>();
	private RecognizerListener listener;
	private boolean listening;

	/** Null until SpeechUtility.createUtility has run. */
	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		if (SpeechUtility.utility == null) {
			return null;
		}
		if (recognizer == null) {
			recognizer = new SpeechRecognizer();
		}
		if (initListener != null) {
			initListener.onInit(ErrorCode.SUCCESS);
		}
		return recognizer;
	}

	public static SpeechRecognizer getRecognizer() {
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int startListening(RecognizerListener listener) {
		this.listener = listener;
		listening = true;
		listener.onBeginOfSpeech();
		return ErrorCode.SUCCESS;
	}

	public boolean isListening() {
		return listening;
	}

	public void stopListening() {
		if (listening) {
			listening = false;
			listener.onEndOfSpeech();
		}
	}

	public void cancel() {
		listening = false;
	}

	public boolean destroy() {
		cancel();
		if (recognizer == this) {
			recognizer = null;
		}
		return true;
	}

	/** Passes what the cloud recognised to the listener; the last result ends listening. */
	public void hearResult(String json, boolean isLast) {
		if (!listening) {
			return;
		}
		if (isLast) {
			listening = false;
		}
		listener.onResult(new RecognizerResult(json), isLast);
	}

	/** Passes a cloud error to the listener and ends listening. */
	public void hearError(SpeechError error) {
		if (!listening) {
			return;
		}
		listening = false;
		listener.onError(error);
	}
}

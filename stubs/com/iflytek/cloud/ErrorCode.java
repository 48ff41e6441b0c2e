// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

public class ErrorCode {
	public static final int SUCCESS = 0;
}

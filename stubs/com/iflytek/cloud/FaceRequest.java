// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

import android.content.Context;

public class FaceRequest {

	public FaceRequest(Context context) {
	}
}

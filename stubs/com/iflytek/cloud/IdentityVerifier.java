// Stand-in for the speech/face cloud SDK (no microphone or cloud here).
package com.iflytek.cloud;

import android.content.Context;

public class IdentityVerifier {

	public static IdentityVerifier createVerifier(Context context, InitListener listener) {
		IdentityVerifier verifier = new IdentityVerifier();
		if (listener != null) {
			listener.onInit(ErrorCode.SUCCESS);
		}
		return verifier;
	}

	public boolean destroy() {
		return true;
	}
}

// Small working replacement for the maker's core business library: debug logging.
package com.iflytek.mobileXCorebusiness.base.log;

import android.util.Log;

public class Logging {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

// Small working replacement for the maker's core business library: standard Base64 without line breaks.
package com.iflytek.mobileXCorebusiness.base.utils.security;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

// Small working replacement for the maker's Android framework: a toast that replaces the one still showing.
package com.iflytek.android.framework.toast;

import android.content.Context;
import android.widget.Toast;

public class BaseToast {

	private static Toast toast;

	public static void showToastNotRepeat(Context context, String text, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToastNotRepeat(Context context, int resId, int duration) {
		showToastNotRepeat(context, context.getString(resId), duration);
	}
}

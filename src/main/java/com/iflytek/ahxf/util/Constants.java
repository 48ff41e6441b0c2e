/*
 * Holds the locale passed to String.format, keeping number formatting fixed.
 */
package com.iflytek.ahxf.util;

import java.util.Locale;

public class Constants {

	/** String.format 使用的地区 */
	public static final Locale LOCALE = Locale.CHINA;
}

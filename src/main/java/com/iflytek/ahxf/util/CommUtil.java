/*
 * Collects device and string helpers. The singleton keeps only the application context, which it
 * uses for screen width and network state. The static methods read the device id or the wlan0 MAC
 * address, hash strings with MD5, and build javascript: URLs for calling page functions.
 */
package com.iflytek.ahxf.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * 公共工具
 */
public class CommUtil {

	private static CommUtil instance;
	private Context context;

	private CommUtil(Context context) {
		// Keeps the application context, so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized CommUtil getInstance(Context context) {
		if (instance == null) {
			instance = new CommUtil(context);
		}
		return instance;
	}

	/** 屏幕宽度(px) */
	public int getWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public boolean isNetworkConnected() {
		return NetStateUtil.isNetworkConnected(context);
	}

	/**
	 * 设备号: 能取到时为电话设备号(Android 10 起不再给应用), 否则 ANDROID_ID
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getDeviceId(Context context) {
		String id = null;
		// A missing permission throws SecurityException, which falls through to ANDROID_ID just
		// like an empty id.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			id = null;
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}

	/** wlan0 的 MAC 地址, 取不到时为 "" */
	public static String getMacFromHardware() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!"wlan0".equalsIgnoreCase(nif.getName())) {
					continue;
				}
				byte[] mac = nif.getHardwareAddress();
				if (mac == null) {
					return "";
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// Each byte becomes two lowercase hex digits, joined by colons, so bytes 0x0a
					// and 0xff give "0a:ff".
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * MD5 十六进制串
	 * @param type 1 小写, 其他大写
	 */
	public static String getMD5Result(String str, int type) {
		try {
			// The 16-byte digest becomes 32 hex characters; any failure returns "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return type == 1 ? sb.toString() : sb.toString().toUpperCase();
		} catch (Exception e) {
			return "";
		}
	}

	/** javascript:name(json) */
	public static String formatJsMethod(String name, String json) {
		// The JSON is inserted as is: name "cb" and {"a":1} give javascript:cb({"a":1}).
		return "javascript:" + name + "(" + json + ")";
	}
}

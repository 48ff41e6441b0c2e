/*
 * Turns JSON text from speech recognition and translation into plain strings; neither method
 * throws, and parse failures give partial or empty text.
 */
package com.iflytek.ahxf.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

	/** 连接每个 ws 的第一个候选词 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			// Malformed input is only logged, so the words gathered before the failure are still
			// returned.
			e.printStackTrace();
		}
		return ret.toString();
	}

	/** trans_result 中 key(dst/src) 的值, 没有时为 "" */
	public static String parseTransResult(String json, String key) {
		try {
			JSONObject trans = new JSONObject(json).optJSONObject("trans_result");
			return trans == null ? "" : trans.optString(key);
		} catch (Exception e) {
			return "";
		}
	}
}

/*
 * Holds the string-to-string params map, exposed only through its getter.
 */
package com.iflytek.ahxf.domain;

import java.util.Map;

/**
 * 页面调用插件时的参数 {"params":{...}}
 */
public class JsRequest {

	private Map<String, String> params;

	public Map<String, String> getParams() {
		return params;
	}
}

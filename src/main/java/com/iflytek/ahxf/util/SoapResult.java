/*
 * Adds an error name and an isFlag alias for getFlag; VolleyUtil fills one per request.
 */
package com.iflytek.ahxf.util;

/**
 * 路由接口返回结果 (VolleyUtil)
 */
public class SoapResult extends SoapApiResult {

	private String errorName;

	public boolean isFlag() {
		return getFlag();
	}

	public String getErrorName() {
		return errorName;
	}

	public void setErrorName(String errorName) {
		this.errorName = errorName;
	}
}

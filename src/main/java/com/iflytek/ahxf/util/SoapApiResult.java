/*
 * Plain holder for a service call's outcome: a success flag, the returned data as text and an
 * error message, all unset until a caller fills them.
 */
package com.iflytek.ahxf.util;

/**
 * 接口返回结果
 */
public class SoapApiResult {

	private boolean flag;
	private String data;
	private String errMsg;

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}

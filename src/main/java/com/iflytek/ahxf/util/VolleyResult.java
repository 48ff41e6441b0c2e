package com.iflytek.ahxf.util;

import com.google.gson.JsonElement;

/**
 * 服务端返回的json: {"flag":..,"data":..,"errCode":"..","errMsg":".."}
 */
public class VolleyResult {

	private boolean flag;
	// JsonElement keeps numbers as sent (Object would turn them into doubles)
	private JsonElement data;
	private String errMsg;
	private String errCode;

	public boolean isFlag() {
		return flag;
	}

	/** null when the server sent no data */
	public Object getData() {
		return data == null || data.isJsonNull() ? null : data;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getErrCode() {
		return errCode;
	}
}

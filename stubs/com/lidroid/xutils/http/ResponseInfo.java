// Small working replacement for xUtils 2: the result of a finished request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(Object response, T result, boolean resultFormCache) {
		this.result = result;
	}
}

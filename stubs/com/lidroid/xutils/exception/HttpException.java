// Small working replacement for xUtils 2: a failed HTTP transfer, with the status code when there is one.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException() {
	}

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	/** The HTTP status code, 0 when the transfer failed without one. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}

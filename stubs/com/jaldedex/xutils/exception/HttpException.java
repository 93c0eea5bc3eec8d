/*
 * Stand-in for xUtils' HttpException: the error handed to RequestCallBack.onFailure (a non-2xx
 * status, or the IOException that stopped the request).
 */
package com.jaldedex.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}

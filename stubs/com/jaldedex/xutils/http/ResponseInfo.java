/*
 * Stand-in for xUtils' ResponseInfo: what RequestCallBack.onSuccess receives; result is the
 * response body (a String, read as UTF-8).
 */
package com.jaldedex.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

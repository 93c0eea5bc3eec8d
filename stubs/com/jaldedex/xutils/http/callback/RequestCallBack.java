/*
 * Stand-in for xUtils' RequestCallBack: HttpUtils calls one of these on the main thread when a
 * request ends.
 */
package com.jaldedex.xutils.http.callback;

import com.jaldedex.xutils.exception.HttpException;
import com.jaldedex.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}

/*
 * Stand-in for the Google Play billing sample's IabResult (the SDK's com.mq.myjlpay.util helper):
 * a billing response code (0 = OK) and its message.
 */
package com.mq.myjlpay.util;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String getMessage() {
		return mMessage;
	}
}

/*
 * Stand-in for the Google Play billing sample's Purchase (com.mq.myjlpay.util). The stand-in
 * store sells nothing, so none is ever made: Inventory.getPurchase is null.
 */
package com.mq.myjlpay.util;

public class Purchase {

	private String mDeveloperPayload;

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}

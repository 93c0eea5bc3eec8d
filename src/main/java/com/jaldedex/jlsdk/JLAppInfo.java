/*
 * Holds the app id, app key and device id; the id and key setters also copy their value into
 * Constant.swb, which Constant.getinit must have created first.
 */
package com.jaldedex.jlsdk;

import android.text.TextUtils;

public class JLAppInfo {

	private String appId;
	private String appKey;
	private String  DeviceId;


	public void setAppId(String appId) {
		this.appId = appId;
		Constant.swb.setAppId(appId);
	}

	public String getAppId() {
		// Null and empty both come back as an empty string.
		return TextUtils.isEmpty(appId) ? "" : appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
		Constant.swb.setAppKey(appKey);
	}

	public String getAppKey() {
		return TextUtils.isEmpty(appKey) ? "" : appKey;
	}

	public void setDeviceId(String deviceId) {
		DeviceId = deviceId;
	}

	public String getDeviceId() {
		return DeviceId;
	}
	
	
}

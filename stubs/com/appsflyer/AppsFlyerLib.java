/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (not served): it sends nothing anywhere; it keeps
 * what the SDK gives it in public fields (read back by tests) and logs each call.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";
	private static AppsFlyerLib instance;

	/** One trackEvent call. */
	public static class TrackedEvent {
		public final String name;
		public final Map<String, Object> values;

		TrackedEvent(String name, Map<String, Object> values) {
			this.name = name;
			this.values = values;
		}
	}

	public String imeiData;
	public String androidIdData;
	public String currencyCode;
	public String customerUserId;
	public String devKey;
	public Application trackingApplication;
	public Activity deepLinkActivity;
	public final List<TrackedEvent> events = new ArrayList<TrackedEvent>();

	public static synchronized AppsFlyerLib getInstance() {
		if (instance == null) instance = new AppsFlyerLib();
		return instance;
	}

	public void setImeiData(String imei) {
		imeiData = imei;
		Log.i(TAG, "setImeiData " + imei);
	}

	public void setAndroidIdData(String androidId) {
		androidIdData = androidId;
		Log.i(TAG, "setAndroidIdData " + androidId);
	}

	public void setCurrencyCode(String currency) {
		currencyCode = currency;
		Log.i(TAG, "setCurrencyCode " + currency);
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
		Log.i(TAG, "setCustomerUserId " + id);
	}

	public void startTracking(Application application, String key) {
		trackingApplication = application;
		devKey = key;
		Log.i(TAG, "startTracking devKey=" + key);
	}

	public void sendDeepLinkData(Activity activity) {
		deepLinkActivity = activity;
		Log.i(TAG, "sendDeepLinkData " + activity);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		events.add(new TrackedEvent(eventName, eventValues));
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}

	/** This install's id ("time-random", as AppsFlyer's), made on the first call and kept in preferences. */
	public String getAppsFlyerUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
			sp.edit().putString("uid", uid).apply();
		}
		return uid;
	}
}

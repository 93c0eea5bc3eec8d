/*
 * Static helpers that forward to the AppsFlyerLib singleton. They set device and user identifiers,
 * start tracking, read the AppsFlyer id, send deep-link data and record events. EventsPay builds a
 * standard purchase event from its arguments, while EventsObj sends a caller-built event as given.
 */
package com.jaldedex.jlsdk.appsFlyer;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class JLappsFlyer {

	public static void startTracking(Activity mActivity,String imei,String Dev_Key){

		// The IMEI is set first so it is already in place when tracking starts with the
		// application context.
		AppsFlyerLib.getInstance().setImeiData(imei);
		AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), Dev_Key);
	}

	public static void setImeiData(String imei){
		AppsFlyerLib.getInstance().setImeiData(imei);
	}

	public static void setAndroidIdData(String AndroidId){
		AppsFlyerLib.getInstance().setAndroidIdData(AndroidId);
	}

	public static void setCurrencyCode(String currency){
		AppsFlyerLib.getInstance().setCurrencyCode(currency);
	}

	public static void setCustomerUserId(String myId){
		AppsFlyerLib.getInstance().setCustomerUserId(myId);
	}

	public static String getappsFlyerId(Context context){
		return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
	}

	public static void sendDeepLinkData(Activity mActivity){
		AppsFlyerLib.getInstance().sendDeepLinkData(mActivity);
	}

	/**
	 * Revenue is an int, so only whole amounts can be sent.
	 */
	public static void EventsPay(Context context,int money,String monetType,String type,String id){
		// Example: EventsPay(ctx, 5, "USD", "gem", "p1") sends af_purchase with af_revenue 5,
		// af_content_type gem, af_content_id p1 and af_currency USD.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", money);
		eventValue.put("af_content_type", type);
		eventValue.put("af_content_id", id);
		eventValue.put("af_currency", monetType);
		AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
	}

	/**
	 * The event name and map are passed on unchanged.
	 */
	public static void EventsObj(Context context,String EventsName,Map<String, Object>  eventValue){
		AppsFlyerLib.getInstance().trackEvent(context, EventsName, eventValue);
	}
}

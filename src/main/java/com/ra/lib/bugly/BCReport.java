/*
 * Sets up Bugly crash reporting on construction, tagging reports with a channel and a version read
 * from the app's manifest meta-data, and forwards custom reports to Bugly's GameAgent as
 * exceptions.
 */
package com.ra.lib.bugly;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bra.lib.RAReport;
import com.tencent.bugly.agent.GameAgent;
import com.tencent.bugly.crashreport.CrashReport;

public class BCReport implements RAReport {

	public static String BUGLY_ID = "YOUR_BUGLY_APP_ID";
	
	public BCReport(Context context) {
		// The strategy must be filled in before initCrashReport, which takes it as its last
		// argument.
		CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(context);
		userStrategy.setAppChannel(getChannelId(context));//设置渠道
		userStrategy.setAppVersion(getClientVersion(context)); //app版本信息
		userStrategy.setAppPackageName(context.getPackageName());  // 设置包名
		
		CrashReport.initCrashReport(context, BUGLY_ID, true, userStrategy);
	}

	/**
	 * Returns "v.0" if the lookup throws, including when the app has no meta-data at all, but
	 * returns null when only the key is absent.
	 */
	public static final String getClientVersion(Context mContext) {
		String clientVersion = "v.0";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			clientVersion = appInfo.metaData.getString("game_clientver");
			Log.d("!!game_clientver", " msg == " + clientVersion);
		} catch (Exception e) {
			Log.e("ClientVersion", "Exception", e);
		}
		return clientVersion;
	}

	public static final String getChannelId(Context mContext) {
		String channelId = "v.0";
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			channelId = appInfo.metaData.getString("game_channelId");
			// Strips every "A", so "A1001" becomes "1001" and "AA12A" becomes "12"; the "v.0" and
			// null defaults work as in getClientVersion.
			if (channelId != null)
				channelId = channelId.replace("A", "");
			
			Log.d("!!game_clientver", " msg == " + channelId);
		} catch (Exception e) {
			Log.e("ClientVersion", "Exception", e);
		}
		return channelId;
	}
	@Override
	public void report(String title, String content) {
		GameAgent.postException(6, "", title, content, false);
	}

}

package com.sdk.sdkmodule.extenal;

import android.app.Activity;

import com.bra.lib.RAReport;
import com.lanterel.analytics.GameAnalytics;
import com.lanterel.analytics.impl.FireBaseAnalyticsLog;
import com.ra.lib.bugly.BCReport;

/**
 * 粘合类：创建需要游戏 Activity、又没有别的启动入口的外部模块（崩溃上报、Firebase 统计）。
 * AppsFlyer is not started here: JLappsFlyer.startTracking needs the game's dev key.
 */
public class ApiBridge {

    public static RAReport raReport;
    public static GameAnalytics gameAnalytics;

    public static void init(Activity activity) {
        raReport = new BCReport(activity);
        gameAnalytics = new FireBaseAnalyticsLog(activity);
    }
}

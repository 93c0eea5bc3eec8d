package com.sdk.sdkmodule.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MarketUtil {

    /**
     * 打开应用市场中本应用的详情页
     */
    public static void openMarket(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}

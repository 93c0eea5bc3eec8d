/*
 * Logs under the SDKModule tag, and puts an activity into sticky immersive full screen.
 */
package com.sdk.sdkmodule;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class SDKUtil {
    private static final String TAG = "SDKModule";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 沉浸式：隐藏导航栏和状态栏，滑动边缘时临时显示
     */
    public static void hideActivityBottomBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // The LAYOUT flags lay content out as if the bars were hidden, so it does not jump when
        // they show. IMMERSIVE_STICKY lets an edge swipe show the bars briefly, after which they
        // hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}

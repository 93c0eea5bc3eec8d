package com.mq.myjlpay;

/**
 * Drops a repeated tap on the same view within DIFF ms.
 */
public class btnTime {

    private static final long DIFF = 1000;
    private static long lastClickTime = 0;
    private static int lastViewId = 0;

    public static boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (lastViewId == viewId && lastClickTime > 0 && timeD >= 0 && timeD < DIFF) {
            return true;
        }
        lastClickTime = time;
        lastViewId = viewId;
        return false;
    }
}

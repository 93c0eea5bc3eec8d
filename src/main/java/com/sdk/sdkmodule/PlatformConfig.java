package com.sdk.sdkmodule;

import android.support.annotation.NonNull;

/**
 * PlatformConfig空实现
 */

public class PlatformConfig {

    /**
     * 使用微信（空实现）
     */
    public static void useWeixin(@NonNull String appID){
    }

    /**
     * 支付（空实现）
     */
    public static void usePayments(){
    }


}

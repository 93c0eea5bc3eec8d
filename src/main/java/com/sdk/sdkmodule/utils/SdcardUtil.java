/*
 * Reports whether external storage is currently mounted by comparing its state string.
 */
package com.sdk.sdkmodule.utils;

import android.os.Environment;

public class SdcardUtil {

    public static boolean isExternalStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}

package com.sdk.sdkmodule.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInfoUtil {

    /**
     * versionCode of this package, 0 if the package manager cannot find it.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

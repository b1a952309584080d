/*
 * Two static checks against a Context: whether the current configuration is landscape, and whether
 * a given package is installed on the device.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class CommonUtils {

    public static boolean isScreenOrientationLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isQQClientAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

/*
 * Computes the pixel size of a screen notch so callers can offset their layout, returning 0 when
 * no notch is found. On API 28 and above it reads the DisplayCutout from the activity's root
 * window insets. It takes the left safe inset in landscape and the top inset otherwise. Below API
 * 28 it tries vendor checks in a fixed order (Huawei, then Oppo, then Vivo), and the first that
 * reports a notch picks the size. Every vendor probe swallows its failures and falls back to false
 * or 0, so an unknown device gets 0.
 */
package com.velvonex.plugin.login.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.DisplayCutout;

import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.Log;

import java.lang.reflect.Method;

public final class NotchScreenUtil {
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

    // VIVO刘海屏判断
    private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

    /**
     * 获取刘海屏高度
     */
    public static int getNotchScreenHeight(Context context){
        int notchSize=0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {// 9.0及以上
            // The context must be an Activity or this cast throws ClassCastException.
            // getRootWindowInsets returns null until the decor view is attached, so this should
            // run only after the window is shown.
            DisplayCutout displayCutout = ((Activity) context).getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (null != displayCutout) {
                // In landscape the notch sits on a side edge, so the left safe inset is used; in
                // portrait the top inset is used.
                if (CommonUtils.isScreenOrientationLandscape(context)){
                    notchSize = displayCutout.getSafeInsetLeft();
                }else{
                    notchSize = displayCutout.getSafeInsetTop();
                }
            }
        } else {// 8.0及以下
            // Order decides the result: a device that passes more than one probe gets the size of
            // the first match, so Huawei wins over Oppo and Oppo wins over Vivo.
            if (hasNotchInScreenAtHuawei(context)) {
                Log.d("NotchScreenUtil Huawei");
                notchSize = getNotchSizeAtHuawei(context);
            } else if (hasNotchInScreenAtOppo(context)) {
                Log.d("NotchScreenUtil Oppo");
                notchSize = getNotchSizeAtOppo();
            } else if (hasNotchInScreenAtVivo(context)) {
                Log.d("NotchScreenUtil Vivo");
                notchSize = getNotchSizeAtVivo(context);
            }
        }
        Log.e("getNotchScreenHeight, notchSize is "+notchSize);
        return notchSize;
    }

    /**
     * 判断HUAWEI是否为刘海屏
     */
    private static boolean hasNotchInScreenAtHuawei(Context context) {
        boolean ret = false;
        try {
            // The vendor class is looked up by reflection through the context's class loader, so
            // on other devices this throws ClassNotFoundException and ret stays false.
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
            Log.d("this Huawei device has notch in screen？" + ret);
        } catch (ClassNotFoundException e) {
            Log.d("hasNotchInScreen ClassNotFoundException" + e);
        } catch (NoSuchMethodException e) {
            Log.d("hasNotchInScreen NoSuchMethodException" + e);
        } catch (Exception e) {
            Log.d("hasNotchInScreen Exception" + e);
        }
        return ret;
    }

    /**
     * 获取HUAWEI的刘海尺寸
     */
    private static int getNotchSizeAtHuawei(Context context) {
        // The {0,0} default makes any reflection failure return a height of 0 through ret[1].
        int[] ret=new int[]{0,0};
        try {
            ClassLoader cl =context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[])get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.d("getNotchSize Exception");
        }
        // Element 1 of the array from getNotchSize is used as the notch height.
        return ret[1];
    }

    /**
     * 判断OPPO是否为刘海屏
     */
    private static boolean hasNotchInScreenAtOppo(Context context) {
        boolean hasNotch=false;
        try{
            // Any Throwable from the feature query is swallowed, leaving hasNotch false.
            hasNotch=context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        }catch (Throwable e){

        }
        Log.d("this OPPO device has notch in screen "+hasNotch);
        return hasNotch;
    }

    /**
     * 获取OPPO的刘海尺寸
     */
    private static int getNotchSizeAtOppo() {
        // A fixed 80 pixels, not scaled by screen density.
        return 80;
    }


    /**
     * 判断VIVO是否为刘海屏
     */
    private static boolean hasNotchInScreenAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl =context.getClassLoader();
            // Same reflection pattern as the Huawei probe; the query passes NOTCH_IN_SCREEN_VOIO,
            // and any failure leaves ret false.
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean)get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
            Log.d("this VIVO device has notch in screen "+ ret);
        } catch (ClassNotFoundException e) {
            Log.d("hasNotchInScreen ClassNotFoundException" + e);
        } catch (NoSuchMethodException e) {
            Log.d("hasNotchInScreen NoSuchMethodException" + e);
        } catch (Exception e) {
            Log.d("hasNotchInScreen Exception" + e);
        }
        return ret;
    }

    /**
     * 获取VIVO的刘海尺寸
     */
    private static int getNotchSizeAtVivo(Context context) {
        // 32dp converted for the current density, e.g. 96 px at density 3.0.
        return dp2px(context, 32);
    }


    /** 将dp转为像素（px） */
    private static int dp2px(Context context, int dpValue) {
        // applyDimension multiplies dp by the display density, and the int cast truncates the
        // result, e.g. 32dp at density 1.5 gives 48.0 and then 48.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}

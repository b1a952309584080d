/*
 * Static helpers that turn dp into pixels and read the display's size in pixels.
 */
package com.velvonex.base.utils;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 7dp at
        // density 1.5 is 10.5, plus 0.5 gives 11.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * In pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * In pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

package com.velvonex.base.utils;

public class TimeUtil {

    /**
     * Seconds since the epoch.
     */
    public static int unixTime() {
        // Integer division truncates, so 1999 ms gives 1 second.
        return (int) (System.currentTimeMillis() / 1000);
    }
}

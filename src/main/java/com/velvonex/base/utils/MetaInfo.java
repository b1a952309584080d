/*
 * Reads identifiers and a logo flag from the app's manifest meta-data. The ID getters cache in
 * static fields after their first successful read, so later calls skip the package manager. Most
 * getters convert with String.valueOf, so a missing key becomes the text "null" and is cached like
 * a real value. A failure such as absent meta-data is logged and returns null without caching, so
 * the next call tries again.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaInfo {
    private static final String VELVONEX_GAME_ID = "VELVONEX_GAME_ID";
    private static final String VELVONEX_PACKAGE_ID = "VELVONEX_PACKAGE_ID";
    private static final String VELVONEX_CHANNEL_ID = "VELVONEX_CHANNEL_ID";
    private static final String VELVONEX_CLIENT_KEY = "VELVONEX_CLIENT_KEY";
    private static final String VELVONEX_CLONE_ID = "JH_CLONE_ID";
    private static final String VELVONEX_LOGO = "JH_LOGO";
    /**
     * Per-process caches filled by the getters; nothing here clears them.
     */
    private static String gameId;
    private static String packageId;
    private static String channelId;
    private static String clientKey;
    private static String cloneId;

    private MetaInfo() {
    }

    public static String getGameId(Context context) {
        try {
            if (gameId != null) {
                return gameId;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf also turns a numeric meta-data value into text, so an integer ID
            // comes back as its decimal string.
            gameId = String.valueOf(appInfo.metaData.get(VELVONEX_GAME_ID));
            Log.d("gameId = " + gameId);
            return gameId;
        } catch (Exception e) {
            Log.e("GameId meta-data not found: " + e.getMessage());
        }
        return null;
    }

    public static String getChannelId(Context context) {
        try {
            if (channelId != null) {
                return channelId;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channelId = String.valueOf(appInfo.metaData.get(VELVONEX_CHANNEL_ID));
            Log.d("channelId = " + channelId);
            return channelId;
        } catch (Exception e) {
            Log.e("channelId meta-data not found: " + e.getMessage());
        }
        return null;
    }

    public static String getPackageId(Context context) {
        try {
            if (packageId != null) {
                return packageId;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            packageId = String.valueOf(appInfo.metaData.get(VELVONEX_PACKAGE_ID));
            Log.d("packageId = " + packageId);
            return packageId;
        } catch (Exception e) {
            Log.e("packageId meta-data not found: " + e.getMessage());
        }
        return null;
    }

    /**
     * This getter is package-private and uses getString. A missing or non-string value therefore
     * gives null, which is not cached, so the lookup repeats on every call.
     */
    static String getClientKey(Context context) {
        try {
            if (clientKey != null) {
                return clientKey;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            clientKey = appInfo.metaData.getString(VELVONEX_CLIENT_KEY);
            return clientKey;
        } catch (Exception e) {
            Log.e("clientKey meta-data not found: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads the clone ID from the manifest, independently of GetCloneIdUtil, which takes it from
     * an APK entry name.
     */
    public static String getCloneId(Context context) {
        try {
            if (cloneId != null) {
                return cloneId;
            }
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            cloneId = String.valueOf(appInfo.metaData.get(VELVONEX_CLONE_ID));
            return cloneId;
        } catch (Exception e) {
            Log.e("getCloneId meta-data not found: " + e.getMessage());
        }
        return null;
    }

    public static boolean hasShowLogo(Context context) {
        try {
            // Not cached; the manifest is reread on every call.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // True only when the value's text is "1", which matches an integer 1 or the string
            // "1". A missing key gives "null" and so false.
            if (String.valueOf(appInfo.metaData.get(VELVONEX_LOGO)).equals("1")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("getCloneId meta-data not found: " + e.getMessage());
        }
        return false;
    }
}

/*
 * Gathers hardware, system, network and identifier readings from Android system services, build
 * properties, /proc/cpuinfo, network interfaces and shared preferences, and packs them into a
 * DeviceBean. getStatisticsDeviceBean and getDeviceBean run nearly the same chain of getters. They
 * differ in where the Android identifiers go: flat on the bean, or in a nested AndroidEntity.
 * Telephony readings are gated on the READ_PHONE_STATE permission and fall back to placeholder
 * text when it is missing. The only state kept between calls is the generated device UUID, which
 * is stored in shared preferences.
 */
package com.velvonex.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velvonex.base.fuckbean.DeviceBean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/*
 * 采集设备特征码
 * */
public class DeviceInfo {


    /**
     * 获取手机型号信息
     */
    public static String getDeviceName() {
        // The startsWith check is case-sensitive. When the model already begins with the
        // manufacturer, only the model is used, so the name does not repeat. For example,
        // manufacturer "acme" with model "acme X1" gives "Acme X1", while "acme" with "Z5" gives
        // "Acme Z5".
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Only the first character is upper-cased and the rest is left untouched. Null or empty input
     * yields an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * 获取手机设备号
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        // Combines three identifiers into one UUID-formatted string. The Android ID hash fills the
        // high 64 bits. In the low 64 bits, the device-ID hash is shifted into the upper half and
        // the SIM serial hash is ORed in. Without the permission, both telephony parts are empty,
        // so the result then varies only with the Android ID.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice, tmSerial;
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            tmDevice = "";
            tmSerial = "";
        } else {
            // Concatenating with "" turns a null from the telephony service into the text "null",
            // so the hashCode calls below never get a null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }
        // A null setting likewise becomes the text "null" here, so androidId is never null.
        String androidId = "" + android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }


    /**
     * 获取AndroidId
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        // The raw setting value is returned unwrapped, so unlike in getDeviceId a null can reach
        // the caller.
        return android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取imsi
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi;
        // Two fallbacks keep the cases apart: uppercase "UNKNOWN" when the permission is missing,
        // and lowercase "unknown" when the service gives no subscriber ID.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            imsi = "UNKNOWN";
        } else {
            imsi = tm.getSubscriberId();
        }
        if (imsi == null) {
            imsi = "unknown";
        }
        return imsi;
    }

    /**
     * 返回手机IMEI(international mobile equipment identity)，表示手机的串号。
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            imei = "UNKNOWN";
        } else {
            imei = telephonyManager.getDeviceId();
        }
        // An empty device ID also becomes "unknown". The permission-missing text "UNKNOWN" is
        // non-empty, so it passes through unchanged.
        if (imei == null || imei.isEmpty()) {
            imei = "unknown";
        }
        return imei;
    }

    /**
     * 获取当前的包名
     *
     * @param context
     * @return
     */
    public static String getApkPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // Any failure is logged and leaves the empty default, including a missing package.
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // loadLabel reads a label resource and a literal label alike.
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            Log.e(e.toString());
        }
        return appName;
    }


    /**
     * 根据Point能够获取屏幕尺寸
     *
     * @return 屏幕字符串宽值, 像素单位
     */

    private static String getScreenWidth(Context context) {
        // Width in pixels as Display.getSize reports it for the default display, which is the area
        // available to the app and may leave out system decorations. getScreenHeight reads the y
        // of the same kind of Point.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return String.valueOf(point.x);
    }

    /**
     * 根据Point能够获取屏幕尺寸
     * 屏幕字符串高值， 像素单位
     */
    private static String getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return String.valueOf(point.y);
    }


    /**
     * 读取cpu信息
     * CPU型号
     */
    public static String getCpuModel() {

        // Returns the text after the first colon of the first line containing "Hardware", without
        // trimming. For example, "Hardware : X" yields " X". With no such line, or on a read
        // error, the result is an empty string.
        String line = "", cpuInfo = "";
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    String[] parts = line.split(":");
                    cpuInfo = parts[1];
                    break;
                }
            }
            if (cpuInfo == null) {
                cpuInfo = "";
            }
            bufferedReader.close();
        } catch (IOException e) {
            cpuInfo = "";
            Log.e(e.toString());
        }
        return cpuInfo;
    }


    /**
     * 获取游戏版本号
     *
     * @param context 上下文
     * @return 游戏版本号
     */
    public static String getGameVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup throws. A successful lookup returns versionName as
        // the manifest gives it.
        return "0.0.0";
    }


    /**
     * 获取SP存储的DeviceUUID
     *
     * @param context 上下文
     * @return DeviceUUID
     */
    public static String getDeviceUUID(Context context) {
        String deviceUuid = "";
        // The ID is created once and persisted under "device_uuid", so later calls return the same
        // value until the preferences are cleared. A new ID is a random UUID with its hyphens
        // removed, giving 32 hex characters. An empty stored value counts as absent and is
        // replaced.
        if (StrUtil.isEmpty(SharedPreferencesHelper.getString(context, "device_uuid"))) {
            deviceUuid = UUID.randomUUID().toString().trim().replaceAll("-", "");
            SharedPreferencesHelper.save(context, "device_uuid", deviceUuid);
        } else {
            deviceUuid = SharedPreferencesHelper.getString(context, "device_uuid");
        }
        return deviceUuid;
    }


    /**
     * @param context 上下文
     * @return 当前活动网络信息
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result may be null when no network is active, so callers must check it.
        return cm.getActiveNetworkInfo();
    }

    /**
     * 判断是否为wifi状态下
     *
     * @param context 上下文
     * @return 是否为wifi
     */
    public static boolean checkWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Only an active Wi-Fi network counts; having no connection at all returns false.
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
    }


    /**
     * Android ID, IMSI and IMEI are set directly on this bean. Every getter runs afresh on each
     * call, so a call reads /proc/cpuinfo, queries several services, and on older systems creates
     * a WebView.
     */
    public static DeviceBean getStatisticsDeviceBean(Context context) {
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDeviceId(getDeviceId(context));
        deviceBean.setDeviceName(getDeviceName());
        deviceBean.setScreenWidth(getScreenWidth(context));
        deviceBean.setScreenHeight(getScreenHeight(context));
        // getNewMac runs twice here; a null from it is stored as an empty string.
        deviceBean.setDeviceMac(StrUtil.isEmpty(getNewMac()) ? "" : getNewMac());
        deviceBean.setOsType("android");
        // Joins the API level and the release text, e.g. level 29 with release "10" gives "29|10".
        deviceBean.setOsVer(android.os.Build.VERSION.SDK_INT + "|" + android.os.Build.VERSION.RELEASE);
        deviceBean.setVelvonexSdkVersion(ChannelConfigUtil.getInstance().getAgentVersion(context));
        // Any state other than Wi-Fi is reported as "4g", including no active network.
        deviceBean.setNetType(checkWifi(context) ? "wifi" : "4g");
        deviceBean.setCpuAmount(Runtime.getRuntime().availableProcessors() + "");
        deviceBean.setCpuModel(getCpuModel());
        deviceBean.setRamSize(getRamSize(context));
        deviceBean.setRomSize(getRomSize());
        deviceBean.setDeviceUuid(getDeviceUUID(context));
        deviceBean.setUserAgent(getUserAgent(context));
        deviceBean.setAndroidId(getAndroidId(context));
        deviceBean.setAndroidImsi(getIMSI(context));
        deviceBean.setAndroidImei(getIMEI(context));
        return deviceBean;
    }

    public static DeviceBean getDeviceBean(Context context) {
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDeviceId(getDeviceId(context));
        deviceBean.setDeviceName(getDeviceName());
        deviceBean.setScreenWidth(getScreenWidth(context));
        deviceBean.setScreenHeight(getScreenHeight(context));
        deviceBean.setOsType("android");
        deviceBean.setDeviceMac(StrUtil.isEmpty(getNewMac()) ? "" : getNewMac());
        deviceBean.setOsVer(android.os.Build.VERSION.SDK_INT + "|" + android.os.Build.VERSION.RELEASE);
        deviceBean.setVelvonexSdkVersion(ChannelConfigUtil.getInstance().getAgentVersion(context));
        deviceBean.setNetType(checkWifi(context) ? "wifi" : "4g");
        deviceBean.setCpuAmount(Runtime.getRuntime().availableProcessors() + "");
        deviceBean.setCpuModel(getCpuModel());
        deviceBean.setRamSize(getRamSize(context));
        deviceBean.setRomSize(getRomSize());
        deviceBean.setDeviceUuid(getDeviceUUID(context));
        deviceBean.setUserAgent(getUserAgent(context));

        // Unlike getStatisticsDeviceBean, the Android identifiers are grouped in a nested entity,
        // which also carries three extra IDs.
        DeviceBean.AndroidEntity androidEntity = new DeviceBean.AndroidEntity();
        androidEntity.setAndroidId(getAndroidId(context));
        androidEntity.setAndroidImei(getIMEI(context));
        androidEntity.setAndroidImsi(getIMSI(context));
        // AAID, OAID and VAID are only read from preferences here. This class never writes these
        // keys, so they hold whatever was saved under them elsewhere, if anything.
        androidEntity.setAndroidAaid(SharedPreferencesHelper.getString(context, "android_aaid"));
        androidEntity.setAndroidOaid(SharedPreferencesHelper.getString(context, "android_oaid"));
        androidEntity.setAndroidVaid(SharedPreferencesHelper.getString(context, "android_vaid"));

        deviceBean.setAndroid(androidEntity);
        return deviceBean;
    }

    /**
     * 获取web的useragent
     *
     * @param ctx 上下文
     * @return useragent
     */
    public static String getUserAgent(Context ctx) {
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists only from API 17. Below that, a WebView is built
        // just to read its user-agent string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WebView webview = new WebView(ctx);
            WebSettings settings = webview.getSettings();
            userAgent = settings.getUserAgentString();
        } else {
            userAgent = WebSettings.getDefaultUserAgent(ctx);
        }
        return userAgent;
    }

    /**
     * 获取wlan0的MAC地址
     *
     * @return MAC
     */
    private static String getNewMac() {
        // Only the interface named wlan0 is used, matched case-insensitively. The result is null
        // when no wlan0 exists, when it has no hardware address, or when enumeration throws.
        String strMacAddr = null;
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return strMacAddr;
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints a byte as unsigned, so byte -1 becomes "FF". Each byte is
                    // followed by a colon.
                    macBuilder.append(String.format("%02X:", b));
                }

                // Drops the trailing colon, so bytes 0x02 and 0x1A end as "02:1A".
                if (macBuilder.length() > 0) {
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                strMacAddr = macBuilder.toString();
                break;
            }

        } catch (Exception e) {
            Log.e(e.toString());
        }

        return strMacAddr;
    }

    /**
     * 获取手机内存大小；
     */
    public static String getRamSize(Context context) {
        String[] res;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // MemoryInfo.totalMem exists only from API 16, so older systems report available memory
        // instead of total memory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            res = fileSize(mi.totalMem);
        } else {
            res = fileSize(mi.availMem);
        }

        // Number and unit are joined with no space, e.g. "3GB".
        return res[0] + res[1];
    }

    /**
     * 硬件存储单位转换
     */
    private static String[] fileSize(long size) {
        String unit = "";
        // Each step divides by 1000, not 1024, with integer truncation, and GB is the largest
        // unit. For example, 3,900,000,000 bytes becomes 3,900,000 KB, then 3,900 MB, then 3 GB.
        // Values under 1000 keep an empty unit.
        if (size >= 1000) {
            unit = "KB";
            size /= 1000;
            if (size >= 1000) {
                unit = "MB";
                size /= 1000;
                if (size >= 1000) {
                    unit = "GB";
                    size /= 1000;
                }
            }
        }
        // Uses locale-dependent formatting grouped by three, so a GB count above 999 gets
        // separators, e.g. 2000 shows as "2,000" in an English locale.
        DecimalFormat formatSize = new DecimalFormat();
        formatSize.setGroupingSize(3);
        String result[] = new String[2];
        result[0] = formatSize.format(size);
        result[1] = unit;
        return result;
    }

    /**
     * 获取手机存储空间大小
     */
    public static String getRomSize() {
        // Measures the total capacity of the data partition, not its free space.
        String path = Environment.getDataDirectory().getAbsolutePath();
        long totalSize = getTotalSpace(path);
        String res[] = fileSize(totalSize);
        return res[0] + res[1];
    }

    private static long getTotalSpace(String path) {
        long blockSize;
        long totalBlockSize;
        StatFs statfs = new StatFs(path);
        // The long getters exist from API 18. Before that, the int results are widened because
        // blockSize is a long, so the product is still computed in 64 bits.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
            totalBlockSize = statfs.getBlockCountLong();
            blockSize = statfs.getBlockSizeLong();
        } else {
            totalBlockSize = statfs.getBlockCount();
            blockSize = statfs.getBlockSize();
        }
        return totalBlockSize * blockSize;
    }
}

/*
 * Holds device and system details as plain strings for Gson, whose @SerializedName annotations map
 * each field to a snake_case JSON key such as android_id or screen_width. The getters and setters
 * only read and write fields, with no checks or conversion. The nested AndroidEntity groups
 * Android identifiers under the android key. androidId, androidImei and androidImsi appear both at
 * the top level and inside it under the same JSON names, and the two copies are set separately.
 */
package com.velvonex.base.fuckbean;

import com.google.gson.annotations.SerializedName;

public class DeviceBean {

    /**
     * Uses the same JSON key as AndroidEntity.androidId; the two fields are independent and may
     * hold different values.
     */
    @SerializedName("android_id")
    private String androidId;
    @SerializedName("android_imei")
    private String androidImei;
    @SerializedName("android_imsi")
    private String androidImsi;
    @SerializedName("device_uuid")
    private String deviceUuid;
    @SerializedName("device_mac")
    private String deviceMac;
    @SerializedName("screen_width")
    private String screenWidth;
    @SerializedName("os_ver")
    private String osVer;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("net_type")
    private String netType;
    private String imsi;
    /**
     * Like every other field here, this value is text, so sizes and counts such as ram_size and
     * cpu_amount reach JSON as strings.
     */
    @SerializedName("ram_size")
    private String ramSize;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("screen_height")
    private String screenHeight;
    @SerializedName("cpu_model")
    private String cpuModel;
    @SerializedName("os_type")
    private String osType;
    @SerializedName("velvonex_sdk_version")
    private String velvonexSdkVersion;
    @SerializedName("rom_size")
    private String romSize;
    @SerializedName("user_agent")
    private String userAgent;
    @SerializedName("cpu_amount")
    private String cpuAmount;
    /**
     * Nested object under the android key, holding a second set of identifier fields; see
     * AndroidEntity.
     */
    @SerializedName("android")
    private AndroidEntity android;


    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidImei() {
        return androidImei;
    }

    public void setAndroidImei(String androidImei) {
        this.androidImei = androidImei;
    }

    public String getAndroidImsi() {
        return androidImsi;
    }

    public void setAndroidImsi(String androidImsi) {
        this.androidImsi = androidImsi;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCpuAmount() {
        return cpuAmount;
    }

    public void setCpuAmount(String cpuAmount) {
        this.cpuAmount = cpuAmount;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * Returns the nested object itself, so changes made through it show in this bean.
     */
    public AndroidEntity getAndroid() {
        return android;
    }

    /**
     * Stores the given reference without copying; passing null drops the nested identifiers from
     * this bean.
     */
    public void setAndroid(AndroidEntity android) {
        this.android = android;
    }

    public String getRamSize() {
        return ramSize;
    }

    public void setRamSize(String ramSize) {
        this.ramSize = ramSize;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getCpuModel() {
        return cpuModel;
    }

    public void setCpuModel(String cpuModel) {
        this.cpuModel = cpuModel;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getVelvonexSdkVersion() {
        return velvonexSdkVersion;
    }

    public void setVelvonexSdkVersion(String velvonexSdkVersion) {
        this.velvonexSdkVersion = velvonexSdkVersion;
    }

    public String getRomSize() {
        return romSize;
    }

    public void setRomSize(String romSize) {
        this.romSize = romSize;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Static nested class, so Gson can create it without an enclosing DeviceBean instance; its six
     * fields map to android_-prefixed keys.
     */
    public static class AndroidEntity {
        @SerializedName("android_imsi")
        private String androidImsi;
        @SerializedName("android_id")
        private String androidId;
        @SerializedName("android_imei")
        private String androidImei;
        /**
         * The oaid, vaid and aaid values exist only in this nested object, not on DeviceBean
         * itself, so they are reached through getAndroid.
         */
        @SerializedName("android_oaid")
        private String androidOaid;
        @SerializedName("android_vaid")
        private String androidVaid;
        @SerializedName("android_aaid")
        private String androidAaid;

        public String getAndroidOaid() {
            return androidOaid;
        }

        public void setAndroidOaid(String androidOaid) {
            this.androidOaid = androidOaid;
        }

        public String getAndroidVaid() {
            return androidVaid;
        }

        public void setAndroidVaid(String androidVaid) {
            this.androidVaid = androidVaid;
        }

        public String getAndroidAaid() {
            return androidAaid;
        }

        public void setAndroidAaid(String androidAaid) {
            this.androidAaid = androidAaid;
        }

        public String getAndroidImsi() {
            return androidImsi;
        }

        public void setAndroidImsi(String androidImsi) {
            this.androidImsi = androidImsi;
        }

        public String getAndroidImei() {
            return androidImei;
        }

        public void setAndroidImei(String androidImei) {
            this.androidImei = androidImei;
        }

        public String getAndroidId() {
            return androidId;
        }

        /**
         * This setter does not touch DeviceBean.androidId; to fill both JSON copies of android_id,
         * each must be set on its own.
         */
        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }
    }
}

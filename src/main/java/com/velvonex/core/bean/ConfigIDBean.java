/*
 * A plain String holder with a getter and setter per field. Every field is null until set, and
 * nothing here checks for missing or empty values.
 */
package com.velvonex.core.bean;

/**
 * A third-party channel's ids and keys, read from jh_config.json.
 */
public class ConfigIDBean {
    /**
     * The ids are kept as strings, so ids that look numeric keep any leading zeros and are
     * compared as text.
     */
    private String gameId;
    private String channelId;
    private String packageId;
    private String appName;
    private String appId;
    private String appKey;
    private String appSecret;
    /**
     * Held as text, so any numeric use of rate needs parsing by the code that reads it.
     */
    private String rate;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}

/*
 * Groups small setter-only holders for the shared request blocks. Each holder has no getters, so
 * its values leave only through reflection such as Gson, under the snake_case keys in the
 * annotations.
 */
package com.velvonex.base.network;

import com.google.gson.annotations.SerializedName;

/**
 * The common blocks every signed request carries: game, channel, package, time and ad.
 */
public class Bean {

    /**
     * Carries the game id and version, both as strings.
     */
    public static class Game {
        @SerializedName("game_id")
        private String gameId;
        @SerializedName("game_version")
        private String gameVersion;

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public void setGameVersion(String gameVersion) {
            this.gameVersion = gameVersion;
        }
    }

    /**
     * Carries the channel id and version under channel_id and channel_version.
     */
    public static class Channel {
        @SerializedName("channel_id")
        private String channelId;
        @SerializedName("channel_version")
        private String channelVersion;

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setChannelVersion(String channelVersion) {
            this.channelVersion = channelVersion;
        }
    }

    /**
     * Carries the package id and the package name as separate strings.
     */
    public static class Package {
        @SerializedName("package_id")
        private String packageId;
        @SerializedName("package_name")
        private String packageName;

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Holds the request time as a string, so the caller picks its format and unit before setting
     * it.
     */
    public static class Time {
        @SerializedName("request_time")
        private String requestTime;

        public void setRequestTime(String requestTime) {
            this.requestTime = requestTime;
        }
    }

    /**
     * Carries a single ad id under the key ad_id.
     */
    public static class AD {
        @SerializedName("ad_id")
        private String adId;

        public void setAdId(String adId) {
            this.adId = adId;
        }
    }
}

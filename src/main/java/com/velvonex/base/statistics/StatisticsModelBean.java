/*
 * Holds the fields of one analytics report: a user, the list of stored events and metadata
 * strings. @SerializedName maps camelCase fields to snake_case JSON keys, and unannotated fields
 * keep their own names. VelvonexStatisticsUtil keeps one instance, fills user in updateUserData
 * and the event metadata and clicks in reportData. It builds the request from a separate TreeMap
 * that takes only clicks and user from this bean.
 */
package com.velvonex.base.statistics;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StatisticsModelBean {
    /**
     * Set by VelvonexStatisticsUtil.updateUserData; until that call it is null, and reportData
     * sends a null user.
     */
    private UserBean user;
    /**
     * Replaced on each reportData call with the events currently read from EventDao.
     */
    private List<EventBean> clicks;
    /**
     * reportData sets this to "click", isTest to "test", dataVer to "1.0" and clientTimeZone to
     * "+08:00".
     */
    private String event;
    @SerializedName("is_test")
    private String isTest;
    @SerializedName("data_ver")
    private String dataVer;
    @SerializedName("client_time_zone")
    private String clientTimeZone;
    /**
     * Holds the decimal string of TimeUtil.unixTime() taken when the report is built.
     */
    @SerializedName("client_ts")
    private String clientTs;
    @SerializedName("server_time_zone")
    private String serverTimeZone;
    @SerializedName("server_ts")
    private String serverTs;
    @SerializedName("client_ip")
    private String clientIp;
    /**
     * country, province and city have no annotation, so Gson writes them under those exact names.
     */
    private String country;
    private String province;
    private String city;
    @SerializedName("area_code")
    private String areaCode;


    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<EventBean> getClicks() {
        return clicks;
    }

    public void setClicks(List<EventBean> clicks) {
        this.clicks = clicks;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getIsTest() {
        return isTest;
    }

    public void setIsTest(String isTest) {
        this.isTest = isTest;
    }

    public String getDataVer() {
        return dataVer;
    }

    public void setDataVer(String dataVer) {
        this.dataVer = dataVer;
    }

    public String getClientTimeZone() {
        return clientTimeZone;
    }

    public void setClientTimeZone(String clientTimeZone) {
        this.clientTimeZone = clientTimeZone;
    }

    public String getClientTs() {
        return clientTs;
    }

    public void setClientTs(String clientTs) {
        this.clientTs = clientTs;
    }

    public String getServerTimeZone() {
        return serverTimeZone;
    }

    public void setServerTimeZone(String serverTimeZone) {
        this.serverTimeZone = serverTimeZone;
    }

    public String getServerTs() {
        return serverTs;
    }

    public void setServerTs(String serverTs) {
        this.serverTs = serverTs;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Built by hand rather than as JSON; user and clicks print through their own toString, so each
     * click appears as a JSON object inside this text.
     */
    @Override
    public String toString() {
        return "StatisticsModelBean{" +
                "user=" + user +
                ", clicks=" + clicks +
                ", event='" + event + '\'' +
                ", isTest='" + isTest + '\'' +
                ", dataVer='" + dataVer + '\'' +
                ", clientTimeZone='" + clientTimeZone + '\'' +
                ", clientTs='" + clientTs + '\'' +
                ", serverTimeZone='" + serverTimeZone + '\'' +
                ", serverTs='" + serverTs + '\'' +
                ", clientIp='" + clientIp + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", areaCode='" + areaCode + '\'' +
                '}';
    }
}

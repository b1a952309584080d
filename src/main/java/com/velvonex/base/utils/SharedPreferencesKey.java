package com.velvonex.base.utils;

/**
 * @description 键值对
 */

public class SharedPreferencesKey {

    /**
     * 软件更新通知
     */
    public static final String SOFT_UPDATE_NOTIFY = "SOFT_UPDATE_NOTIFY";

    /**
     * 更新安装包下载ID
     */
    public static final String UPDATE_DOWNLOAD_ID = "UPDATE_DOWNLOAD_ID";

    /**
     * 是否第一次登陆
     */
    public static final String IS_FIRST_LOGIN = "IS_FIRST_LOGIN";

    /**
     * 是否自动登陆
     */
    public static final String IS_AUTO_LOGIN = "IS_AUTO_LOGIN";

    /**
     * 是否已经同意隐私协议
     */
    public static final String IS_PRIVACY_AGREED = "IS_PRIVACY_AGREED";

    /**
     * 是否是切换账号
     */
    public static final String IS_SWITCH_ACCOUNT = "IS_SWITCH_ACCOUNT";

    /**
     * 登陆失败次数
     */
    public static final String LOGIN_FAIL_COUNT = "LOGIN_FAIL_COUNT";
}

/*
 * Gathers string keys for login and registration, general, in-app purchase and device-identifier
 * data. Each value is the lowercase spelling of its constant name, so no two constants share a
 * value, and a new key keeps that property by following the same pattern. All fields are
 * compile-time constants, so their values are inlined into the classes that use them, and changing
 * a value requires recompiling those classes.
 */
package com.velvonex.base.utils;

public class Constants {
    /**
     * Package-private, unlike the rest, so only classes in this package can refer to it.
     */
    static final String DEVICE_UUID = "device_uuid";
    public static final String IS_FORCE_UPDATE = "is_force_update";
    public static final String UPDATE_PACKAGE_URL = "update_package_url";
    public static final String UPDATE_PACKAGE_SIZE = "update_package_size";
    public static final String SPAN = "span";


    /*登录注册*/
    public static final String REG_TYPE = "reg_type";
    public static final String REG_STATUS = "reg_status";
    public static final String REG_TIME = "reg_time";
    public static final String USER_ID = "user_id";
    public static final String IS_CERTIFICATION = "is_certification";

    /**
     * Keys prefixed VELVONEX sit beside plain counterparts such as USER; they are separate values
     * and are not interchangeable.
     */
    public static final String VELVONEX_USER = "velvonex_user";
    public static final String VELVONEX_TOKEN = "velvonex_token";
    public static final String USER = "user";
    public static final String LOGIN_PARAMS = "login_params";
    public static final String PASSWORD = "password";
    public static final String SCENE = "scene";
    public static final String CERTIFICATION_REGISTER = "certification_register";
    public static final String FORCE_CERTIFICATION = "force_certification";
    public static final String BIND_VERIFY_CODE = "bind_verify_code";
    public static final String UNBIND_VERIFY_CODE = "unbind_verify_code";
    public static final String AGE = "age";
    public static final String MOBILE_PHONE = "mobile_phone";
    public static final String VERIFY_CODE = "verify_code";
    public static final String PHONE = "phone";

    //通用
    public static final String GAME_NAME = "game_name";
    public static final String USER_NAME = "user_name";

    /*IAP 相关*/
    public static final String VELVONEX_ORDER_NO = "velvonex_order_no";
    /**
     * ORDER_SPAN and SPAN are distinct keys despite their shared suffix.
     */
    public static final String CP_ORDER = "cp_order";
    public static final String ORDER_SPAN = "order_span";
    public static final String PAY_TYPE = "pay_type";

    public static final String CONTENT = "content";
    public static final String TITLE = "title";

    public static final String VELVONEX_PARAMS = "velvonex_params";


    public static final String ACTIVITY = "activity";
    public static final String CUSTOM = "custom";
    public static final String ROLE = "role";
    public static final String EXTRA = "extra";
    public static final String SERVER = "server";
    public static final String ORDER_LIST = "order_list";
    public static final String PRIVACY_POLICY_SWITCH = "privacy_policy_switch";
    public static final String PAYMENT = "payment";
    public static final String AUTHORIZE_CODE = "authorize_code";
    // 安卓设备码
    public static final String ANDROID_VAID = "android_vaid";
    /**
     * The three device-identifier keys differ only in their final letter group.
     */
    public static final String ANDROID_AAID = "android_aaid";
    public static final String ANDROID_OAID = "android_oaid";
}

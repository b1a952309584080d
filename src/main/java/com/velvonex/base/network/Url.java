/*
 * Holds the endpoint addresses of the network layer as string constants. Most are on one SDK
 * server, and two are on other hosts. Most constants are package-private, so only classes in this
 * package can use them. The six public ones can be used from outside.
 */
package com.velvonex.base.network;

/**
 * 网络请求地址接口
 */
public class Url {

    /**
     * Public, and on an analysis host separate from the SDK server, so code in other packages can
     * post log data here directly.
     */
    public static final String AGENT_LOG = "https://analysis-server.example/agent/log";
    /**
     * Anti-indulgence setup comes from its own host, not from the SDK server used by the constants
     * below.
     */
    static final String GET_ANTI_INDULGENCE_INFO = "https://anti-indulgence.example/init";
    /**
     * From here to IS_FORCE_UPDATE and beyond, each constant is one SDK server endpoint, named
     * after the action its path performs.
     */
    static final String BIND_PHONE = "https://sdk-server.example/bindPhone";
    static final String PAYMENT_ORDER = "https://sdk-server.example/paymentOrder";
    static final String SDK_ORDER = "https://sdk-server.example/sdkOrder";
    static final String DEVICE_ACTIVE = "https://sdk-server.example/deviceActive";
    static final String LOGIN_PHONE = "https://sdk-server.example/phoneLogin";
    static final String RESET_PASSWORD = "https://sdk-server.example/resetPassword";
    static final String ORDER = "https://sdk-server.example/order";
    static final String GET_PAID_ORDER = "https://sdk-server.example/getPaidOrder";
    static final String GET_VELVONEX_PARAMS = "https://sdk-server.example/getVelvonexParams";
    static final String GET_USER_INFO = "https://sdk-server.example/getUserInfo";
    static final String OAUTH = "https://sdk-server.example/oauth";
    static final String PAY_TYPE_LIST = "https://sdk-server.example/payTypeList";
    static final String ACCOUNT_LOGIN = "https://sdk-server.example/accountLogin";
    static final String IS_FORCE_UPDATE = "https://sdk-server.example/isForceUpdate";
    static final String CERTIFICATION = "https://sdk-server.example/certification";
    static final String FORGET_PASSWORD = "https://sdk-server.example/forgetPassword";
    static final String CHANGE_PASSWORD = "https://sdk-server.example/changePassword";
    static final String SEND_CODE = "https://sdk-server.example/sendCode";
    /**
     * Kept alongside SEND_CODE as a separate path, so callers pick the version by choosing the
     * constant.
     */
    static final String SEND_CODE_V2 = "https://sdk-server.example/sendCodeV2";
    static final String CHANGE_PHONE = "https://sdk-server.example/changePhone";
    static final String QUICK_REGISTER = "https://sdk-server.example/quickRegister";
    static final String AUTO_LOGIN = "https://sdk-server.example/autoLogin";
    static final String VERIFY_CODE = "https://sdk-server.example/verifyCode";
    static final String ACCOUNT_REGISTER = "https://sdk-server.example/accountRegister";
    /**
     * The constant name and the path differ, and callers reach this endpoint only through the
     * constant name.
     */
    static final String GET_HEARTBEAT_RATE = "https://sdk-server.example/getReportInfo";
    static final String IS_SHOW_NOTICE = "https://sdk-server.example/isShowNotice";
    static final String GET_LIMIT_PAY_STATUS = "https://sdk-server.example/getLimitPayStatus";
    static final String GET_CUSTOMER_SERVICE = "https://sdk-server.example/getCustomerService";
    /**
     * The float menu items are served from a path called getItems, which is not tied to any menu
     * name.
     */
    static final String GET_FLOAT_MENU_ITEMS = "https://sdk-server.example/getItems";
    static final String GET_GAME_INFO = "https://sdk-server.example/getGameInfo";
    /**
     * One of the few public endpoints, so it can be called from outside this package.
     */
    public static final String GET_USER_REGSTATUS = "https://sdk-server.example//getUserRegStatus";
    /**
     * The red packet endpoints from here to GET_LEVEL_PRIZE share one redPacket path prefix.
     */
    static final String GET_CASH = "https://sdk-server.example//redPacket/withdraw";
    static final String GET_RED_PACKET_GET_RECORD = "https://sdk-server.example//redPacket/getRecord";
    static final String GET_RED_PACKET_ACTIVITY_INFO_V2 = "https://sdk-server.example//redPacket/getInfoV2";
    static final String JOIN_RED_PACKET_ACTIVITY = "https://sdk-server.example//redPacket/add";
    static final String GET_ALL_RED_PACKET_RECORD = "https://sdk-server.example//redPacket/getAllRecord";
    static final String GET_LEVEL_PRIZE = "https://sdk-server.example//redPacket/getLevelPrize";
    /**
     * Base of the H5 pages, using hash-routed paths appended after it.
     */
    public static final String BASE_H5 = "https://sdk-server.example/index.html#/";
    /**
     * The %s must be filled, for example with String.format, with the hasLogo value before the URL
     * is loaded.
     */
    public static final String BASE_SECRET_AGREE = BASE_H5 + "secret_agree?hasLogo=%s";
    /**
     * An alias of the same format string, so it also needs its hasLogo placeholder filled.
     */
    public static final String PRIVACY_PROTOCOL = BASE_SECRET_AGREE;
    /**
     * Has the same hasLogo placeholder as the secret agreement page and needs the same formatting.
     */
    public static final String USER_PROTOCOL = BASE_H5 + "user_agreement?hasLogo=%s";
}

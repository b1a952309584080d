/*
 * Wraps the server endpoints. Each public method fills a TreeMap of parameters, often starting
 * from userParams, orderParams or redPacketParams. It then passes the map to post with an
 * endpoint, a fail code and a target class. post hands the request to HttpRequest, reads ret and
 * msg from the reply, and converts content through content into the type the caller asked for. The
 * class keeps no state, so calls do not depend on each other.
 */
package com.velvonex.base.network;

import android.content.Context;

import com.google.gson.Gson;
import com.velvonex.base.bean.Announcement;
import com.velvonex.base.bean.CertificationInfo;
import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UpdateApkInfo;
import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.base.CallBack;
import com.velvonex.base.network.base.HttpRequest;
import com.velvonex.base.network.base.ResponseFailure;
import com.velvonex.base.network.base.ResponseSuccess;
import com.velvonex.base.utils.Constants;
import com.velvonex.base.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务器接口：每个方法组装参数，签名后发送，把 {"ret","msg","content"} 转成调用方要的 ResponseResult，
 * 并且只回调一次（主线程，失败也回调）。失败时的状态码是调用方按其分支判断失败的那个值。
 */
public class HttpHelper {

    /**
     * Passes no callback, so post gives HttpRequest a null CallBack and no result reaches any
     * caller.
     */
    public static void deviceActive(Context context) {
        post(context, Url.DEVICE_ACTIVE, new TreeMap<String, Object>(), StatusCode.FAIL, null, null);
    }

    /**
     * content maps the reply into PackageParams field by field. A missing switch reads as false
     * and a missing polling time as 0.
     */
    public static void getVelvonexParams(Context context, HttpCallBack<PackageParams> callBack) {
        post(context, Url.GET_VELVONEX_PARAMS, new TreeMap<String, Object>(), StatusCode.FAIL, PackageParams.class, callBack);
    }

    /**
     * content builds UpdateApkInfo by hand. A missing URL or size becomes an empty string, and a
     * missing flag becomes false.
     */
    public static void isForceUpdate(Context context, HttpCallBack<UpdateApkInfo> callBack) {
        post(context, Url.IS_FORCE_UPDATE, new TreeMap<String, Object>(), StatusCode.FAIL, UpdateApkInfo.class, callBack);
    }

    /**
     * Announcement has no case of its own in content, so Gson fills title and content from the
     * reply's content object. A missing key leaves its field null.
     */
    public static void getAnnouncement(Context context, HttpCallBack<Announcement> callBack) {
        post(context, Url.IS_SHOW_NOTICE, new TreeMap<String, Object>(), StatusCode.FAIL, Announcement.class, callBack);
    }

    /**
     * Returns the raw content object. If content is an array or a scalar, the cast fails and the
     * result carries FAIL with null data.
     */
    public static void getCustomerService(Context context, HttpCallBack<JSONObject> callBack) {
        post(context, Url.GET_CUSTOMER_SERVICE, new TreeMap<String, Object>(), StatusCode.FAIL, JSONObject.class, callBack);
    }

    /**
     * Asks for String, so content of any JSON kind comes back as text.
     */
    public static void getGameInfo(Context context, HttpCallBack<String> callBack) {
        post(context, Url.GET_GAME_INFO, new TreeMap<String, Object>(), StatusCode.FAIL, String.class, callBack);
    }

    /* 登录注册 */

    public static void quickRegister(Context context, HttpCallBack<User> callBack) {
        // Sends no parameters of its own. The new account returns as a User built in content.
        post(context, Url.QUICK_REGISTER, new TreeMap<String, Object>(), StatusCode.REGISTER_FAIL, User.class, callBack);
    }

    public static void accountRegister(Context context, String userName, String password, HttpCallBack<String> callBack) {
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.USER_NAME, userName);
        params.put(Constants.PASSWORD, password);
        // REGISTER_FAIL, as in quickRegister, so network and parse failures here report that code
        // rather than FAIL.
        post(context, Url.ACCOUNT_REGISTER, params, StatusCode.REGISTER_FAIL, String.class, callBack);
    }

    public static void accountLogin(Context context, String userName, String password, HttpCallBack<String> callBack) {
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.USER_NAME, userName);
        params.put(Constants.PASSWORD, password);
        // LOGIN_FAIL, which all three login calls share: account, auto and phone. oauth reports
        // FAIL instead.
        post(context, Url.ACCOUNT_LOGIN, params, StatusCode.LOGIN_FAIL, String.class, callBack);
    }

    public static void autoLogin(Context context, User user, HttpCallBack<String> callBack) {
        // Starts from userParams, so the stored user id and token travel with the saved name,
        // password and userType under REG_TYPE.
        Map<String, Object> params = userParams(user);
        params.put(Constants.USER_NAME, user.getUserName());
        params.put(Constants.PASSWORD, user.getPassword());
        params.put(Constants.REG_TYPE, user.getUserType());
        post(context, Url.AUTO_LOGIN, params, StatusCode.LOGIN_FAIL, String.class, callBack);
    }

    public static void phoneLogin(Context context, String phone, String verifyCode, HttpCallBack<String> callBack) {
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.PHONE, phone);
        params.put(Constants.VERIFY_CODE, verifyCode);
        // Needs no account name: the phone and its verify code are the only parameters.
        post(context, Url.LOGIN_PHONE, params, StatusCode.LOGIN_FAIL, String.class, callBack);
    }

    public static void oauth(Context context, LoginInfo loginInfo, HttpCallBack<String> callBack) {
        // Forwards the authorize code, login params and custom object from the LoginInfo as they
        // are.
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.AUTHORIZE_CODE, loginInfo.getAuthorizeCode());
        params.put(Constants.LOGIN_PARAMS, loginInfo.getLoginParams());
        params.put(Constants.CUSTOM, loginInfo.getCustom());
        post(context, Url.OAUTH, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void getUserInfo(Context context, User user, HttpCallBack<User> callBack) {
        // The reply becomes a fresh User. The caller's user supplies only the id and token.
        post(context, Url.GET_USER_INFO, userParams(user), StatusCode.FAIL, User.class, callBack);
    }

    public static void getCertificationInfo(Context context, User user, HttpCallBack<CertificationInfo> callBack) {
        // Uses the same endpoint and parameters as getUserInfo. Only the parsing differs, keeping
        // age, the certification flags and register time.
        post(context, Url.GET_USER_INFO, userParams(user), StatusCode.FAIL, CertificationInfo.class, callBack);
    }

    public static void sendCodeV1(Context context, String phone, String scene, HttpCallBack<String> callBack) {
        // Sends a phone given as an argument, with no user id or token. sendCodeV2 is the variant
        // that adds them.
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.PHONE, phone);
        params.put(Constants.SCENE, scene);
        post(context, Url.SEND_CODE, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void sendCodeV2(Context context, String scene, User user, HttpCallBack<String> callBack) {
        // Takes the phone from the User rather than an argument, on top of the user id and token.
        Map<String, Object> params = userParams(user);
        params.put(Constants.PHONE, user.getPhoneNumber());
        params.put(Constants.SCENE, scene);
        post(context, Url.SEND_CODE_V2, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void verifyCode(Context context, String verifyCode, String scene, User user, HttpCallBack<String> callBack) {
        // Builds its map without userParams: the user id goes under USER_ID and no token is sent.
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.USER_ID, user.getUserId());
        params.put(Constants.PHONE, user.getPhoneNumber());
        params.put(Constants.SCENE, scene);
        params.put(Constants.VERIFY_CODE, verifyCode);
        post(context, Url.VERIFY_CODE, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void forgetPassword(Context context, String verifyCode, User user, HttpCallBack<String> callBack) {
        // Sends no user id or token. The phone and the password to set both come from the User's
        // fields.
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.PHONE, user.getPhoneNumber());
        params.put(Constants.PASSWORD, user.getPassword());
        params.put(Constants.VERIFY_CODE, verifyCode);
        post(context, Url.FORGET_PASSWORD, params, StatusCode.FAIL, String.class, callBack);
    }

    /* 个人中心 */

    public static void changePassword(Context context, String oldPassword, String newPassword, User user, HttpCallBack<String> callBack) {
        // Sends the old password under the literal key "old_password" and the new one under the
        // PASSWORD key that login also uses.
        Map<String, Object> params = userParams(user);
        params.put("old_password", oldPassword);
        params.put(Constants.PASSWORD, newPassword);
        post(context, Url.CHANGE_PASSWORD, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void resetPassword(Context context, String verifyCode, String newPassword, User user, HttpCallBack<String> callBack) {
        // Like forgetPassword but with the id and token added. The new password comes as an
        // argument instead of from the User.
        Map<String, Object> params = userParams(user);
        params.put(Constants.PHONE, user.getPhoneNumber());
        params.put(Constants.PASSWORD, newPassword);
        params.put(Constants.VERIFY_CODE, verifyCode);
        post(context, Url.RESET_PASSWORD, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void bindPhone(Context context, String verifyCode, User user, HttpCallBack<String> callBack) {
        // Sends the phone to bind from user.getPhoneNumber, with its code under BIND_VERIFY_CODE.
        Map<String, Object> params = userParams(user);
        params.put(Constants.PHONE, user.getPhoneNumber());
        params.put(Constants.BIND_VERIFY_CODE, verifyCode);
        post(context, Url.BIND_PHONE, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void changePhone(Context context, String unbindVerifyCode, String bindVerifyCode, User user, HttpCallBack<String> callBack) {
        // Carries both codes in one request: the unbind code and the bind code, with the phone
        // taken from the User.
        Map<String, Object> params = userParams(user);
        params.put(Constants.PHONE, user.getPhoneNumber());
        params.put(Constants.UNBIND_VERIFY_CODE, unbindVerifyCode);
        params.put(Constants.BIND_VERIFY_CODE, bindVerifyCode);
        post(context, Url.CHANGE_PHONE, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void certification(Context context, String realName, String idCardNumber, User user, HttpCallBack<String> callBack) {
        // Sends the name and ID number under the literal keys "real_name" and "id_card". The reply
        // content is kept only as text.
        Map<String, Object> params = userParams(user);
        params.put("real_name", realName);
        params.put("id_card", idCardNumber);
        post(context, Url.CERTIFICATION, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void getFloatMenuItem(Context context, User user, HttpCallBack<JSONArray> callBack) {
        // Hands the menu back as the raw content array. Any other content kind gives FAIL with
        // null data.
        post(context, Url.GET_FLOAT_MENU_ITEMS, userParams(user), StatusCode.FAIL, JSONArray.class, callBack);
    }

    /* 红包活动 */

    public static void getRedPacketActivityInfo(Context context, User user, Role role, HttpCallBack<JSONObject> callBack) {
        // Passes a null activity id, so the ACTIVITY key is still put with a null value, which
        // TreeMap allows.
        post(context, Url.GET_RED_PACKET_ACTIVITY_INFO_V2, redPacketParams(user, role, null), StatusCode.FAIL, JSONObject.class, callBack);
    }

    public static void getAllRedPacketRecord(Context context, User user, Role role, String activityId, HttpCallBack<JSONArray> callBack) {
        post(context, Url.GET_ALL_RED_PACKET_RECORD, redPacketParams(user, role, activityId), StatusCode.FAIL, JSONArray.class, callBack);
    }

    public static void joinRedPacketActivity(Context context, String activityId, User user, Role role, HttpCallBack<String> callBack) {
        post(context, Url.JOIN_RED_PACKET_ACTIVITY, redPacketParams(user, role, activityId), StatusCode.FAIL, String.class, callBack);
    }

    public static void getLevelPrize(Context context, String activityId, User user, Role role, String level, int levelType, HttpCallBack<String> callBack) {
        // Adds the prize level as a string under "level" and its kind as an int under
        // "level_type".
        Map<String, Object> params = redPacketParams(user, role, activityId);
        params.put("level", level);
        params.put("level_type", levelType);
        post(context, Url.GET_LEVEL_PRIZE, params, StatusCode.FAIL, String.class, callBack);
    }

    public static void getCash(Context context, String activityId, User user, Role role, HttpCallBack<String> callBack) {
        post(context, Url.GET_CASH, redPacketParams(user, role, activityId), StatusCode.FAIL, String.class, callBack);
    }

    /* 支付 */

    public static void sdkOrder(Context context, User user, Role role, Order order, HttpCallBack<String> callBack) {
        // Reports PAY_FAIL. The order and role go into the map as whole objects, not as separate
        // fields.
        post(context, Url.SDK_ORDER, orderParams(user, order, role), StatusCode.PAY_FAIL, String.class, callBack);
    }

    public static void thirdSdkOrder(Context context, User user, Order order, Role role, Object custom, HttpCallBack<JSONObject> callBack) {
        // Adds the caller's custom object to the order parameters. Failures report FAIL rather
        // than PAY_FAIL.
        Map<String, Object> params = orderParams(user, order, role);
        params.put(Constants.CUSTOM, custom);
        post(context, Url.ORDER, params, StatusCode.FAIL, JSONObject.class, callBack);
    }

    public static void getPayTypeList(Context context, HttpCallBack<JSONArray> callBack) {
        // Sends no user parameters. The list returns as the raw content array.
        post(context, Url.PAY_TYPE_LIST, new TreeMap<String, Object>(), StatusCode.PAY_FAIL, JSONArray.class, callBack);
    }

    public static void paymentOrder(Context context, String velvonexOrderId, String payType, User user, Role role, Order order, HttpCallBack<JSONObject> callBack) {
        // Adds the SDK order number and the chosen pay type to the usual order parameters.
        Map<String, Object> params = orderParams(user, order, role);
        params.put(Constants.VELVONEX_ORDER_NO, velvonexOrderId);
        params.put(Constants.PAY_TYPE, payType);
        post(context, Url.PAYMENT_ORDER, params, StatusCode.PAY_FAIL, JSONObject.class, callBack);
    }

    public static void getPaidOrder(Context context, User user, List<String> orderIds, HttpCallBack<List<String>> callBack) {
        Map<String, Object> params = userParams(user);
        // Puts the id list in as one value. The reply array is read back into a List of strings by
        // the List branch of content.
        params.put(Constants.ORDER_LIST, orderIds);
        post(context, Url.GET_PAID_ORDER, params, StatusCode.FAIL, List.class, callBack);
    }

    /* 防沉迷 */

    public static void hasPayLimit(Context context, User user, Order order, Role role, HttpCallBack<JSONObject> callBack) {
        Map<String, Object> params = orderParams(user, order, role);
        // Adds the user's age, which is 0 when the User came from a reply without it.
        params.put(Constants.AGE, user.getAge());
        post(context, Url.GET_LIMIT_PAY_STATUS, params, StatusCode.FAIL, JSONObject.class, callBack);
    }

    public static void getGameTimeHeartbeatRate(Context context, String userId, int age, HttpCallBack<JSONObject> callBack) {
        // Takes the id and age directly rather than a User, so no token is sent.
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.USER_ID, userId);
        params.put(Constants.AGE, age);
        post(context, Url.GET_HEARTBEAT_RATE, params, StatusCode.FAIL, JSONObject.class, callBack);
    }

    public static void getAntiIndulgenceInfo(Context context, String userId, int span, HttpCallBack<JSONObject> callBack) {
        // Sends span unchanged under SPAN next to the user id.
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.USER_ID, userId);
        params.put(Constants.SPAN, span);
        post(context, Url.GET_ANTI_INDULGENCE_INFO, params, StatusCode.FAIL, JSONObject.class, callBack);
    }

    /**
     * Gives user-scoped calls their base map: the id and token. It returns a new TreeMap each
     * call, so callers can add keys without affecting each other. A TreeMap keeps keys in sorted
     * order, not insertion order.
     */
    private static Map<String, Object> userParams(User user) {
        Map<String, Object> params = new TreeMap<>();
        params.put(Constants.VELVONEX_USER, user.getUserId());
        params.put(Constants.VELVONEX_TOKEN, user.getAccessToken());
        return params;
    }

    /**
     * Layers the game order and role over userParams. sdkOrder, thirdSdkOrder, paymentOrder and
     * hasPayLimit all build on it.
     */
    private static Map<String, Object> orderParams(User user, Order order, Role role) {
        Map<String, Object> params = userParams(user);
        params.put(Constants.CP_ORDER, order);
        params.put(Constants.ROLE, role);
        return params;
    }

    /**
     * Adds the role and activity id to userParams. All five red-packet calls start from this map.
     */
    private static Map<String, Object> redPacketParams(User user, Role role, String activityId) {
        Map<String, Object> params = userParams(user);
        params.put(Constants.ROLE, role);
        params.put(Constants.ACTIVITY, activityId);
        return params;
    }

    /**
     * 发送请求。没有 ret 的回复（比如空的 200）、无法按 type 解析的 content 和网络失败都按 failCode 回调。
     */
    private static <T> void post(Context context, String url, Map<String, Object> params, final int failCode,
                                 final Class<?> type, final HttpCallBack<T> callBack) {
        // A null callBack selects a null CallBack, so calls such as deviceActive build no
        // listener.
        new HttpRequest.HttpRequestBuilder().addContext(context).addUrl(url).addParams(params)
                .execute(callBack == null ? null : new CallBack() {
                    @Override
                    public void onSuccess(ResponseSuccess result) {
                        JSONObject reply = result.getResponseContent();
                        // A missing or non-numeric ret falls back to failCode. For example,
                        // {"msg":"busy"} with failCode LOGIN_FAIL gives status LOGIN_FAIL and
                        // message "busy".
                        int statusCode = reply.optInt("ret", failCode);
                        // optString returns "" when msg is absent, so message is not null on this
                        // path.
                        String message = reply.optString("msg");
                        // Stays null when content throws, because the assignment never runs.
                        T data = null;
                        try {
                            data = content(reply.opt(Constants.CONTENT), type);
                        } catch (Exception e) {
                            Log.e("HttpHelper parse error: " + e);
                            // A parse failure replaces even a success ret with failCode but keeps
                            // the server's msg. For example, content [1,2] for JSONObject throws
                            // ClassCastException and lands here.
                            statusCode = failCode;
                        }
                        callBack.onFinished(new ResponseResult<>(statusCode, message, data));
                    }

                    @Override
                    public void onFail(ResponseFailure result) {
                        // The message is HttpRequest's failure reason rather than a server msg,
                        // and data is null.
                        callBack.onFinished(new ResponseResult<T>(failCode, result.getMessage(), null));
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private static <T> T content(Object content, Class<?> type) throws Exception {
        // Absent content or JSON null gives null data for every type, even when ret reports
        // success.
        if (content == null || content == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // For example, content 42 becomes "42", and an object becomes its JSON text.
            return (T) String.valueOf(content);
        }
        if (type == JSONObject.class || type == JSONArray.class) {
            // type.cast throws ClassCastException when the kind does not match, such as an object
            // where an array was expected.
            return (T) type.cast(content);
        }
        if (type == List.class) {
            // Only getPaidOrder asks for List. Content that is not an array fails this cast.
            JSONArray array = (JSONArray) content;
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return (T) list;
        }
        // Every remaining type needs an object, so array or scalar content fails here.
        JSONObject json = (JSONObject) content;
        // Builds the User with opt reads: missing strings become "", numbers 0 and flags false. A
        // reply without a phone therefore leaves bindPhone as "".
        if (type == User.class) {
            User user = new User();
            user.setUserId(json.optString(Constants.USER_ID));
            user.setUserName(json.optString(Constants.USER_NAME));
            user.setPassword(json.optString(Constants.PASSWORD));
            user.setAuthorizeCode(json.optString(Constants.AUTHORIZE_CODE));
            user.setBindPhone(json.optString(Constants.MOBILE_PHONE));
            user.setAge(json.optInt(Constants.AGE));
            user.setRegisterTime(json.optInt(Constants.REG_TIME));
            user.setCertification(json.optBoolean(Constants.IS_CERTIFICATION));
            user.setUserType(json.optInt(Constants.REG_TYPE));
            return (T) user;
        }
        // Reads registerTime as a string here, where User reads it as an int.
        if (type == CertificationInfo.class) {
            CertificationInfo info = new CertificationInfo();
            info.setAge(json.optInt(Constants.AGE));
            info.setCertification(json.optBoolean(Constants.IS_CERTIFICATION));
            info.setForceCertification(json.optBoolean(Constants.FORCE_CERTIFICATION));
            info.setRegisterTime(json.optString(Constants.REG_TIME));
            return (T) info;
        }
        if (type == PackageParams.class) {
            PackageParams params = new PackageParams();
            params.setPrivacyPolicySwitch(json.optBoolean(Constants.PRIVACY_POLICY_SWITCH));
            params.setCertificationRegister(json.optBoolean(Constants.CERTIFICATION_REGISTER));
            params.setForceCertification(json.optBoolean(Constants.FORCE_CERTIFICATION));
            params.setOrderPollingTime(json.optInt(Constants.ORDER_SPAN));
            return (T) params;
        }
        if (type == UpdateApkInfo.class) {
            UpdateApkInfo info = new UpdateApkInfo();
            info.setForceUpdate(json.optBoolean(Constants.IS_FORCE_UPDATE));
            info.setPackageUrl(json.optString(Constants.UPDATE_PACKAGE_URL));
            info.setPackageSize(json.optString(Constants.UPDATE_PACKAGE_SIZE));
            return (T) info;
        }
        // Other types, such as Announcement, go through Gson, which ignores unknown keys and
        // leaves missing fields at their defaults.
        return (T) new Gson().fromJson(json.toString(), type);
    }
}

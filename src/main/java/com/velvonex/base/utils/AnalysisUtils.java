/*
 * Translates a login, registration or phone-login event name into a statistics action id and
 * records it through VelvonexStatisticsUtil. Each of the eleven known events has a first and a
 * second variant of its id, chosen by the boolean stored under IS_FIRST_LOGIN in
 * SharedPreferencesHelper. Any other event name is recorded unchanged. getInstance lazily creates
 * one shared instance, which holds no state of its own, so every call reads the flag afresh.
 */
package com.velvonex.base.utils;

import android.content.Context;

import com.velvonex.base.statistics.VelvonexStatisticsUtil;

public class AnalysisUtils {
    /**
     * Set on the first getInstance call and never cleared afterwards.
     */
    private static AnalysisUtils mAnalysisUtils;

    private AnalysisUtils() {
    }

    public static AnalysisUtils getInstance() {
        if (mAnalysisUtils == null) {
            mAnalysisUtils = new AnalysisUtils();
        }
        return mAnalysisUtils;
    }


    /**
     * 获取是否为第一次进入
     */
    private boolean isFirstLogin(Context context) {
        // Defaults to false, so until the flag has been written as true every known event maps to
        // its second variant.
        return SharedPreferencesHelper.getBoolean(context, "IS_FIRST_LOGIN", false);
    }



    /**
     * The event must not be null, because a switch on a null String throws NullPointerException
     * before any case is tried.
     */
    public void saveAnalysisEvent(Context context, String event) {
        String actionId;
        switch (event) {
            case "ACCOUNT_LOGIN_INTERFACE_OPEN":
                // Example: for ACCOUNT_LOGIN_INTERFACE_OPEN, a stored flag of true records
                // jhsdk_first_account_login_open, while false or a missing flag records
                // jhsdk_second_account_login_open.
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_account_login_open";
                } else {
                    actionId = "jhsdk_second_account_login_open";
                }
                break;
            case "ACCOUNT_LOGIN_IN":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_account_login_in";
                } else {
                    actionId = "jhsdk_second_account_login_in";
                }
                break;
            case "ACCOUNT_LOGIN_SUCCESS":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_account_login_success";
                } else {
                    actionId = "jhsdk_second_account_login_success";
                }
                break;
            case "ACCOUNT_REGISTER_INTERFACE_OPEN":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_account_register_open";
                } else {
                    actionId = "jhsdk_second_account_register_open";
                }
                break;
            case "ACCOUNT_REGISTER_REPEAT":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_account_register_repeat";
                } else {
                    actionId = "jhsdk_second_account_register_repeat";
                }
                break;
            case "ACCOUNT_REGISTER_IN":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_account_register_in";
                } else {
                    actionId = "jhsdk_second_account_register_in";
                }
                break;
            case "ACCOUNT_REGISTER_SUCCESS":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_account_register_success";
                } else {
                    actionId = "jhsdk_second_account_register_success";
                }
                break;
            case "PHONE_LOGIN_INTERFACE_OPEN":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_phone_open";
                } else {
                    actionId = "jhsdk_second_phone_open";
                }
                break;
            case "GET_SMS_CODE":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_phone_code";
                } else {
                    actionId = "jhsdk_second_phone_code";
                }
                break;
            case "PHONE_LOGIN_IN":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_phone_in";
                } else {
                    actionId = "jhsdk_second_phone_in";
                }
                break;
            case "PHONE_LOGIN_SUCCESS":
                if (isFirstLogin(context)) {
                    actionId = "jhsdk_first_phone_success";
                } else {
                    actionId = "jhsdk_second_phone_success";
                }
                break;
            default:
                // Unknown names, including ones already in jhsdk_ form, pass straight through as
                // the action id.
                actionId = event;
                break;
        }
        // Every branch reaches this call, so each call of saveAnalysisEvent records exactly one
        // event.
        VelvonexStatisticsUtil.getInstance().saveEvent(context, actionId);
    }
}

package com.velvonex.plugin.login.utils;

import java.util.regex.Pattern;

/**
 * Checks the phone numbers, SMS codes and passwords typed into the login and float-menu forms.
 */
public class VerifyUtil {
    /**
     * matches() needs the whole string: 11 digits starting with 1, e.g. "10000000000". A null
     * argument throws NullPointerException.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("1\\d{10}");
    private static final Pattern MSG_CODE = Pattern.compile("\\d{4,6}");
    /**
     * "abc123" passes; "abc12" (too short) and "abc_123" (underscore) fail.
     */
    private static final Pattern PASSWORD = Pattern.compile("[A-Za-z0-9]{6,20}");

    public static boolean isPhoneNumberLegal(String phoneNumber) {
        return PHONE_NUMBER.matcher(phoneNumber).matches();
    }

    public static boolean isMsgCodeLegal(String msgCode) {
        return MSG_CODE.matcher(msgCode).matches();
    }

    public static boolean isPasswordLegal(String password) {
        return PASSWORD.matcher(password).matches();
    }
}

/*
 * Holds one account. HttpHelper.content fills it from a server reply. Callers fill the phone and
 * password fields before requests that read them. HttpHelper.userParams reads the id and token
 * from it for every user-scoped request.
 */
package com.velvonex.base.bean;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

/**
 * The SDK's account as the server and the local user table know it.
 */
public class User {
    /**
     * Sent with accessToken by HttpHelper.userParams. A null User there throws before any request
     * is built.
     */
    private String userId;
    private String userName;
    /**
     * autoLogin sends this stored password again. forgetPassword sends it as the password to set,
     * so the caller writes the new value here first.
     */
    private String password;
    /**
     * This is the phone HttpHelper sends in sendCodeV2, verifyCode, forgetPassword, resetPassword,
     * bindPhone and changePhone. Replies never fill it: the phone read from a reply goes into
     * bindPhone instead.
     */
    private String phoneNumber;
    /**
     * Masked phone ("138****5678"); empty when none is bound, as callers compare it with "".
     */
    private String bindPhone = "";
    private String accessToken;
    /**
     * Filled from the reply's authorize-code key when HttpHelper.content builds a User.
     */
    private String authorizeCode;
    /**
     * 1 account, 2 phone.
     */
    private int userType;
    /**
     * Read with optInt, so it is 0 when the reply lacks it. hasPayLimit sends this value as it
     * stands.
     */
    private int age;
    /**
     * False when the reply lacks the flag, because optBoolean defaults to false.
     */
    private boolean certification;
    /**
     * An int here, read with optInt. The same reply key is read as a string into
     * CertificationInfo.
     */
    private int registerTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(String bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }

    public int getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(int registerTime) {
        this.registerTime = registerTime;
    }

    @NonNull
    @Override
    public String toString() {
        // No field carries a SerializedName, so every non-null field appears under its Java name.
        return new Gson().toJson(this);
    }
}

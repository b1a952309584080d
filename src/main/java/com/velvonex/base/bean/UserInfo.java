package com.velvonex.base.bean;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

/**
 * The logged-in user as the game hands it back; an empty user id means the login check failed.
 */
public class UserInfo {
    /**
     * Starts as "" so an unset id already reads as a failed check, and it is not null unless set
     * to null.
     */
    private String userId = "";
    private String accessToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

/*
 * Holds the user block of a statistics upload. Gson writes user_id and open_id under their
 * annotated keys, and writes gender, birth and age under their field names.
 */
package com.velvonex.base.statistics;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The "user" block of the statistics upload.
 */
public class UserBean {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("open_id")
    private String openId;
    private String gender;
    private String birth;
    /**
     * Kept as a string, unlike User.age, so the caller converts it before setting.
     */
    private String age;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setAge(String age) {
        this.age = age;
    }

    @NonNull
    @Override
    public String toString() {
        // Default Gson leaves out fields still null, so any setter not called drops that key from
        // the JSON.
        return new Gson().toJson(this);
    }
}

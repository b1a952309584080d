/*
 * Holds a user's certification state (age, certification done, certification forced, registration
 * time as text), and toString renders it as JSON.
 */
package com.velvonex.base.bean;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

public class CertificationInfo {
    private int age;
    private boolean isCertification;
    private boolean isForceCertification;
    private String registerTime;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isCertification() {
        return isCertification;
    }

    public void setCertification(boolean certification) {
        isCertification = certification;
    }

    public boolean isForceCertification() {
        return isForceCertification;
    }

    public void setForceCertification(boolean forceCertification) {
        isForceCertification = forceCertification;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    /**
     * Gson names keys after the Java fields, so the keys are age, isCertification,
     * isForceCertification and registerTime; a null registerTime is left out.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

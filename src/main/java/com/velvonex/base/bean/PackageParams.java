/*
 * Holds four package-level settings: three boolean switches for privacy policy, certification at
 * registration and forced certification, and an int order polling time. Each defaults to false or
 * 0 until set, and toString renders them as JSON through Gson.
 */
package com.velvonex.base.bean;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

public class PackageParams {
    private boolean privacyPolicySwitch;
    private boolean certificationRegister;
    private boolean forceCertification;
    private int orderPollingTime;

    public boolean isPrivacyPolicySwitch() {
        return privacyPolicySwitch;
    }

    public void setPrivacyPolicySwitch(boolean privacyPolicySwitch) {
        this.privacyPolicySwitch = privacyPolicySwitch;
    }

    public boolean isCertificationRegister() {
        return certificationRegister;
    }

    public void setCertificationRegister(boolean certificationRegister) {
        this.certificationRegister = certificationRegister;
    }

    public boolean isForceCertification() {
        return forceCertification;
    }

    public void setForceCertification(boolean forceCertification) {
        this.forceCertification = forceCertification;
    }

    /**
     * No unit or range is checked; 0 comes back when it was never set.
     */
    public int getOrderPollingTime() {
        return orderPollingTime;
    }

    public void setOrderPollingTime(int orderPollingTime) {
        this.orderPollingTime = orderPollingTime;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

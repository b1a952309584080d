/*
 * Describes an available package update: a download URL, a size kept as text rather than a number,
 * and whether the update is forced. Both strings stay null until set, and there is no JSON
 * toString here.
 */
package com.velvonex.base.bean;

public class UpdateApkInfo {
    private String packageUrl;
    private String packageSize;
    private boolean isForceUpdate;

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        isForceUpdate = forceUpdate;
    }
}

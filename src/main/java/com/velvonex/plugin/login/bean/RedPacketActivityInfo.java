/*
 * A plain holder for the activity's fields, each set on its own. Strings start as null and numbers
 * as 0, and there are no checks or derived values.
 */
package com.velvonex.plugin.login.bean;

/**
 * The red-packet activity shown on the benefit centre's red-packet page.
 */
public class RedPacketActivityInfo {
    private String activityId;
    private String activityName;
    private String activityDescription;
    /**
     * Remaining days as a whole number; an unset object also reads 0.
     */
    private int activityRemainingDays;
    /**
     * totalPrize is text while withdrawAmount below is an int, so comparing the two needs parsing
     * first.
     */
    private String totalPrize;
    private int withdrawAmount;
    /**
     * A bare int; none of its values are defined in this class.
     */
    private int status;
    /**
     * withDrawDesc and withDrawToast are kept exactly as given, with no default text, so they stay
     * null until set.
     */
    private String withDrawDesc;
    private String withDrawToast;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityDescription() {
        return activityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this.activityDescription = activityDescription;
    }

    public int getActivityRemainingDays() {
        return activityRemainingDays;
    }

    public void setActivityRemainingDays(int activityRemainingDays) {
        this.activityRemainingDays = activityRemainingDays;
    }

    public String getTotalPrize() {
        return totalPrize;
    }

    public void setTotalPrize(String totalPrize) {
        this.totalPrize = totalPrize;
    }

    public int getWithdrawAmount() {
        return withdrawAmount;
    }

    public void setWithdrawAmount(int withdrawAmount) {
        this.withdrawAmount = withdrawAmount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWithDrawDesc() {
        return withDrawDesc;
    }

    public void setWithDrawDesc(String withDrawDesc) {
        this.withDrawDesc = withDrawDesc;
    }

    public String getWithDrawToast() {
        return withDrawToast;
    }

    public void setWithDrawToast(String withDrawToast) {
        this.withDrawToast = withDrawToast;
    }
}

/*
 * Carries a login result: an authorization code plus login parameters and custom data typed as
 * Object, so readers must cast them to the type the producer stored.
 */
package com.velvonex.base.bean;

public class LoginInfo {
    private String authorizeCode;
    private Object loginParams;
    private Object custom;

    public Object getCustom() {
        return custom;
    }

    public void setCustom(Object custom) {
        this.custom = custom;
    }

    public Object getLoginParams() {
        return loginParams;
    }

    public void setLoginParams(Object loginParam) {
        this.loginParams = loginParam;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCodes) {
        this.authorizeCode = authorizeCodes;
    }
}

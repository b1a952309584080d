/*
 * Callback for login result, with account info or error, and registration.
 */
package com.velvonex.plugin.login.callback;

public interface LoginListener {
    void onLoginSuccess(String accountInfo);

    void onLoginFail(int code, String msg);

    void onRegisterSuccess();

    void onRegisterFail();
}

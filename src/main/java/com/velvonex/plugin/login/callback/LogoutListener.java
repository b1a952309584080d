/*
 * Callback that reports whether a logout succeeded or failed, without data.
 */
package com.velvonex.plugin.login.callback;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFail();
}

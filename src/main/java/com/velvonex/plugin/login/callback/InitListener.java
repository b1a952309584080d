/*
 * Callback for initialization success, or failure with status and message.
 */
package com.velvonex.plugin.login.callback;

public interface InitListener {
    void initSuccess();

    void initFail(int status, String msg);
}

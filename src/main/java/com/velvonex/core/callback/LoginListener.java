/*
 * A login result callback: success passes a string, failure a code and message.
 */
package com.velvonex.core.callback;

public interface LoginListener {

    void onLoginSuccess(String data);

    void onLoginFail(int code, String msg);
}

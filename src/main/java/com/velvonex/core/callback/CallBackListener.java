/*
 * A generic result callback: onSuccess carries typed data, onFailure a code and message.
 */
package com.velvonex.core.callback;

public interface CallBackListener<T> {

    void onSuccess(T data);

    void onFailure(int code, String msg);
}

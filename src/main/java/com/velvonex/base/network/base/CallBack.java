/*
 * Receives the outcome of a request: onSuccess for HTTP 200, onFail otherwise.
 */
package com.velvonex.base.network.base;

public interface CallBack {
    void onSuccess(ResponseSuccess result);
    void onFail(ResponseFailure result);
}

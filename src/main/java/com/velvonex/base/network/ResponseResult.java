package com.velvonex.base.network;

/**
 * What an HttpHelper call hands its HttpCallBack: the server's status code, message and typed data.
 */
public class ResponseResult<T> {
    private final int statusCode;
    private final String message;
    private final T data;

    /**
     * Built once by HttpHelper.post. statusCode is the server's ret or the call's fail code, and
     * data may be null.
     */
    public ResponseResult(int statusCode, String message, T data) {
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}

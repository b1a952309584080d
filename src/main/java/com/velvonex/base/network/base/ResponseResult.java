package com.velvonex.base.network.base;

/**
 * The request a reply belongs to and its HTTP status (-1 when none was read).
 */
public class ResponseResult {
    /**
     * The success, failure and raw-reply classes inherit both fields, so each one carries its
     * request.
     */
    private RequestContent requestContent;
    private int statusCode;

    public RequestContent getRequestContent() {
        return requestContent;
    }

    public void setRequestContent(RequestContent requestContent) {
        this.requestContent = requestContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}

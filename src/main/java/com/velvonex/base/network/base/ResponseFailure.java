package com.velvonex.base.network.base;

/**
 * A request that ended without a 200 reply, with the reason.
 */
public class ResponseFailure extends ResponseResult {
    /**
     * HttpHelper passes this on as the message of its failure result.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

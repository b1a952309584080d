package com.velvonex.base.network.base;

import org.json.JSONObject;

/**
 * What the background task hands to the main thread before it is sorted into success or failure.
 */
class ResponseComplete extends ResponseResult {
    /**
     * Carries both the content and a message, so the main thread can build either a success or a
     * failure from this one object.
     */
    private JSONObject responseContent;
    private String message;

    JSONObject getResponseContent() {
        return responseContent;
    }

    void setResponseContent(JSONObject responseContent) {
        this.responseContent = responseContent;
    }

    String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Success result that adds the parsed JSON body to ResponseResult. toString returns that JSON as
 * text.
 */
package com.velvonex.base.network.base;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class ResponseSuccess extends ResponseResult {
    private JSONObject responseContent;

    public JSONObject getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(JSONObject responseContent) {
        this.responseContent = responseContent;
    }

    @NonNull
    @Override
    public String toString() {
        // Needs setResponseContent to have been called first, as RequestTask does before
        // onSuccess.
        return responseContent.toString();
    }
}

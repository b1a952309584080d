/*
 * Public entry point for sending a request. Callers set a Context, a URL, a parameter map and the
 * signing flag on HttpRequestBuilder. execute then builds a RequestContent and hands it to the
 * shared Requester together with the CallBack. The call returns at once, and the result arrives
 * later through the callback.
 */
package com.velvonex.base.network.base;

import android.content.Context;

import com.velvonex.base.exception.VelvonexRuntimeException;

import java.util.Map;

public class HttpRequest {

    public static class HttpRequestBuilder {
        private Map<String, Object> mParams;
        private String mUrl;
        private Context mContext;
        /**
         * Signing defaults to on, so the common blocks and sign are added unless a caller turns it
         * off.
         */
        private boolean mIsRequireSign = true;

        public HttpRequestBuilder addContext(Context context) {
            mContext = context;
            return this;
        }

        public HttpRequestBuilder addUrl(String url) {
            mUrl = url;
            return this;
        }

        public HttpRequestBuilder isRequireSign(boolean requireSign) {
            mIsRequireSign = requireSign;
            return this;
        }

        public HttpRequestBuilder addParams(Map<String, Object> params) {
            // The map is stored as given, not copied. When signing is on, RequestContent later
            // adds its keys into this same map.
            mParams = params;
            return this;
        }

        /**
         * Throws VelvonexRuntimeException on the caller's thread if the context, URL or params is
         * missing, before anything is queued.
         */
        public void execute(CallBack callBack) {
            if (mContext == null) {
                throw new VelvonexRuntimeException("context is null");
            }
            if (mUrl == null) {
                throw new VelvonexRuntimeException("url is null");
            }
            if (mParams == null) {
                throw new VelvonexRuntimeException("params is null");
            }
            RequestContent requestContent = new RequestContent.RequestContentBuilder()
                    .addContext(mContext)
                    .requestUrl(mUrl)
                    .addParams(mParams)
                    .setRequireSign(mIsRequireSign)
                    .build();
            Requester.getInstance().sendRequest(requestContent, callBack);
        }
    }

}

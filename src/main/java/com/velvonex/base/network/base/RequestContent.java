/*
 * Carries the URL and parameter map of one request. When signing is required, getParams adds
 * common game, channel, package, device, time and ad blocks to the caller's map. It then adds a
 * sign from MD5Util computed over that map and returns the same map. Otherwise the map is returned
 * untouched. RequestTask serialises the result with Gson on each attempt.
 */
package com.velvonex.base.network.base;

import android.content.Context;

import com.velvonex.base.network.Bean;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.GetCloneIdUtil;
import com.velvonex.base.utils.MD5Util;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.StrUtil;
import com.velvonex.base.utils.TimeUtil;

import java.util.Map;

public class RequestContent {
    private String mRequestUrl;
    private Map<String, Object> mParams;
    private Context mContext;
    private boolean mIsRequireSign;

    private RequestContent(RequestContentBuilder builder) {
        mContext = builder.mContext;
        mRequestUrl = builder.mRequestUrl;
        mParams = builder.mParams;
        mIsRequireSign = builder.mIsRequireSign;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }

    /**
     * Rebuilds the common blocks and the sign on every call instead of caching them.
     */
    public Map<String, Object> getParams() {
        return requestParams();
    }

    private Map<String, Object> requestParams() {
        if (mIsRequireSign) {
            Bean.Game game = new Bean.Game();
            game.setGameId(MetaInfo.getGameId(mContext));
            game.setGameVersion(DeviceInfo.getGameVersion(mContext));
            Bean.Channel channel = new Bean.Channel();
            channel.setChannelId(MetaInfo.getChannelId(mContext));
            channel.setChannelVersion(ChannelConfigUtil.getInstance().getChannelVersion(mContext));
            Bean.Package packageBean = new Bean.Package();
            packageBean.setPackageId(MetaInfo.getPackageId(mContext));
            packageBean.setPackageName(DeviceInfo.getApkPackageName(mContext));
            Bean.Time time = new Bean.Time();
            time.setRequestTime(String.valueOf(TimeUtil.unixTime()));
            Bean.AD ad = new Bean.AD();
            String cloneId = GetCloneIdUtil.getCloneId(mContext);
            // Falls back to the clone ID from MetaInfo when StrUtil.isEmpty reports the first
            // lookup as empty.
            if (StrUtil.isEmpty(cloneId)) {
                cloneId = MetaInfo.getCloneId(mContext);
            }
            ad.setAdId(cloneId);
            // Writes into the caller's map, so it must be mutable, or put throws
            // UnsupportedOperationException. Keys the caller already set under these names are
            // replaced.
            mParams.put("game", game);
            mParams.put("channel", channel);
            mParams.put("package", packageBean);
            mParams.put("device", DeviceInfo.getDeviceBean(mContext));
            mParams.put("time", time);
            mParams.put("ad", ad);
            // sign is put last, so its computation sees every other block already in the map.
            mParams.put("sign", MD5Util.getSignValue(mParams, mContext));
        }
        return mParams;
    }

    public static class RequestContentBuilder {
        private String mRequestUrl;
        private Map<String, Object> mParams;
        private Context mContext;
        /**
         * Signing is on by default, matching HttpRequestBuilder.
         */
        private boolean mIsRequireSign = true;

        RequestContentBuilder addContext(Context context) {
            this.mContext = context;
            return this;
        }

        public RequestContentBuilder addParams(Map<String, Object> params) {
            this.mParams = params;
            return this;
        }

        RequestContentBuilder setRequireSign(boolean requireSign) {
            this.mIsRequireSign = requireSign;
            return this;
        }

        /**
         * 请求地址
         */
        RequestContentBuilder requestUrl(String requestUrl) {
            this.mRequestUrl = requestUrl;
            return this;
        }

        /**
         * Does no checks of its own. HttpRequestBuilder.execute validates the context, URL and
         * params before calling it.
         */
        public RequestContent build() {
            return new RequestContent(this);
        }
    }
}

/*
 * Reads the channel choice from the app's assets once and builds the matching Channel. Calls go in
 * this order: init parses channel_config.json into a ChannelBean, loadChannel creates the Channel
 * from it, and getChannel returns that Channel. getInstance returns null until init has run, and
 * getChannel returns null until loadChannel has run.
 */
package com.velvonex.core.parse.channel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.base.utils.Log;
import com.velvonex.core.utils.FileUtils;

public class ChannelManager {

    private static final String CHANNEL_CONFIG = "channel_config.json";
    private Channel mChannel;
    private static ChannelManager mChannelManager;
    private ChannelBean mChannelBean;

    private ChannelManager(Context context) {
        parse(context);
    }

    /**
     * Only the first call parses. Later calls ignore their context and return the same manager.
     */
    public static ChannelManager init(Context context) {
        if (mChannelManager == null) {
            mChannelManager = new ChannelManager(context);
        }
        return mChannelManager;
    }

    public static ChannelManager getInstance() {
        return mChannelManager;
    }

    private void parse(Context context) {
        StringBuilder channelContent = FileUtils.readAssetsFile(context, CHANNEL_CONFIG);
        String strChannelContent = String.valueOf(channelContent);
        // A blank file or a Gson failure is only logged and leaves mChannelBean null.
        if (!TextUtils.isEmpty(strChannelContent)) {
            try {
                mChannelBean = new Gson().fromJson(strChannelContent, ChannelBean.class);
            } catch (Exception e) {
                Log.e(CHANNEL_CONFIG + " parse exception.");
            }
        } else {
            Log.e(CHANNEL_CONFIG + " parse is blank.");
        }
    }

    /**
     * Needs a bean from parse. Each call builds a new Channel and replaces the one held before.
     */
    public void loadChannel() {
        mChannel = mChannelBean.invokeGetInstance();
    }

    public Channel getChannel() {
        return mChannel;
    }
}

package com.velvonex.api;

import android.app.Application;

import com.velvonex.core.parse.init.InitManager;

/**
 * Loads the channel, then the project (which takes the loaded channel), then the plugins, before
 * any screen calls ChannelApi.
 */
public class VelvoNexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Keep this order: initApplication takes the channel loaded on the line above, and the
        // plugins load last.
        InitManager.getInstance().channelInitApplication(this);
        InitManager.getInstance().initApplication(this);
        InitManager.getInstance().pluginInitApplication(this);
    }
}

/*
 * Lazily created single holder that loads the project, channel and plugins from a given Context
 * and keeps an init flag, which the project's channel-init callbacks set to true on success and
 * false on failure.
 */
package com.velvonex.core.parse.init;

import android.content.Context;

import com.velvonex.base.plugin.PluginManager;
import com.velvonex.core.parse.channel.ChannelManager;
import com.velvonex.core.parse.project.ProjectManager;

public class InitManager
{
    private static InitManager mInitManager;
    private boolean initState = false;

    private InitManager()
    {
    }

    public static InitManager getInstance()
    {
        // Created on the first call; later calls return the same instance.
        if(mInitManager == null)
            mInitManager = new InitManager();
        return mInitManager;
    }
    public void initApplication(Context context)
    {
        ProjectManager.init(context).loadProject();
    }

    public void channelInitApplication(Context context)
    {
        ChannelManager.init(context).loadChannel();
    }

    public void pluginInitApplication(Context context)
    {
        // Plugins are loaded first, so the application-create callback is sent only after loading.
        PluginManager.init(context).loadAllPlugins();
        PluginManager.init(context).onApplicationOnCreate(context);
    }

    public boolean getInitState()
    {
        return initState;
    }

    public void setInitState(boolean initState)
    {
        this.initState = initState;
    }
}

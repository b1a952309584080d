/*
 * Reads plugin_config.json from assets, parses it with Gson into PluginBeanList, and keys each
 * bean by plugin name. loadAllPlugins creates each plugin through invokeGetInstance and stores it,
 * and every event method then forwards its arguments to all stored plugins. init(context) must run
 * first, because getInstance returns null until then. loadAllPlugins must run before the event
 * methods, because until it does they walk an empty map and reach no plugin. Both maps are static
 * and are filled only through the single instance.
 */
package com.velvonex.base.plugin;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.utils.Log;
import com.velvonex.core.utils.FileUtils;

import java.util.HashMap;
import java.util.Set;

/**
 * Description: 通过读取配置文件 {@link #PLUGIN_CONFIG} 将配置信息解析成 {@link PluginBeanList} ，
 * 根据上述配置文件初始化插件{@link Plugin}对象并存储在List {@link #mPluginLists}中的插件管理器
 * 持有各个渠道的{@link Plugin}
 */
public class PluginManager {
    /**
     * Asset file name passed to FileUtils.readAssetsFile; it is also used as the prefix of every
     * parse log message.
     */
    private static final String PLUGIN_CONFIG = "plugin_config.json";
    /**
     * Set only by init; getInstance returns whatever is here, so it is null before the first init
     * call.
     */
    private static PluginManager pluginManager;

    /**
     * Filled only by parse and keyed by pluginName; if two config entries share a name,
     * HashMap.put keeps the later one.
     */
    private static HashMap<String, PluginBeanList.PluginBean> mPluginBeans = new HashMap<>();
    /**
     * Holds only plugins whose invokeGetInstance returned non-null, under the same name key as in
     * mPluginBeans.
     */
    private static HashMap<String, Plugin> mPluginLists = new HashMap<>();

    /**
     * Lets loadAllPlugins create plugins once per manager; it is set only after the whole loop
     * finishes.
     */
    private boolean hasLoaded = false;

    /**
     * Parsing runs in the constructor, so with the singleton the config is read once.
     */
    private PluginManager(Context context) {
        parse(context);
    }

    /**
     * Not synchronized; the first call builds the manager, and later calls ignore their context
     * and return the existing instance.
     */
    public static PluginManager init(Context context) {
        if (pluginManager == null) {
            pluginManager = new PluginManager(context);
        }
        return pluginManager;
    }

    public static PluginManager getInstance() {
        return pluginManager;
    }

    /**
     * 解析 {@link #PLUGIN_CONFIG}
     *
     * @param context
     */
    private void parse(Context context) {
        StringBuilder pluginContent = FileUtils.readAssetsFile(context, PLUGIN_CONFIG);
        String strPluginContent = String.valueOf(pluginContent);
        Gson gson = new Gson();

        // Empty content skips parsing, so mPluginBeans stays empty and loadAllPlugins later
        // creates nothing.
        if (!TextUtils.isEmpty(strPluginContent)) {
            // Any exception from Gson or the loop is caught and only logged, so the constructor
            // does not throw from here; entries put before the failure stay in the map.
            try {
                PluginBeanList pluginBeanList = gson.fromJson(strPluginContent, PluginBeanList.class);
                // A missing or empty plugin array is logged as an error and adds no beans.
                if (pluginBeanList.getPlugin() != null && pluginBeanList.getPlugin().size() != 0) {
                    for (PluginBeanList.PluginBean pluginBean : pluginBeanList.getPlugin()) {
                        mPluginBeans.put(pluginBean.getPluginName(), pluginBean);
                    }
                    Log.d(PLUGIN_CONFIG + " parse: \n" + mPluginBeans.toString());
                } else {
                    Log.e(PLUGIN_CONFIG + " parse error.");
                }
            } catch (Exception e) {
                Log.e(PLUGIN_CONFIG + " parse exception.");
            }
        } else {
            Log.e(PLUGIN_CONFIG + " parse is blank");
        }
    }

    /**
     * Synchronized together with hasLoaded. If loadPlugin throws partway, the flag stays false and
     * a later call loads every key again, replacing plugins already stored under the same names.
     */
    public synchronized void loadAllPlugins() {
        if (!hasLoaded) {
            Set<String> set = mPluginBeans.keySet();
            for (String key : set) {
                loadPlugin(key);
            }

            Log.d("loadAllPlugins:" + mPluginLists.toString());
            hasLoaded = true;
        }
    }

    /**
     * Returns null for a name absent from the config or when invokeGetInstance yields null; only a
     * non-null plugin is initialized and registered.
     */
    private Plugin loadPlugin(String pluginName) {
        PluginBeanList.PluginBean pluginBean = mPluginBeans.get(pluginName);
        Plugin plugin;
        if (pluginBean == null) {
            Log.e("The plugin [" + pluginName + "] does not exists in " + PluginManager.PLUGIN_CONFIG);
            return null;
        } else {
            plugin = pluginBean.invokeGetInstance();

            if (plugin != null) {
                // initPlugin runs before put, so every plugin reachable through mPluginLists has
                // already been marked initialized.
                plugin.initPlugin();
                mPluginLists.put(pluginName, plugin);
            }
        }
        return plugin;
    }

    /**
     * This method and every forwarding method below walk mPluginLists in HashMap iteration order,
     * which need not match the order in the config file.
     */
    public void onInit(Context context) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onInit(context);
            }
        }
    }

    public void onLoginResponse(Context context, UserInfo userInfo) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onLoginResponse(context, userInfo);
            }
        }
    }

    public void onRegister(Context context, boolean isRegisterSuccess) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onRegister(context, isRegisterSuccess);
            }
        }
    }

    public void onPaySuccess(Context context, Order order) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onPaySuccess(context, order);
            }
        }
    }

    public void onPayFail(Context context, Order order) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onPayFail(context, order);
            }
        }
    }

    public void uploadRoleInfo(Context context, int actionType, Role role) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.uploadRoleInfo(context, actionType, role);
            }
        }
    }

    public void onExit(Context context) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onExit(context);
            }
        }
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onCreate(context, savedInstanceState);
            }
        }
    }

    public void onResume(Context context) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onResume(context);
            }
        }
    }

    public void onPause(Context context) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onPause(context);
            }
        }
    }

    /**
     * Reaches only plugins already stored, so loadAllPlugins must have run earlier for any plugin
     * to receive this call.
     */
    public void onApplicationOnCreate(Context context) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onApplicationOnCreate(context);
            }
        }
    }

    /**
     * The same permissions and grantResults arrays go to each plugin in turn, so a plugin that
     * changes them changes what the next plugin sees.
     */
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        Set<String> set = mPluginLists.keySet();
        for (String key : set) {
            Plugin plugin = mPluginLists.get(key);
            if (null != plugin) {
                plugin.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
            }
        }
    }
}

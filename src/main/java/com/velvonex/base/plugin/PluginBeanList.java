package com.velvonex.base.plugin;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvonex.base.utils.Log;

import java.util.List;

/**
 * Gson target for plugin_config.json: {"plugin": [{"plugin_name": ..., "class_name": ...}]}.
 */
public class PluginBeanList {
    /**
     * Null when the file has no "plugin" array, since Gson leaves missing fields unset.
     */
    private List<PluginBean> plugin;

    public List<PluginBean> getPlugin() {
        return plugin;
    }

    public static class PluginBean {
        @SerializedName("plugin_name")
        private String pluginName;
        @SerializedName("class_name")
        private String className;

        public String getPluginName() {
            return pluginName;
        }

        /**
         * Creates the named Plugin subclass through its public no-argument constructor; returns null,
         * without throwing, when the class is blank, missing, not a Plugin or cannot be created.
         */
        Plugin invokeGetInstance() {
            if (TextUtils.isEmpty(className)) {
                Log.e("invokeGetInstance: the class_name of " + pluginName + " is blank");
                return null;
            }
            try {
                // A class that is missing, not a Plugin, or has no public no-argument constructor
                // throws here. The catch logs it and returns null rather than throwing to the
                // caller.
                Plugin plugin = (Plugin) Class.forName(className).newInstance();
                // Links the instance back to this entry before it is returned, so no caller sees
                // it unset.
                plugin.mPluginBean = this;
                return plugin;
            } catch (Exception e) {
                Log.e("invokeGetInstance: " + className + " " + e);
                return null;
            }
        }

        @NonNull
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}

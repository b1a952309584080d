/*
 * Base class for SDK plugins in which every hook is an empty method, so a subclass overrides only
 * the callbacks it needs and the rest do nothing. PluginManager in this package calls initPlugin
 * on each instance it loads and then forwards each SDK event to the matching hook here.
 */
package com.velvonex.base.plugin;

import android.content.Context;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;

/**
 * You can rewrite method for subclasses to get method invocation back from sdk.
 */
public class Plugin {
    PluginBeanList.PluginBean mPluginBean;
    private boolean hasInit = false;

    /**
     * Synchronized so concurrent callers see one consistent flag; once set, hasInit stays true and
     * any later call does nothing.
     */
    synchronized void initPlugin() {
        if (!hasInit) {
            hasInit = true;
        }
    }

    @Override
    public String toString() {
        return "Plugin{" +
               "pluginMessage=" + mPluginBean +
               ", hasInited=" + hasInit +
               '}';
    }

    public void onCreate(Context context, Bundle savedInstanceState) {

    }

    public void onResume(Context context) {

    }

    public void onPause(Context context) {

    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {

    }

    public void onInit(Context context) {

    }

    public void onRegister(Context context, boolean isRegisterSuccess) {

    }

    public void onLoginResponse(Context context, UserInfo userInfo) {

    }

    public void onPaySuccess(Context context, Order order) {

    }

    public void onPayFail(Context context, Order order) {

    }

    public void onExit(Context context) {

    }

    public void onApplicationOnCreate(Context context) {

    }
    public void uploadRoleInfo(Context context, int actionType, Role role) {

    }
}

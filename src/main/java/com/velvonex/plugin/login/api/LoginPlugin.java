/*
 * Public entry point that the game calls for login features. It is a singleton created when the
 * class loads and passes every call on to AccountAction. init must be called first, because it
 * assigns mAccountAction and hands it the game context, and every other method dereferences that
 * field. Most calls return before their results arrive, which come back later through the
 * listeners.
 */
package com.velvonex.plugin.login.api;

import android.content.Context;

import com.velvonex.base.bean.Role;
import com.velvonex.base.utils.Log;
import com.velvonex.plugin.login.callback.CertificationListener;
import com.velvonex.plugin.login.callback.InitListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;

public class LoginPlugin {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static LoginPlugin mLoginPlugin = new LoginPlugin();

    private AccountAction mAccountAction;

    private LoginPlugin() {

    }

    public static LoginPlugin getInstance() {
        return mLoginPlugin;
    }

    /**
     * 为游戏Activity适配性初始化Action
     */
    private void initAction(Context context) {
        mAccountAction = AccountAction.getInstance();
        // The context is passed on so that AccountAction can start screens and use preferences
        // with it; it should be the game Activity.
        mAccountAction.setGameContext(context);
    }

    /**
     * 初始化
     *
     * @param context      游戏Activity
     * @param initListener 初始化回调
     */
    public void init(Context context, InitListener initListener) {
        Log.d("LoginPlugin init");
        initAction(context);
        // initSuccess is called right away, because this setup does no asynchronous work.
        initListener.initSuccess();
    }

    /**
     * 登陆
     *
     * @param context       游戏Activity
     * @param loginListener 登陆回调
     */
    public void login(Context context, LoginListener loginListener) {
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        Log.d("Context:" + context + " , LoginListener:" + loginListener);
        // A null loginListener makes AccountAction throw.
        mAccountAction.login(context, loginListener);
    }

    /**
     * 注销
     *
     * @param context 游戏Activity
     */
    public void logout(Context context, LogoutListener logoutListener) {
        // Sets the switch-account flag, removes the floating menu and calls the listener
        // synchronously.
        mAccountAction.logout(context, logoutListener);
    }

    /**
     * 设置注销回调
     */
    public void setLogoutListener(LogoutListener logoutListener) {
        mAccountAction.setLogoutListener(logoutListener);
    }

    /**
     * 登陆返回后调用，更新当前用户信息
     */
    public void onLoginResponse(Context context, String uid, String accessToken) {
        // Should follow a successful login, because AccountAction updates its current user object
        // in place.
        mAccountAction.onLoginResponse(context, uid, accessToken);
    }

    /**
     * 上报角色信息接口
     */
    public void reportRoleInfo(Role role) {
        mAccountAction.reportRoleInfo(role);
    }

    /**
     * 实名认证
     */
    public void onCertified() {
        mAccountAction.onCertified();
    }

    public void getCertificationInfo(CertificationListener certificationListener) {
        // The result arrives through the listener after a user-info request; it falls back to
        // cached values if the request fails.
        mAccountAction.getCertificationInfo(certificationListener);
    }
}

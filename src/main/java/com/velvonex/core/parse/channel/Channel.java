/*
 * Base class for a distribution channel adapter. Subclasses must supply init, login, logout, pay
 * and exit. The base keeps the user info received after login and the logout listener for
 * subclasses. It also reads channel ids from jh_config.json once and caches them. By default it
 * reports the user as never authenticated, and it offers empty lifecycle and role-upload hooks
 * that subclasses may override.
 */
package com.velvonex.core.parse.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.bean.ConfigIDBean;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

import org.json.JSONObject;

public abstract class Channel {

    protected LogoutListener mLogoutListener;
    /**
     * Filled on the first getConfigIDBean call and never cleared.
     */
    private ConfigIDBean mConfigIDBean;
    protected UserInfo mUserInfo;

    /**
     * Only the first call reads the file; every later call returns the same bean even for another
     * context.
     */
    protected ConfigIDBean getConfigIDBean(Context context) {
        if (mConfigIDBean != null) {
            return mConfigIDBean;
        }
        // A missing or invalid file gives empty ids.
        JSONObject json = ChannelConfigUtil.getInstance().getConfigJson(context, "jh_config.json");
        mConfigIDBean = new ConfigIDBean();
        mConfigIDBean.setGameId(json.optString("GAME_ID"));
        mConfigIDBean.setChannelId(json.optString("CHANNEL_ID"));
        mConfigIDBean.setPackageId(json.optString("PACKAGE_ID"));
        mConfigIDBean.setAppName(json.optString("APP_NAME"));
        mConfigIDBean.setAppId(json.optString("APP_ID"));
        mConfigIDBean.setAppKey(json.optString("APP_KEY"));
        mConfigIDBean.setAppSecret(json.optString("APP_SECRET"));
        // The rate is kept as the raw string from the file, with no parsing.
        mConfigIDBean.setRate(json.optString("RATE"));
        return mConfigIDBean;
    }

    public abstract void init(Context context, InitListener initListener);

    public abstract void login(Context context, CallBackListener<LoginInfo> loginInfoCallBackListener);

    public abstract void logout(Context context, LogoutListener logoutListener);

    public abstract void pay(Context context, Order order, Role role, PayListener payListener);

    /**
     * Keeps the user info received after login.
     *
     * @param context
     * @param userInfo
     */
    public void onLoginResponse(Context context, UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void onCertified() {
    }

    /**
     * Replies at once, on the calling thread, with AUTHENTICATION_NEVER, age 0, not adult and no
     * real-name check. Channels with their own certification override this.
     */
    public void getCertificationInfo(Context context, CertificationInfoListener certificationInfoListener) {
        CertificationInfo certificationInfo = new CertificationInfo();
        certificationInfo.setAge(0);
        certificationInfo.setAdult(false);
        certificationInfo.setRealNameAuthentication(false);
        certificationInfoListener.onResult(StatusCode.AUTHENTICATION_NEVER, certificationInfo);
    }

    /**
     * Kept in a protected field so subclasses can notify logouts that the channel starts itself.
     */
    public void setLogoutListener(LogoutListener logoutListener) {
        mLogoutListener = logoutListener;
    }

    /**
     * This and the hooks below are lifecycle forwards left empty here; a subclass overrides only
     * those it needs.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {

    }

    public void onStart(Context context) {

    }

    public void onResume(Context context) {

    }

    public void onPause(Context context) {

    }

    public void onStop(Context context) {

    }

    public void onRestart(Context context) {

    }

    public void onDestroy(Context context) {

    }

    public void onNewIntent(Context context, Intent intent) {

    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {

    }

    public void uploadRoleInfo(Context context, int actionType, Role role) {
    }

    public abstract void exit(Context context, ExitListener exitListener);
}

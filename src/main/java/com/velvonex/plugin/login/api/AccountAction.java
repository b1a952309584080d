/*
 * Singleton that holds the login state: the game context, the listeners, the current user and the
 * floating menu. login either opens the login index, tries auto-login with the last stored user,
 * or opens the account or phone login screen, based on the IS_SWITCH_ACCOUNT preference. Outcomes
 * go through handlerResult, which notifies the LoginListener. onLoginResponse then fetches the
 * profile, saves the user through UserDao and creates the floating menu. setGameContext must be
 * called first, because almost every method uses mGameContext.
 */
package com.velvonex.plugin.login.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.exception.VelvonexRuntimeException;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.plugin.login.callback.CertificationListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.FloatMenuManager;
import com.velvonex.plugin.login.ui.AccountLoginActivity;
import com.velvonex.plugin.login.ui.LoginFailTipActivity;
import com.velvonex.plugin.login.ui.LoginIndexActivity;
import com.velvonex.plugin.login.ui.PhoneLoginActivity;
import com.velvonex.plugin.login.widget.AutoLoginTipDialog;

public class AccountAction {

    private static AccountAction instance;

    /**
     * Assigned only in handlerResult on LOGIN_SUCCESS. onLoginResponse, onCertified and
     * getCertificationInfo dereference it, so they need a successful login first.
     */
    private User mCurrentUser;
    private FloatMenuManager mFloatMenuManager;
    private Context mGameContext;
    private LoginListener mLoginListener;
    private LogoutListener mLogoutListener;

    /**
     * Inserts or updates the user, keyed by user id, so the table keeps one row per user.
     */
    private void updateUser() {
        if (!UserDao.getInstance(mGameContext).hasUser(mCurrentUser.getUserId())) {
            UserDao.getInstance(mGameContext).saveUser(mCurrentUser);
        } else {
            UserDao.getInstance(mGameContext).updateUser(mCurrentUser);
        }
    }

    /**
     * The dialog's switch-account action logs out using mLogoutListener. logout calls that
     * listener directly, so setLogoutListener must have been called before this dialog can be
     * used.
     */
    private void showAutoLoginTip(User user) {
        new AutoLoginTipDialog(getGameContext(), user, new AutoLoginTipDialog.OnSwitchAccountListener() {
            @Override
            public void onSwitchAccount() {
                logout(mGameContext, mLogoutListener);
            }
        }).show();
    }

    /**
     * 自动登陆
     *
     * @param user 本地数据库保存的最后一位登录的用户
     */
    private void autoLogin(final User user) {
        Log.d("autoLogin, user is " + user);
        // Marks this session as auto-logged-in; logout sets the flag back to false.
        SharedPreferencesHelper.save(mGameContext, "IS_AUTO_LOGIN", true);
        // 上报游戏启动登陆事件
        AnalysisUtils.getInstance().saveAnalysisEvent(mGameContext, "jhsdk_second_auto");
        HttpHelper.autoLogin(mGameContext, user, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                int resultCode = responseResult.getStatusCode();
                if (resultCode == StatusCode.LOGIN_SUCCESS) {
                    user.setAuthorizeCode(responseResult.getData());
                    handlerResult(resultCode, "", user);
                } else {
                    Toast.makeText(mGameContext, responseResult.getMessage(), Toast.LENGTH_LONG).show();
                    SharedPreferencesHelper.save(mGameContext, "IS_SWITCH_ACCOUNT", true);
                    login(mGameContext, mLoginListener);
                    handlerResult(resultCode, responseResult.getMessage(), new User());
                }
            }
        });
    }

    /**
     * The bundle travels under the "action_params" extra. The game context is cast to Activity to
     * turn off the transition animation, so it must be an Activity.
     */
    private void startActivity(Bundle bundle, Class tClass) {
        Intent intent = new Intent();
        intent.putExtra("action_params", bundle);
        intent.setClass(getGameContext(), tClass);
        getGameContext().startActivity(intent);
        ((Activity)getGameContext()).overridePendingTransition(0,0);
    }

    /**
     * The menu is shown only after its own init succeeds. Its logout callback does nothing when no
     * logout listener has been set.
     */
    private void initFloatManager() {
        mFloatMenuManager = new FloatMenuManager(mGameContext, new FloatMenuManager.FloatMenuListener() {
            @Override
            public void onInitSuccess() {
                mFloatMenuManager.show();
            }

            @Override
            public void onLogoutSuccess() {
                if (mLogoutListener != null) {
                    logout(mGameContext, mLogoutListener);
                }
            }
        });
    }

    /**
     * 登陆失败三次后显示登陆失败提示
     */
    private void whetherShowLoginFailTip() {
        // The stored count is raised by one per failure. For example, a stored 2 becomes 3, which
        // resets the count to 0 and shows the tip, while a stored 0 is saved as 1. Because of the
        // reset the stored value never goes above 2.
        int loginFailCount = SharedPreferencesHelper.getInt(mGameContext, "LOGIN_FAIL_COUNT", 0);
        loginFailCount++;
        if (loginFailCount == 3) {
            SharedPreferencesHelper.save(mGameContext, "LOGIN_FAIL_COUNT", 0);
            startActivity(new Bundle(), LoginFailTipActivity.class);
        } else {
            SharedPreferencesHelper.save(mGameContext, "LOGIN_FAIL_COUNT", loginFailCount);
        }
    }

    void reportRoleInfo(Role role) {
        if (mFloatMenuManager != null) {
            mFloatMenuManager.setRoleInfo(role);
        }
    }

    void setGameContext(Context mGameContext) {
        this.mGameContext = mGameContext;
    }

    public static AccountAction getInstance() {
        if (instance == null) {
            instance = new AccountAction();
        }
        return instance;
    }

    public Context getGameContext() {
        return mGameContext;
    }

    void login(Context context, LoginListener loginListener) {
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        Log.d("Context:" + context + " , LoginListener:" + loginListener);
        // A null listener throws, because handlerResult calls it without a null check.
        if (loginListener == null) {
            throw new VelvonexRuntimeException("LoginListener不能为空");
        }
        mLoginListener = loginListener;
        // The flag is read with mGameContext while the user lookup and save use the context
        // argument.
        boolean isSwitchAccount = SharedPreferencesHelper.getBoolean(mGameContext, "IS_SWITCH_ACCOUNT", false);
        User user = UserDao.getInstance(context).getLatestLoginUser(0);
        // IS_FIRST_LOGIN is true exactly when no user is stored yet.
        SharedPreferencesHelper.save(context, "IS_FIRST_LOGIN", user == null);
        if (user == null) {//数据库中无用户
            startActivity(new Bundle(), LoginIndexActivity.class);
        } else {//数据库中有用户
            // The switch flag is cleared as soon as it has been used, so the next login tries
            // auto-login again.
            if (!isSwitchAccount) { //不是切换账号直接自动登陆
                autoLogin(user);
            } else {//切换账号，跳转到对应的登陆页面
                SharedPreferencesHelper.save(mGameContext, "IS_SWITCH_ACCOUNT", false);
                // User type 1 opens the account login screen; any other type opens the phone login
                // screen.
                if (user.getUserType() == 1) {
                    startActivity(new Bundle(), AccountLoginActivity.class);
                } else {
                    startActivity(new Bundle(), PhoneLoginActivity.class);
                }
            }
        }
    }

    void logout(Context context, LogoutListener listener) {
        // The switch flag makes the next login show a login screen instead of auto-login. The
        // listener is called synchronously and must not be null.
        SharedPreferencesHelper.save(context, "IS_SWITCH_ACCOUNT", true);
        SharedPreferencesHelper.save(context, "IS_AUTO_LOGIN", false);
        if (mFloatMenuManager != null) {
            mFloatMenuManager.destroyFloatWindow();
        }
        listener.onLogoutSuccess();
    }

    void setLogoutListener(LogoutListener mLogoutListener) {
        this.mLogoutListener = mLogoutListener;
    }

    void onLoginResponse(Context context, String userId, String token) {
        // Needs mCurrentUser to be set by an earlier LOGIN_SUCCESS, or these setters fail.
        mCurrentUser.setUserId(userId);
        mCurrentUser.setAccessToken(token);
        HttpHelper.getUserInfo(context, mCurrentUser, new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> responseResult) {
                if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                    User user = responseResult.getData();
                    mCurrentUser.setAge(user.getAge());
                    mCurrentUser.setUserName(user.getUserName());
                    mCurrentUser.setBindPhone(user.getBindPhone());
                    // An empty bound-phone value also clears the locally stored phone number.
                    if (mCurrentUser.getBindPhone().equals("")) {
                        mCurrentUser.setPhoneNumber("");
                    }
                    mCurrentUser.setRegisterTime(user.getRegisterTime());
                    mCurrentUser.setCertification(user.isCertification());
                    mCurrentUser.setUserType(user.getUserType());
                    updateUser();
                    initFloatManager();
                } else {
                    // On failure the user is still saved with the new id and token, but the
                    // floating menu is created only after profile data arrives.
                    updateUser();
                }
            }
        });
        // Runs as soon as the request is sent, without waiting for the profile response.
        VelvonexStatisticsUtil.getInstance().updateUserData(userId);
    }

    void onCertified() {
        mCurrentUser.setCertification(true);
        // The cached user's certification is updated in the local database, and the floating menu
        // is refreshed if it exists.
        UserDao.getInstance(mGameContext).updateCertificationStatus(mCurrentUser);
        if (mFloatMenuManager != null) {
            mFloatMenuManager.onCertified();
        }
    }

    // 4: 登陆成功, 5: 登陆失败, 2: 注册成功, 3: 注册失败
    public void handlerResult(int resultCode, String message, User user) {
        if (resultCode == StatusCode.LOGIN_SUCCESS) {
            mCurrentUser = user;
            // The auto-login tip is shown after every successful login, not only after auto-login.
            showAutoLoginTip(user);
            SharedPreferencesHelper.save(mGameContext, "LOGIN_FAIL_COUNT", 0);
            mLoginListener.onLoginSuccess(mCurrentUser.getAuthorizeCode());
        } else if (resultCode == StatusCode.LOGIN_FAIL) {
            whetherShowLoginFailTip();
        } else if (resultCode == StatusCode.REGISTER_SUCCESS) {
            mLoginListener.onRegisterSuccess();
        } else if (resultCode == StatusCode.REGISTER_FAIL) {
            mLoginListener.onRegisterFail();
        }
    }

    void getCertificationInfo(final CertificationListener certificationListener) {
        HttpHelper.getUserInfo(mGameContext, mCurrentUser, new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> responseResult) {
                if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                    User user = responseResult.getData();
                    mCurrentUser.setAge(user.getAge());
                    mCurrentUser.setCertification(user.isCertification());
                }
                // The listener is called even when the request fails; it then gets the age and
                // certification already held in mCurrentUser.
                certificationListener.getCertificationInfo(mCurrentUser.getAge(), mCurrentUser.isCertification());
            }
        });
    }
}

/*
 * Connects the Channel contract to the login and pay plugins. Each Channel call is passed to the
 * LoginPlugin or PayPlugin singleton, and each plugin callback is turned back into the core
 * listener types the game uses. init also registers a plugin-level logout listener that forwards
 * to the inherited mLogoutListener, so the game only hears about logouts started by the plugin
 * after init has run. pay reads the user id and access token from the inherited mUserInfo, so it
 * relies on the base class already holding a logged-in user.
 */
package com.velvonex.channel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.utils.Log;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.channel.Channel;
import com.velvonex.plugin.login.api.LoginPlugin;
import com.velvonex.plugin.login.callback.CertificationListener;
import com.velvonex.plugin.login.callback.LoginListener;
import com.velvonex.plugin.login.callback.LogoutListener;
import com.velvonex.plugin.pay.api.PayPlugin;

public class VelvoNexSDK extends Channel {
    @Override
    public void init(final Context context, final InitListener initListener) {
        // Both init outcomes go to the caller's listener unchanged, including the error code and
        // message on failure.
        LoginPlugin.getInstance().init(context, new com.velvonex.plugin.login.callback.InitListener() {
            @Override
            public void initSuccess() {
                initListener.initSuccess();
            }

            @Override
            public void initFail(int errCode, String errMsg) {
                initListener.initFail(errCode, errMsg);
            }
        });
        // This listener is separate from the one passed in logout(). It handles logouts the plugin
        // reports on its own and forwards them to the inherited mLogoutListener.
        LoginPlugin.getInstance().setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                Log.d("velvonex setLogoutListener onLogoutSuccess");
                mLogoutListener.onLogoutSuccess();
            }

            // Nothing is forwarded here, so the game only hears about plugin-side logouts that
            // succeed.
            @Override
            public void onLogoutFail() {

            }
        });
    }

    @Override
    public void login(final Context context, final CallBackListener<LoginInfo> loginInfoCallBackListener) {
        // Element 2 of the stack trace is normally the method that called login, since element 0
        // is getStackTrace and element 1 is login itself.
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        Log.d("Context:" + context + " , LoginListener:" + loginInfoCallBackListener);

        LoginPlugin.getInstance().login(context, new LoginListener() {

            @Override
            public void onLoginSuccess(String authorizeCode) {
                Log.d("velvonex onLoginSuccess, authorizeCode is " + authorizeCode);
                // A successful login carries only the authorize code, so every other LoginInfo
                // field is left at its default.
                LoginInfo loginInfo = new LoginInfo();
                loginInfo.setAuthorizeCode(authorizeCode);
                loginInfoCallBackListener.onSuccess(loginInfo);
            }

            @Override
            public void onLoginFail(int code, String message) {
                Log.d("velvonex onLoginFail");
                loginInfoCallBackListener.onFailure(code, message);
            }

            @Override
            public void onRegisterSuccess() {
                Log.d("velvonex onRegisterSuccess");
                // The registration result goes to PluginManager, not to the login callback.
                // loginInfoCallBackListener therefore only completes through onLoginSuccess or
                // onLoginFail.
                PluginManager.getInstance().onRegister(context, true);
            }

            @Override
            public void onRegisterFail() {
                Log.d("velvonex onRegisterFail");
                PluginManager.getInstance().onRegister(context, false);
            }
        });
    }

    @Override
    public void logout(final Context context, final com.velvonex.core.callback.LogoutListener logoutListener) {
        Log.d("velvonex logout");

        LoginPlugin.getInstance().logout(context, new LogoutListener() {

            @Override
            public void onLogoutSuccess() {
                Log.d("velvonex onLogoutSuccess");

                logoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                logoutListener.onLogoutFail();
            }
        });
    }

    @Override
    public void onLoginResponse(Context context, UserInfo userInfo) {
        super.onLoginResponse(context, userInfo);
        // The base class records the response first. The plugin is told about the user id and
        // token only when the id is non-empty.
        if (!userInfo.getUserId().equals("")) {
            LoginPlugin.getInstance().onLoginResponse(context, userInfo.getUserId(), userInfo.getAccessToken());
        }
    }

    @Override
    public void pay(final Context context, final Order order, Role role, final PayListener payListener) {
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        Log.d("Order:" + order);

        // The plugin receives the credentials held in mUserInfo, plus the role and order.
        PayPlugin.getInstance().pay(context, mUserInfo.getUserId(), mUserInfo.getAccessToken(),
                role, order, new com.velvonex.plugin.pay.callback.PayListener() {
                    @Override
                    public void onWalletPaySuccess(String extraData) {
                        Log.d("velvonex onWalletPaySuccess");
                        // On a wallet payment, the plugin's extraData becomes the order's velvonex
                        // order id and the order is reported through OrderAction. payListener is
                        // not called on this path.
                        order.setVelvonexOrderId(extraData);
                        OrderAction.getInstance().onPaySuccess(context, order);
                    }

                    @Override
                    public void onPaySuccess(String extraData) {
                        Log.d("velvonex onPaySuccess");
                        // On a non-wallet payment, extraData goes to the game unchanged.
                        payListener.paySuccess(extraData);
                    }

                    @Override
                    public void onPayFail(int code, String message) {
                        Log.d("velvonex onPayFail, code is " + code + ", msg is " + message);
                        // The failure code and message are only logged, because payFail takes no
                        // arguments.
                        payListener.payFail();
                    }
                });

    }

    @Override
    public void exit(final Context context, final ExitListener exitListener) {
        Log.d("velvonex exit");
        //启动退出游戏对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button keeps the game running and reports exitCancel. The negative button
        // reports exitSuccess. Both close the dialog first.
        builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //取消退出
                exitListener.exitCancel();
            }
        })
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //确认退出
                        exitListener.exitSuccess();
                    }
                })
                .setMessage("确定要退出游戏吗?").create().show();
    }

    @Override
    public void uploadRoleInfo(Context context, int actionType, Role role) {
        // The plugin receives only the role. actionType and context are not passed on.
        LoginPlugin.getInstance().reportRoleInfo(role);
    }

    @Override
    public void onCertified() {
        LoginPlugin.getInstance().onCertified();
    }

    @Override
    public void getCertificationInfo(Context context, final CertificationInfoListener certificationInfoListener) {
        LoginPlugin.getInstance().getCertificationInfo(new CertificationListener() {

            @Override
            public void getCertificationInfo(int age, boolean isCertification) {
                CertificationInfo certificationInfo = new CertificationInfo();
                certificationInfo.setAge(age);
                // Adulthood starts at 18: age 17 gives false and age 18 gives true. The result is
                // always reported with AUTHENTICATION_OK, whatever isCertification says.
                certificationInfo.setAdult(age > 17);
                certificationInfo.setRealNameAuthentication(isCertification);
                certificationInfoListener.onResult(StatusCode.AUTHENTICATION_OK, certificationInfo);
            }
        });
    }

}

/*
 * Forwards a game's calls into the Project obtained from ProjectManager, through one ChannelApi
 * shared by the whole process. Activity lifecycle callbacks and the three id getters run directly
 * on the caller's thread. init, login, login response, logout, pay, exit, certification lookup,
 * logout-listener registration and role upload are posted through runOnUiThread, which runs them
 * at once when already on the UI thread and queues them otherwise. init saves its Activity so that
 * setLogoutListener, which takes none, has one to post through; call init first. Role uploads
 * reach both the Project and PluginManager.
 */
package com.velvonex.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.parse.project.Project;
import com.velvonex.core.parse.project.ProjectManager;

public class ChannelApi {
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static ChannelApi mChannelApi = null;
    /**
     * Read from ProjectManager once, when the single instance is built; every forwarding method
     * below uses this same reference.
     */
    private Project mProject = ProjectManager.getInstance().getProject();
    /**
     * Set only by init and read only by setLogoutListener; it stays null until init runs.
     */
    private Activity mActivity;

    public static ChannelApi getInstance() {
        if (mChannelApi == null) {
            mChannelApi = new ChannelApi();
        }
        return mChannelApi;
    }

    /**
     * Lifecycle hooks forward synchronously on whatever thread the Activity callback runs on,
     * without posting.
     */
    public void onCreate(Activity activity, Bundle bundle) {
        mProject.onCreate(activity,bundle);
    }

    public void onStart(Activity activity) {
        mProject.onStart(activity);
    }

    public void onResume(Activity activity) {
        mProject.onResume(activity);
    }

    public void onPause(Activity activity) {
        mProject.onPause(activity);
    }

    public void onStop(Activity activity) {
        mProject.onStop(activity);
    }

    public void onRestart(Activity activity) {
        mProject.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        mProject.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mProject.onNewIntent(activity,intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        mProject.onActivityResult(activity,requestCode,resultCode,data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        mProject.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void init(final Activity activity, final InitListener initListener) {
        // Saved before posting, so setLogoutListener can use it even while the posted init has not
        // yet run.
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.init(activity,initListener);
            }
        });
    }

    public void login(final Activity activity, final LoginListener loginListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.login(activity,loginListener);
            }
        });
    }

    public void onLoginResponse(final Activity activity, final UserInfo userInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.onLoginResponse(activity,userInfo);
            }
        });
    }

    public void logout(final Activity activity, final LogoutListener logoutListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.logout(activity,logoutListener);
            }
        });
    }

    public void pay(final Activity activity, final Order order, final Role role,
                    final PayListener payListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.pay(activity,order,role,payListener);
            }
        });
    }

    public void exit(final Activity activity, final ExitListener exitListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.exit(activity,exitListener);
            }
        });
    }

    public void getCertificationInfo(final Activity activity,
                                     final CertificationInfoListener certificationInfoListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.getCertificationInfo(activity, certificationInfoListener);
            }
        });
    }

    public void setLogoutListener(final LogoutListener logoutListener) {
        // Has no Activity parameter, so it posts through the one saved by init; called before
        // init, mActivity is null and this line throws NullPointerException.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProject.setLogoutListener(logoutListener);
            }
        });
    }

    /**
     * Each post uploads the role it was called with, also when a second call comes before it runs.
     */
    public void uploadRoleInfo(final Activity activity, final int type, final Role role) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Project is told before PluginManager, inside the same posted task, so both see
                // the same role in that order.
                mProject.uploadRoleInfo(activity,type,role);
                PluginManager.getInstance().uploadRoleInfo(activity,type,role);
            }
        });
    }

    public String getGameId(Context context) {
        // Answers synchronously on the caller's thread, unlike the posted calls above.
        return mProject.getGameId(context);
    }

    public String getChannelId(Context context) {
        return mProject.getChannelId(context);
    }

    public String getPackageId(Context context) {
        return mProject.getPackageId(context);
    }

}

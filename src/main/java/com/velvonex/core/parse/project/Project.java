/*
 * Base for a project layer that wraps the configured Channel and coordinates SDK-wide work around
 * it. Startup runs as a callback chain: init shows the privacy prompt, agreement leads to a
 * READ_PHONE_STATE request, then device activation, an update check, channel init and finally the
 * caller's InitListener. A valid login response starts the anti-indulgence heartbeat data, the
 * certification timer and order polling, which both logout paths stop again. Activity lifecycle
 * and permission callbacks go to the channel and, for some of them, to PluginManager. initProject
 * must have run first, since mChannel and mPermissionUtil are set only there.
 */
package com.velvonex.core.parse.project;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.PermissionUtil;
import com.velvonex.core.announcement.AnnouncementAction;
import com.velvonex.core.announcement.AnnouncementListener;
import com.velvonex.core.antiindulgence.AntiIndulgenceAction;
import com.velvonex.core.bean.CertificationInfo;
import com.velvonex.core.callback.CertificationInfoListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.certification.CertificationAction;
import com.velvonex.core.certification.CertificationListener;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.channel.Channel;
import com.velvonex.core.parse.channel.ChannelManager;
import com.velvonex.core.parse.init.InitManager;
import com.velvonex.core.privacy.PrivacyAction;
import com.velvonex.core.privacy.PrivacyListener;
import com.velvonex.core.update.UpdateAction;
import com.velvonex.core.update.UpdateListener;

import java.util.List;

public abstract class Project {
    /**
     * Guards initProject so the channel and permission helper are set up once per instance.
     */
    private boolean hasInit;
    private UserInfo mUserInfo;
    private InitListener mInitListener;
    protected LoginListener mLoginListener;
    protected LogoutListener mLogoutListener;
    /**
     * Taken from ChannelManager in initProject and null until then, so the forwarding methods
     * depend on that call having happened.
     */
    protected Channel mChannel;
    protected Context mContext;
    private PermissionUtil mPermissionUtil;

    protected AntiIndulgenceAction mAntiIndulgenceAction;
    protected CertificationAction mCertificationAction;
    private OrderAction mOrderAction;

    /**
     * Synchronized together with hasInit, so repeated or concurrent calls set up the channel and
     * PermissionUtil only once; the first call wins.
     */
    synchronized void initProject() {
        Log.d(getClass().getSimpleName() + " initProject, hasInit = " + hasInit);
        if (hasInit) {
            return;
        }
        mChannel = ChannelManager.getInstance().getChannel();
        mPermissionUtil = new PermissionUtil();
        hasInit = true;
    }

    /**
     * Before any valid login this returns an empty UserInfo rather than null; the next valid login
     * response replaces it.
     */
    public UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    /**
     * Only stores the context and listener and fetches the action singletons; the listener is
     * called not here but at the end of the privacy chain in mPrivacyListener, after channel init.
     */
    public void init(Context context, InitListener initListener) {
        Log.d(getClass().getSimpleName() + " init");
        mContext = context;
        mInitListener = initListener;
        // These fields must be set before a login response or logout arrives, since those paths
        // use them directly.
        mAntiIndulgenceAction = AntiIndulgenceAction.getInstance();
        mCertificationAction = CertificationAction.getInstance();
        mOrderAction = OrderAction.getInstance();
        PrivacyAction.getInstance().showPrivacy(mContext, mPrivacyListener);
    }

    public void login(Context context, LoginListener loginListener) {
        mLoginListener = loginListener;
        // Login goes through the announcement step; the subclass's AnnouncementListener gets the
        // result, and mLoginListener is kept for subclasses to use.
        AnnouncementAction.getAnnouncement(context, getAnnouncementListener());
    }

    public void onLoginResponse(final Activity activity, UserInfo userInfo) {
        Log.d(getClass().getSimpleName() + " onLoginResponse, userInfo is " + userInfo);
        // An empty user id counts as a failed second verification: it is only logged, nothing is
        // started and the stored user stays as it was.
        if (userInfo.getUserId().equals("")) {
            Log.e("onLoginResponse 二验失败");
        } else {
            mUserInfo = userInfo;
            mAntiIndulgenceAction.setUserData(mUserInfo); // 为时间计算器设置数据
            // The certification listener is added before the timer starts, so its logout and
            // certified callbacks are in place once timing runs.
            mCertificationAction.addCertificationListener(mCertificationListener);
            mCertificationAction.startToCalculateGameTime(mContext/** 启动时间计算器服务 */
                    , mUserInfo);
            mOrderAction.startPolling(mContext, mUserInfo); // 开始补单轮询任务
            // The channel and plugins hear about the user only after the timers and polling have
            // started with it.
            mChannel.onLoginResponse(activity, mUserInfo);
            PluginManager.getInstance().onLoginResponse(activity, mUserInfo);
            // The heartbeat rate is requested with the user id and the age the channel reports in
            // its certification info.
            mChannel.getCertificationInfo(activity, new CertificationInfoListener() {
                @Override
                public void onResult(int resultCode, CertificationInfo certificationInfo) {
                    AntiIndulgenceAction.getInstance().requestGameTimeHeartbeatRate(activity
                            , mUserInfo.getUserId()
                            , certificationInfo.getAge());
                }
            });
        }
    }

    /**
     * Each concrete project supplies its own payment flow.
     */
    public abstract void pay(Context context, Order order, Role role, PayListener payListener);

    /**
     * Local tasks stop only when the channel reports success; on failure the heartbeat, timer and
     * polling keep running and the caller just gets onLogoutFail.
     */
    public void logout(Context context, final LogoutListener listener) {
        Log.d(getClass().getSimpleName() + " logout");
        mChannel.logout(context, new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                mAntiIndulgenceAction.stopGameHeartBeatTask();
                mCertificationAction.stopToCalculateGameTime();
                mOrderAction.stopPolling();
                listener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                listener.onLogoutFail();
            }
        });
    }

    public void getCertificationInfo(Activity activity, CertificationInfoListener listener) {
        mChannel.getCertificationInfo(activity, listener);
    }

    /**
     * Logout started by the channel stops the heartbeat task, the certification timer and order
     * polling, as logout() does.
     */
    public void setLogoutListener(final LogoutListener logoutListener) {
        mLogoutListener = logoutListener;
        // The caller's listener is wrapped, so the channel never calls it directly and the
        // shutdown always runs before the caller is told.
        mChannel.setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                mAntiIndulgenceAction.stopGameHeartBeatTask();
                mCertificationAction.stopToCalculateGameTime();
                mOrderAction.stopPolling();
                logoutListener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                logoutListener.onLogoutFail();
            }
        });
    }

    public void exit(final Activity activity, final ExitListener listener) {
        Log.d(getClass().getSimpleName() + " exit");
        // Plugins hear about the exit only when the channel confirms it; a cancel goes straight to
        // the caller.
        mChannel.exit(activity, new ExitListener() {
            @Override
            public void exitSuccess() {
                PluginManager.getInstance().onExit(activity);
                listener.exitSuccess();
            }

            @Override
            public void exitCancel() {
                listener.exitCancel();
            }
        });
    }

    public void uploadRoleInfo(Context context, int actionType, Role role) {
        Log.d(getClass().getSimpleName() + " uploadRoleInfo");
        mChannel.uploadRoleInfo(context, actionType, role);
    }

    public String getChannelId(Context context) {
        // These ids are read from MetaInfo for the given context, not from the channel.
        return MetaInfo.getChannelId(context);
    }

    public String getPackageId(Context context) {
        return MetaInfo.getPackageId(context);
    }

    public String getGameId(Context context) {
        return MetaInfo.getGameId(context);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.d(getClass().getSimpleName() + " onCreate");
        mChannel.onCreate(activity, savedInstanceState);
        PluginManager.getInstance().onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        Log.d(getClass().getSimpleName() + " onStart");
        mChannel.onStart(activity);
    }

    public void onRestart(Activity activity) {
        Log.d(getClass().getSimpleName() + " onRestart");
        mChannel.onRestart(activity);
    }

    public void onResume(Activity activity) {
        Log.d(getClass().getSimpleName() + " onResume");
        mChannel.onResume(activity);
        PluginManager.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d(getClass().getSimpleName() + " onPause");
        // Statistics are reported before the channel and plugins pause.
        VelvonexStatisticsUtil.getInstance().reportData(activity);
        mChannel.onPause(activity);
        PluginManager.getInstance().onPause(activity);
    }

    public void onStop(Activity activity) {
        Log.d(getClass().getSimpleName() + " onStop");
        mChannel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(getClass().getSimpleName() + "onDestroy");
        mChannel.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(getClass().getSimpleName() + " onActivityResult");
        mChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(getClass().getSimpleName() + " onRequestPermissionsResult");
        mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // The result also reaches the PermissionUtil that the privacy flow used for its
        // READ_PHONE_STATE request, after the channel and before plugins.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(getClass().getSimpleName() + " onNewIntent");
        mChannel.onNewIntent(activity, intent);
    }

    public abstract AnnouncementListener getAnnouncementListener();

    /**
     * Drives startup after the privacy prompt; both outcomes of the permission request lead to the
     * same device activation and update check, so a denial does not stop init.
     */
    private PrivacyListener mPrivacyListener = new PrivacyListener() {
        @Override
        public void agree() {
            Log.d("user agree privacy agreement");
            mPermissionUtil.requestPermissions(mContext, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionListener() {
                @Override
                public void onGranted() {
                    Log.d("project request READ_PHONE_STATE onGranted");
                    HttpHelper.deviceActive(mContext);
                    checkUpdate();
                }

                @Override
                public void onDenied(List<String> deniedPermissions) {
                    Log.d("project request READ_PHONE_STATE onDenied");
                    HttpHelper.deviceActive(mContext);
                    checkUpdate();
                }
            });
        }

        @Override
        public void disagree() {
            Log.d("user disagree privacy agreement");
            ((Activity) mContext).finish();
            System.exit(0);
        }

        // Channel init waits for updateFinish; if that never arrives, the caller's InitListener is
        // never called.
        private void checkUpdate() {
            UpdateAction.getInstance().checkUpdate(mContext, new UpdateListener() {
                @Override
                public void updateFinish() {
                    channelInit(mContext, mInitListener);
                }
            });
        }

        // The InitManager flag is set on both outcomes before the caller's listener runs, so
        // getInitState already shows the result inside those callbacks.
        private void channelInit(final Context context, final InitListener initListener) {

            mChannel.init(context, new InitListener() {
                @Override
                public void initSuccess() {
                    PluginManager.getInstance().onInit(context);
                    InitManager.getInstance().setInitState(true);
                    initListener.initSuccess();
                }

                @Override
                public void initFail(int code, String msg) {
					InitManager.getInstance().setInitState(false);
                    initListener.initFail(code, msg);
                }
            });

        }
    };

    /**
     * Added on each valid login response; a logout requested by certification uses the listener
     * stored by setLogoutListener.
     */
    private CertificationListener mCertificationListener = new CertificationListener() {
        @Override
        public void onLogout() {
            // Reuses logout(), so the channel logout and the local stops run as they do for a
            // logout the user starts.
            logout(mContext, mLogoutListener);
        }

        @Override
        public void onCertified() {
            Log.d("用户完成实名制");
            mChannel.onCertified();
        }
    };
}

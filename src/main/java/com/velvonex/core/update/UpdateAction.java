/*
 * Decides, after a server check, which update screen to show, if any. checkUpdate stores the
 * caller's context and listener, then asks HttpHelper whether an update exists. No update data
 * means the listener is told to finish at once. Otherwise the forced or soft path checks
 * DownLoadManager's status and picks the install prompt, the progress screen or a tip screen. The
 * tip screens and InstallTipActivity later read the context and listener back through getInstance,
 * so they rely on this shared state.
 */
package com.velvonex.core.update;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.UpdateApkInfo;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.SharedPreferencesHelper;

public class UpdateAction {

    /**
     * Created lazily on the first getInstance call and then shared by all the update screens.
     */
    private static UpdateAction action;
    /**
     * Set by checkUpdate. InstallTipActivity casts it to Activity, so callers must pass an
     * Activity.
     */
    private Context mContext;
    private UpdateListener mUpdateListener;
    private UpdateApkInfo mUpdateApkInfo;

    public static UpdateAction getInstance() {
        if (action == null) {
            action = new UpdateAction();
        }
        return action;
    }

    public Context getContext() {
        return mContext;
    }

    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    public UpdateApkInfo getUpdateApkInfo() {
        return mUpdateApkInfo;
    }

    public void checkUpdate(final Context context, final UpdateListener updateListener) {
        mContext = context;
        mUpdateListener = updateListener;
        HttpHelper.isForceUpdate(context, new HttpCallBack<UpdateApkInfo>() {
            @Override
            public void onFinished(ResponseResult<UpdateApkInfo> responseResult) {
                // Null data stands for no available update; the listener is called so the game can
                // continue.
                mUpdateApkInfo = responseResult.getData();
                if (mUpdateApkInfo == null) {
                    updateListener.updateFinish();
                } else {
                    if (mUpdateApkInfo.isForceUpdate()) {
                        forceUpdate(mUpdateApkInfo);
                    } else {
                        softUpdate(mUpdateApkInfo);
                    }
                }
            }
        });
    }

    /**
     * 强制更新
     */
    private void forceUpdate(UpdateApkInfo apkInfo) {
        Intent intent = new Intent();

        // 1: 已下载完成, 2: 下载中
        int status = DownLoadManager.getInstance(mContext).checkStatus(mContext);
        // The download status chooses the screen. Done leads to the install prompt. In progress
        // leads to the progress screen with the size. Otherwise the tip screen gets both the URL
        // and the size it needs to start a download.
        if (status == DownLoadManager.DOWNLOAD_SUCCESS) {
            intent.setClass(mContext, InstallTipActivity.class);
        } else if (status == DownLoadManager.DOWNLOAD_PROCESS) {
            intent.putExtra(ForceUpdateTipActivity.PACKAGE_SIZE, apkInfo.getPackageSize());
            intent.setClass(mContext, ForceUpdateProcessActivity.class);
        } else {
            intent.putExtra(ForceUpdateTipActivity.PACKAGE_URL, apkInfo.getPackageUrl());
            intent.putExtra(ForceUpdateTipActivity.PACKAGE_SIZE, apkInfo.getPackageSize());
            intent.setClass(mContext, ForceUpdateTipActivity.class);
        }

        // On every forced path a screen is started and the listener is not called here; finishing
        // is left to those screens.
        mContext.startActivity(intent);
    }

    /**
     * 普通更新
     */
    private void softUpdate(UpdateApkInfo apkInfo) {
        // True once the user has tapped the no-notice text on SoftUpdateTipActivity; it is saved
        // there and never cleared here.
        boolean notify = SharedPreferencesHelper.getBoolean(mContext, "SOFT_UPDATE_NOTIFY");
        if (notify) {//已选择不再提醒
            mUpdateListener.updateFinish();
        } else {
            Intent intent = new Intent();
            int status = DownLoadManager.getInstance(mContext).checkStatus(mContext);
            if (status == DownLoadManager.DOWNLOAD_SUCCESS) {
                intent.setClass(mContext, InstallTipActivity.class);
                mContext.startActivity(intent);
            } else if (status == DownLoadManager.DOWNLOAD_PROCESS) {
                // A soft download already running is left to continue in the background, and the
                // game goes on without a prompt.
                mUpdateListener.updateFinish();
            } else {
                intent.putExtra(SoftUpdateTipActivity.PACKAGE_URL, apkInfo.getPackageUrl());
                intent.putExtra(SoftUpdateTipActivity.PACKAGE_SIZE, apkInfo.getPackageSize());
                intent.setClass(mContext, SoftUpdateTipActivity.class);
                mContext.startActivity(intent);
            }
        }
    }
}

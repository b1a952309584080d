/*
 * Reacts to the system's download-complete broadcast for the stored update task. It opens
 * InstallTipActivity in a new task when three conditions hold: the broadcast's id equals the id
 * saved under UPDATE_DOWNLOAD_ID, the rounded progress reads 100, and the current update is marked
 * forced. Otherwise it does nothing.
 */
package com.velvonex.core.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;

/**
 * 下载的广播接收类，可动态可静态
 */
public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DownloadCompleteBroadcastReceiver, onReceive");
        Log.d("intent action: " + intent.getAction());
        String action = intent.getAction();
        if (TextUtils.equals(action, DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            Log.d("android.intent.action.DOWNLOAD_COMPLETE");
            Log.d("start InstallTipActivity to install apk");
            long downloadId = SharedPreferencesHelper.getLong(context, "UPDATE_DOWNLOAD_ID");
            // Rounded as in queryDownloadProcess, so 100 means at least about 99.5% of the bytes.
            // A task no longer found gives -100.
            int process = DownLoadManager.getInstance(context).queryDownloadProcess(downloadId);

            // Only the update's own download, not another one on the device.
            if (process == 100 && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId
                    && UpdateAction.getInstance().getUpdateApkInfo().isForceUpdate()) {
                Intent installIntent = new Intent(context, InstallTipActivity.class);
                // Required because a receiver's Context is not an Activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            }
        }
    }
}

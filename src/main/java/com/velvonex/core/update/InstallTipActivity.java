/*
 * Asks whether to install an update package that has finished downloading. Cancel finishes the
 * Activity that UpdateAction holds as its context and ends the process. Confirm first asks for the
 * write-storage permission. Once granted, it installs through DownLoadManager and then ends the
 * process. If refused, it shows a dialog whose choices are to exit or to close the dialog. Both
 * paths cast UpdateAction's stored context to Activity, so checkUpdate must have been called with
 * an Activity before this screen appears.
 */
package com.velvonex.core.update;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

import java.util.List;

public class InstallTipActivity extends BaseActivity {

    private TextView mInstallTip;
    private Button mCancel;
    private Button mConfirm;

    @Override
    public void initVariable() {
        mInstallTip = findViewById(ResourceUtils.getId(this, "jh_install_tip"));
        mCancel = findViewById(ResourceUtils.getId(this, "jh_cancel"));
        mConfirm = findViewById(ResourceUtils.getId(this, "jh_confirm"));
    }

    @Override
    public void initListener() {
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The app name fills %s in a Chinese prompt that says the download is complete and asks
        // whether to install.
        mInstallTip.setText(String.format("%s下载已完成，是否安装?", DeviceInfo.getAppName(this)));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_install_tip");
    }

    @Override
    public void onClick(View view) {
        // The base handling runs first, then the two buttons are told apart by comparing view ids.
        super.onClick(view);
        int vId = view.getId();
        if (vId == mCancel.getId()) {
            exitGame();
        } else if (vId == mConfirm.getId()) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {

                @Override
                public void onGranted() {
                    DownLoadManager.getInstance(InstallTipActivity.this).installApk(InstallTipActivity.this);
                    ((Activity) UpdateAction.getInstance().getContext()).finish();
                    System.exit(0);
                }

                @Override
                public void onDenied(List<String> deniedPermission) {
                    CommonDialog dialog = CommonDialog.getInstance(InstallTipActivity.this);
                    dialog.setTitle("授权提示")
                            .setMessage("更新功能需要获取存储权限，请开启权限后重试")
                            .setSingle(false)
                            .setNegative("退出游戏")
                            .setPositive("进行授权")
                            .setOnClickListener(new CommonDialog.OnClickListener() {
                                @Override
                                public void onPositiveClick() {

                                    // The positive choice only closes the dialog and does not ask
                                    // for the permission again, so the user must tap confirm once
                                    // more to retry.
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegativeClick() {
                                    System.exit(0);
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Shared by the cancel button: it closes the game Activity saved by UpdateAction.checkUpdate,
     * then ends the whole process.
     */
    private void exitGame() {
        ((Activity) UpdateAction.getInstance().getContext()).finish();
        System.exit(0);
    }
}

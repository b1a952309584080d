/*
 * Screen for a forced update when no package is downloaded or downloading yet. It takes the
 * package URL and size from the launching intent and shows the size. On confirm it starts the
 * download and hands control to the progress screen. mConfirm is set in initVariable, so
 * initVariable must run before initListener.
 */
package com.velvonex.core.update;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

public class ForceUpdateTipActivity extends BaseActivity {

    public static final String PACKAGE_URL = "PACKAGE_URL";
    public static final String PACKAGE_SIZE = "PACKAGE_SIZE";

    private Button mConfirm;
    private TextView mPackageSize;
    private String mPackageUrl;

    @Override
    public void initVariable() {
        mConfirm = findViewById(ResourceUtils.getId(this, "jh_confirm"));
        mPackageSize = findViewById(ResourceUtils.getId(this, "jh_package_size"));
        mPackageUrl = getIntent().getExtras().getString(PACKAGE_URL);
    }

    @Override
    public void initListener() {
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mPackageSize.setText(getIntent().getExtras().getString(PACKAGE_SIZE));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_force_update_tip");
    }

    /**
     * Only mConfirm is registered with this listener, so the view id is not checked. The size
     * extra is passed on unchanged so the progress screen can show it, and finish removes this
     * prompt so it does not reappear behind that screen.
     */
    @Override
    public void onClick(View v) {
        DownLoadManager.getInstance(mContext)
                .startDownload(mContext, DeviceInfo.getApkPackageName(mContext), mPackageUrl);
        Intent intent = new Intent();
        intent.putExtra(PACKAGE_SIZE, getIntent().getExtras().getString(PACKAGE_SIZE));
        intent.setClass(mContext, ForceUpdateProcessActivity.class);
        startActivity(intent);
        finish();
    }
}

/*
 * Prompt for an optional update that the game can skip. It fills the package size into the tip
 * text from the launching intent. A tap on the update button starts a background download. A tap
 * on the underlined no-notice text saves SOFT_UPDATE_NOTIFY, which makes UpdateAction.softUpdate
 * skip the prompt from then on. A tap on any of the four registered views ends with the update
 * listener told to finish, so the game carries on.
 */
package com.velvonex.core.update;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.base.BaseActivity;

public class SoftUpdateTipActivity extends BaseActivity {

    public static final String PACKAGE_URL = "PACKAGE_URL";
    public static final String PACKAGE_SIZE = "PACKAGE_SIZE";

    private TextView mTvUpdateTips;
    private Button mConfirm;
    private Button mNextTime;
    private TextView mTvNoNotice;
    private String mPackageUrl;

    @Override
    public void initVariable() {
        mTvUpdateTips = findViewById(ResourceUtils.getId(this, "tv_update_tips"));
        mConfirm = findViewById(ResourceUtils.getId(this, "btn_update"));
        mNextTime = findViewById(ResourceUtils.getId(this, "btn_next_time"));
        mTvNoNotice = findViewById(ResourceUtils.getId(this, "tv_no_notice"));
        mPackageUrl = getIntent().getExtras().getString(PACKAGE_URL);
    }

    @Override
    public void initListener() {
        mTvUpdateTips.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mNextTime.setOnClickListener(this);
        mTvNoNotice.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The one %s is replaced by the PACKAGE_SIZE extra, for example a size string shown as the
        // approximate package size; the text says the install happens on the next launch.
        String tip = "检测到游戏有更新，本次包大小约%s，\n是否开启后台更新？\n下载完成后下次进入游戏安装.";
        mTvUpdateTips.setText(String.format(tip, getIntent().getExtras().getString(PACKAGE_SIZE)));
        // setFlags replaces the paint flags with the underline flag so the no-notice text looks
        // like a link.
        mTvNoNotice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_soft_update_tip");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mConfirm.getId()) {
            DownLoadManager.getInstance(mContext).startDownload(mContext, DeviceInfo.getApkPackageName(mContext), mPackageUrl);
        } else if (v.getId() == mTvNoNotice.getId()) {
            SharedPreferencesHelper.save(mContext, "SOFT_UPDATE_NOTIFY", true);
        }
        // Reached for every click, including the tip text and the next-time button, which do
        // nothing else. getUpdateListener is non-null only after checkUpdate has run.
        UpdateAction.getInstance().getUpdateListener().updateFinish();
        finish();
    }
}

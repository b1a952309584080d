/*
 * First privacy screen the user sees, started by PrivacyAction when the remote switch asks for the
 * policy. It logs an open event and offers three paths. Agree stores consent through
 * PrivacyAction's inner listener. Detail opens the full policy, tagged as coming from here so its
 * close returns here. Close moves on to the warning screen instead of dismissing the prompt. Each
 * path finishes this activity, so it does not stay beneath the next screen.
 */
package com.velvonex.core.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

/**
 * 描述: 用户隐私政策概览界面
 */
public class PrivacyAgreementOverViewActivity extends BaseActivity {

    private ImageView mClose;
    private TextView mPrivacyAgreementDetail;
    private Button mAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on every creation, including each return from the detail screen, because that
        // path starts a new instance.
        VelvonexStatisticsUtil.getInstance().saveEvent(this, "jhsdk_privacy_outline_open");
    }

    /**
     * 初始化传递过来的参数
     */
    @Override
    public void initVariable() {
        mClose = findViewById(ResourceUtils.getId(this, "jh_close"));
        mAgree = findViewById(ResourceUtils.getId(this, "jh_agree"));
        mPrivacyAgreementDetail = findViewById(ResourceUtils.getId(this, "jh_privacy_agreement_detail"));
    }

    /**
     * 监听事件
     */
    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mPrivacyAgreementDetail.setOnClickListener(this);
        mAgree.setOnClickListener(this);
    }

    /**
     * Empty: the screen needs no content set in code.
     */
    @Override
    public void initView() {

    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_privacy_agreement_overview");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == mClose.getId()) {
            close();
        } else if (id == mPrivacyAgreementDetail.getId()) {
            privacyAgreementDetail();
        } else if (id == mAgree.getId()) {
            agree();
        }
    }

    /**
     * 关闭当前界面，跳转到隐私政策提示界面
     */
    private void close() {
        // Closing does not count as disagreeing. The warning screen is where disagree can be
        // chosen.
        Intent intent = new Intent(this, PrivacyAgreementWarningActivity.class);
        startActivity(intent);

        finish();
    }

    private void privacyAgreementDetail() {
        Intent intent = new Intent(this, PrivacyAgreementDetailActivity.class);
        // Tags the detail screen's origin so its close button reopens this overview.
        intent.putExtra(PrivacyAgreementDetailActivity.FRONT_ACTIVITY,
                PrivacyAgreementDetailActivity.PRIVACY_AGREEMENT_OVERVIEW_ACTIVITY);
        startActivity(intent);

        finish();
    }

    private void agree() {
        PrivacyAction.getInstance().getInnerListener().agree();
        finish();
    }
}

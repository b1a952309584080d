/*
 * Second privacy prompt, reached when the overview is closed, and the only shown screen that
 * offers disagree. It logs an open event and lets the user read the full policy, agree or
 * disagree. Both choices go through PrivacyAction's inner listener, so agreement is stored and
 * disagreement is forwarded without being stored. Every action finishes this activity.
 */
package com.velvonex.core.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

/**
 * 描述: 用户隐私政策提示界面
 */
public class PrivacyAgreementWarningActivity extends BaseActivity {

    private TextView mPrivacyAgreementDetail;
    private Button mAgree;
    private Button mDisagree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged each time a new instance is created, including on return from the detail screen.
        VelvonexStatisticsUtil.getInstance().saveEvent(this, "jhsdk_privacy_notice_open");
    }

    /**
     * 初始化传递过来的参数
     */
    @Override
    public void initVariable() {
        mAgree = findViewById(ResourceUtils.getId(this, "jh_agree"));
        mPrivacyAgreementDetail = findViewById(ResourceUtils.getId(this, "jh_privacy_agreement_detail"));
        mDisagree = findViewById(ResourceUtils.getId(this, "jh_disagree"));
    }

    /**
     * 监听事件
     */
    @Override
    public void initListener() {
        mPrivacyAgreementDetail.setOnClickListener(this);
        mAgree.setOnClickListener(this);
        mDisagree.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_privacy_agreement_warning");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == mPrivacyAgreementDetail.getId()) {
            privacyAgreementDetail();
        } else if (id == mAgree.getId()) {
            agree();
        } else if (id == mDisagree.getId()) {
            disagree();
        }
    }

    private void privacyAgreementDetail() {
        Intent intent = new Intent(this, PrivacyAgreementDetailActivity.class);
        // Tagged so the detail screen's close returns here, not to the overview.
        intent.putExtra(PrivacyAgreementDetailActivity.FRONT_ACTIVITY, PrivacyAgreementDetailActivity.PRIVACY_AGREEMENT_WARNING_ACTIVITY);
        startActivity(intent);

        finish();
    }

    private void agree() {
        PrivacyAction.getInstance().getInnerListener().agree();
        finish();
    }

    /**
     * No consent flag is written, so a later showPrivacy does not take the stored-consent
     * shortcut.
     */
    private void disagree() {
        PrivacyAction.getInstance().getInnerListener().disagree();
        finish();
    }
}

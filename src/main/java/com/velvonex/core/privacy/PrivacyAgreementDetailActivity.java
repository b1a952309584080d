/*
 * Shows the full privacy policy in a WebView and lets the user agree or go back. The opening
 * screen passes FRONT_ACTIVITY in the extras, so close returns to the overview or the warning
 * screen it came from. Agreeing goes through PrivacyAction's inner listener, which stores consent.
 * initVariable looks up the views that initListener and initView then use.
 */
package com.velvonex.core.privacy;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

/**
 * 描述: 用户隐私政策详细活动
 */
public class PrivacyAgreementDetailActivity extends BaseActivity {

    /**
     * Intent extra key; callers set it to one of the two constants below.
     */
    static final String FRONT_ACTIVITY = "FRONT_ACTIVITY";
    static final int PRIVACY_AGREEMENT_OVERVIEW_ACTIVITY = 1;
    static final int PRIVACY_AGREEMENT_WARNING_ACTIVITY = 2;

    /**
     * Always overwritten in initVariable from the extras, so this default is never used by close.
     */
    private int mFrontActivity = PRIVACY_AGREEMENT_OVERVIEW_ACTIVITY;
    private ImageView mClose;
    private Button mAgree;
    private WebView mWebView;

    /**
     * 初始化传递过来的参数
     */
    @Override
    public void initVariable() {
        mClose = findViewById(ResourceUtils.getId(this, "jh_close"));
        mAgree = findViewById(ResourceUtils.getId(this, "jh_agree"));
        mWebView = findViewById(ResourceUtils.getId(this, "jh_privacy_agreement_detail"));
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // getExtras() must be non-null, so every caller has to put FRONT_ACTIVITY. If the key is
        // missing, getInt yields 0.
        mFrontActivity = getIntent().getExtras().getInt(FRONT_ACTIVITY);
    }

    /**
     * 监听事件
     */
    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mAgree.setOnClickListener(this);
    }

    /**
     * 设置显示内容
     */
    @Override
    public void initView() {
        // hasLogo carries the string form of MetaInfo.hasShowLogo's result, for example true gives
        // "...secret_agree?hasLogo=true".
        String url = String.format("https://sdk-server.example/index.html#/secret_agree?hasLogo=%s",
                MetaInfo.hasShowLogo(this));
        mWebView.loadUrl(url);
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_privacy_agreement_detail");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == mClose.getId()) {
            close();
        } else if (id == mAgree.getId()) {
            agree();
        }
    }

    /**
     * 关闭当前界面，跳转回打开本界面的隐私政策概览或提示界面
     */
    private void close() {
        // Only the overview constant (1) selects the overview. Any other value, including 0 from a
        // missing extra, opens the warning screen.
        if (mFrontActivity == PRIVACY_AGREEMENT_OVERVIEW_ACTIVITY) {
            Intent intent = new Intent(this, PrivacyAgreementOverViewActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PrivacyAgreementWarningActivity.class);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Stores consent and reports it to the caller through PrivacyAction, then closes without
     * reopening any other privacy screen.
     */
    private void agree() {
        PrivacyAction.getInstance().getInnerListener().agree();
        finish();
    }
}

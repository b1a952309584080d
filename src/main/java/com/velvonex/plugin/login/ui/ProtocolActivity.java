/*
 * Shows a protocol page in a WebView under a title that depends on a flag. The URL and the flag
 * come from the launching intent's action_params bundle and are read in initVariable, then used in
 * initView, so initVariable must run first. Tapping the close icon finishes the screen.
 */
package com.velvonex.plugin.login.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.sdk.mkt.R;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener{

    public static final String PROTOCOL_FLAG = "PROTOCOL_FLAG";
    public static final String PROTOCOL_URL = "PROTOCOL_URL";
    /**
     * Flag 1 selects the user agreement title; any other value, including the 0 that getInt
     * returns for a missing key, selects the privacy title.
     */
    public static final int USER_PROTOCOL_FLAG = 1;
    public static final int PRIVACY_PROTOCOL_FLAG = 2;

    private TextView mProtocolTitle;
    private ImageView mProtocolClose;
    private WebView mProtocolContent;

    private String mProtocolUrl;
    private int mProtocolFlag;

    @Override
    public void initVariable() {
        mProtocolTitle = (TextView) findViewById(R.id.jh_protocol_title);
        mProtocolClose = (ImageView) findViewById(R.id.jh_protocol_close);
        mProtocolContent = (WebView) findViewById(R.id.jh_protocol_content);
        mProtocolContent.getSettings().setJavaScriptEnabled(true);
        // Both reads require the intent to carry a bundle under action_params; a missing URL key
        // yields null.
        mProtocolUrl = getIntent().getBundleExtra("action_params").getString(PROTOCOL_URL);
        mProtocolFlag = getIntent().getBundleExtra("action_params").getInt(PROTOCOL_FLAG);
    }

    @Override
    public void initListener() {
        mProtocolClose.setOnClickListener(ProtocolActivity.this);
    }

    @Override
    public void initView() {
        mProtocolContent.loadUrl(mProtocolUrl);
        if (mProtocolFlag == USER_PROTOCOL_FLAG) {
            mProtocolTitle.setText("用户注册服务协议");
        } else {
            mProtocolTitle.setText("隐私政策");
        }
    }

    @Override
    public int getContentView() {
        return R.layout.jh_activity_protocol;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registers this listener, so any click here closes the page after
        // dropping the WebView reference.
        if (mProtocolContent != null) {
            mProtocolContent = null;
        }
        finish();
    }
}

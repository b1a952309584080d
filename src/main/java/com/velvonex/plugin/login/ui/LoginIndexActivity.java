/*
 * Shows the first login choice screen, with buttons for quick game, account login and phone login,
 * and records an analytics event on creation. getContentView picks a layout with or without a logo
 * from MetaInfo.hasShowLogo. Each button forwards to a helper inherited from BaseAccountActivity.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.sdk.mkt.R;

public class LoginIndexActivity extends BaseAccountActivity implements View.OnClickListener {

    private ImageView mQuickGame;
    private ImageView mAccountLogin;
    private ImageView mPhoneLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //数据上报
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "jhsdk_first_open");

    }

    @Override
    public void initVariable() {
        mQuickGame = (ImageView)findViewById(R.id.jh_quick_game);
        mAccountLogin = (ImageView)findViewById(R.id.jh_account_login);
        mPhoneLogin = (ImageView)findViewById(R.id.jh_phone_login);
    }

    @Override
    public void initListener() {
        mQuickGame.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mPhoneLogin.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public int getContentView() {
        // Both layout variants have to define the three button ids that initVariable looks up;
        // otherwise findViewById returns null and initListener fails.
        if (MetaInfo.hasShowLogo(this)){
            return R.layout.jh_activity_login_index_with_logo;
        }else {
            return R.layout.jh_activity_login_index_no_logo;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.jh_quick_game) {
            // Logs the activity instance before the quick game flow starts.
            Log.d(this + ":quickGame");
            quickGame();
        } else if (id == R.id.jh_account_login) {
            // The account-login button is routed to jumpToAccountRegisterActivity.
            jumpToAccountRegisterActivity();
        } else if (id == R.id.jh_phone_login) {
            jumpToPhoneLoginActivity();
        }
    }
}

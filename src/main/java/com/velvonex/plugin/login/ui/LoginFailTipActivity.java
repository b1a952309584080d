/*
 * Shows a screen after a failed login with a single button leading to customer service, and
 * records an analytics event each time the activity is created.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.plugin.pay.ui.ContactServiceActivity;
import com.velvonex.sdk.mkt.R;

public class LoginFailTipActivity extends BaseActivity implements View.OnClickListener {

    private Button mContactService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //数据上报
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "jhsdk_placate_pop_open");
    }

    @Override
    public void initVariable() {
        mContactService = (Button)findViewById(R.id.jh_contact_service);
    }

    @Override
    public void initListener() {
        mContactService.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public int getContentView() {
        return R.layout.jh_activity_login_fail_tip;
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; this class then reacts only to the
        // contact-service button.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.jh_contact_service) {
            contactService();
        }
    }

    private void contactService(){
        // Opens ContactServiceActivity with an empty bundle, since no data from this screen is
        // needed there.
        startActivity(true, new Bundle(), ContactServiceActivity.class);
    }
}

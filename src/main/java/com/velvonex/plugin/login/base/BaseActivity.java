package com.velvonex.plugin.login.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.widget.DialogHelper;
import com.velvonex.plugin.login.widget.IDialog;

/**
 * Base of the login screens: sets the content view, then runs initVariable, initListener and
 * initView in that order, so a prefill in initView reaches the watchers set in initListener.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, IDialog {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        initVariable();
        initListener();
        initView();
    }

    public abstract void initVariable();

    public abstract void initListener();

    public abstract void initView();

    public abstract int getContentView();

    /**
     * Views tagged with a String event id are logged for analytics; untagged views are ignored.
     */
    @Override
    public void onClick(View view) {
        // A tag that is not a String throws ClassCastException here.
        String eventId = (String) view.getTag();
        if (eventId != null) {
            AnalysisUtils.getInstance().saveAnalysisEvent(this, eventId);
        }
    }

    protected void showToast(String msg) {
        ToastUtil.getInstance(this).showShortToast(msg);
    }

    /**
     * Opens another screen with the extras under "action_params", the key the screens read.
     */
    protected void startActivity(boolean finishSelf, Bundle extras, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("action_params", extras);
        startActivity(intent);
        // Called right after startActivity to turn off the transition animation for both screens.
        overridePendingTransition(0, 0);
        if (finishSelf) {
            // Finishing after the start keeps this screen from showing again on back.
            finish();
        }
    }

    @Override
    public void showMyDialog() {
        DialogHelper.showProgressDialog(this);
    }

    @Override
    public void showMyDialog(String msg) {
        DialogHelper.showProgressDialog(this, msg);
    }

    @Override
    public void showMyDialog(int msgId) {
        DialogHelper.showProgressDialog(this, msgId);
    }

    @Override
    public void hideMyDialog() {
        DialogHelper.hideProgressDialog();
    }
}

/*
 * An activity base that runs a fixed setup sequence and sends permission requests through one
 * PermissionUtil per screen. requestPermissions starts a request and onRequestPermissionsResult
 * passes the system's answer on, so a subclass that overrides the latter must call super or its
 * listener never fires.
 */
package com.velvonex.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.utils.PermissionUtil;

/**
 * Base of the SDK's own screens: mContext is set before the content view, then initVariable,
 * initView and initListener run in that order.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Context mContext;
    private PermissionUtil mPermissionUtil = new PermissionUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setContentView and the init hooks, so each hook can use it.
        mContext = this;
        setContentView(getContentView());
        initVariable();
        initView();
        initListener();
    }

    public abstract int getContentView();

    public abstract void initVariable();

    public abstract void initListener();

    public abstract void initView();

    /**
     * Empty default; a subclass that registers itself as a click listener overrides it.
     */
    @Override
    public void onClick(View view) {
    }

    protected void requestPermissions(String[] permissions, PermissionListener listener) {
        mPermissionUtil.requestPermissions(this, permissions, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super, so the pending listener gets its answer.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

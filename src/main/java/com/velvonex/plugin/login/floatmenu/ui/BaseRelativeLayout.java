/*
 * Base for the floating menu panels. The constructor makes the view its own click listener and
 * inflates content through getContentView. Then, on each attach to a window, it runs initVariable,
 * initView and initListener in that order. The default onClick records an analytics event named by
 * the clicked view's tag. The IDialog methods pass progress-dialog requests to DialogHelper.
 */
package com.velvonex.plugin.login.floatmenu.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.plugin.login.widget.DialogHelper;
import com.velvonex.plugin.login.widget.IDialog;

public abstract class BaseRelativeLayout extends RelativeLayout implements View.OnClickListener, IDialog {

    protected Context mContext;

    public BaseRelativeLayout(Context context) {
        super(context);
        mContext = context;
        setOnClickListener(this);
        // Runs inside the superclass constructor, before subclass constructors assign their own
        // fields, so implementations must not use those fields here.
        getContentView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, so re-attaching repeats lookups, view setup and listener
        // registration. initVariable goes first because the others use the views it finds.
        initVariable();
        initView();
        initListener();
    }

    /**
     * 初始化变量
     */
    public abstract void initVariable();

    /**
     * 初始化View
     */
    public abstract void initView();

    /**
     * 获取ContentView
     */
    public abstract void getContentView();

    /**
     * 初始化监听器
     */
    public abstract void initListener();

    @Override
    public void onClick(View view) {
        // The tag must be a String or null, otherwise the cast throws. Subclasses that override
        // onClick without calling super skip this logging.
        String eventId = (String) view.getTag();
        if (eventId != null) {
            AnalysisUtils.getInstance().saveAnalysisEvent(mContext, eventId);
        }
    }

    @Override
    public void showMyDialog() {
        DialogHelper.showProgressDialog(mContext);
    }

    @Override
    public void showMyDialog(String msg) {
        DialogHelper.showProgressDialog(mContext, msg);
    }

    @Override
    public void showMyDialog(int msgId) {
        DialogHelper.showProgressDialog(mContext, msgId);
    }

    @Override
    public void hideMyDialog() {
        DialogHelper.hideProgressDialog();
    }
}

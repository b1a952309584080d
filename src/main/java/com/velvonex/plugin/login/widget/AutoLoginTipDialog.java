/*
 * Shows a top-of-screen welcome banner after login that closes itself about two seconds later. The
 * constructor sets up a fullscreen, top-aligned window with the layout and animation. onCreate
 * finds the views, reads the IS_AUTO_LOGIN preference, arranges the text and switch-account button
 * to match, and starts a daemon Timer. Tapping switch account stops the timer, cancels the dialog
 * and notifies the listener.
 */
package com.velvonex.plugin.login.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.sdk.mkt.R;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginTipDialog extends Dialog implements View.OnClickListener{
    private TextView mWelcomeContent;
    private TextView mSwitchAccount;
    private Context mContext;
    private User mUser;
    /**
     * Read from the IS_AUTO_LOGIN preference in initVariable, defaulting to false.
     */
    private boolean isAutoLogin;//true：自动登录状态 false：手动
    private Timer mTimer;

    public AutoLoginTipDialog(Context context, User user,
                              OnSwitchAccountListener switchAccountListener) {
        super(context, R.style.jh_dialog_auto_login_tip_style);
        this.mContext = context;
        this.mUser = user;
        this.mOnSwitchAccountListener = switchAccountListener;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.jh_dialog_auto_login_tip);
        Window window = getWindow();
        if (null != window) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Point point = new Point();
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            window.getWindowManager().getDefaultDisplay().getSize(point);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.jh_dialog_auto_login_tip_animation_style);
            window.setGravity(Gravity.TOP);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariable must run first, because initView, initListener and schedule all use the
        // views and timer it sets.
        initVariable();
        initView();
        initListener();
        schedule();
    }

    /**
     * 定时器
     */
    private void schedule() {
        // Ticks at 0 ms and then every 1000 ms: time goes 3→2 at 0 s, 2→1 at 1 s, and at 2 s the
        // task sees 1 and posts the close.
        mTimer.schedule(new TimerTask() {
            private int time = 3;
            @Override
            public void run() {
                if (time ==1){
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTimer.cancel();
                            AutoLoginTipDialog.this.cancel();
                        }
                    });
                }else {
                    time--;
                }
            }
        },0,1000);
    }

    private void initView() {
        // In manual login the text is centred and the switch button hidden. In auto login the text
        // gets a 17dp left margin and the button stays visible.
        if(!isAutoLogin){//手动登录状态
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWelcomeContent.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mWelcomeContent.setLayoutParams(layoutParams);
            mSwitchAccount.setVisibility(View.GONE);
        }else{
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWelcomeContent.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dip2px(mContext,17.0f);
            mWelcomeContent.setLayoutParams(layoutParams);
        }
        // User type 2 with a non-null phone number greets by phone number; every other user is
        // greeted by user name.
        if(mUser.getUserType()==2&&mUser.getPhoneNumber()!=null){
            mWelcomeContent.setText(mUser.getPhoneNumber()+"，欢迎进入游戏");
        }else{
            mWelcomeContent.setText(mUser.getUserName()+"，欢迎进入游戏");
        }

    }

    private void initListener() {
        mSwitchAccount.setOnClickListener(this);
    }

    private void initVariable() {
        mWelcomeContent = (TextView) findViewById(R.id.jh_account_welcome);
        mSwitchAccount = (TextView) findViewById(R.id.jh_switch_account);
        // A daemon timer thread does not keep the process alive.
        mTimer = new Timer(true);
        isAutoLogin = SharedPreferencesHelper.getBoolean(mContext, "IS_AUTO_LOGIN",false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jh_switch_account) {
            // The timer is cancelled first so a pending tick cannot post a second cancel.
            mTimer.cancel();
            cancel();
            mOnSwitchAccountListener.onSwitchAccount();
        }
    }


    private OnSwitchAccountListener mOnSwitchAccountListener;
    public interface OnSwitchAccountListener {

        /**
         * 点击切换账号按钮回调
         */
        void onSwitchAccount();
    }
}

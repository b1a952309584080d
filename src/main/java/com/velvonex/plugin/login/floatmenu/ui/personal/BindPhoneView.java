/*
 * Lets the latest logged-in user bind a phone number in two steps: first request an SMS code for
 * the typed number, then submit the number together with that code. Both requests go through
 * HttpHelper, with a progress dialog shown before each request and hidden in its callback. A
 * successful send disables the code button and starts a 60-second countdown. A successful bind
 * stores a masked copy of the number locally and moves to the bound-phone screen. Subclasses reuse
 * the layout, fields and code request, and override confirm to change the final request.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Inputs, user and container are protected so the change-phone subclass can read them in its own
 * confirm.
 */
public class BindPhoneView extends BaseRelativeLayout {
    private ImageView mBack;
    protected EditText mPhone;
    private ImageView mPhoneDelete;
    protected EditText mVerifyCode;
    private ImageView mVerifyCodeDelete;
    private Button mGetVerifyCode;
    private Button mConfirm;

    protected User mCurrentUser;
    protected PersonalCenterContainer mPersonalCenterContainer;

    /**
     * Records the bind-phone analytics event on every attach to a window, so attaching the same
     * instance again counts again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 统计绑定手机号
        AnalysisUtils.getInstance().saveAnalysisEvent(this.mContext,
                "jhsdk_user_phonebind");
    }

    public BindPhoneView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        mPhone = findViewById(R.id.jh_edit_phone);
        mPhoneDelete = findViewById(R.id.jh_phone_delete);
        mVerifyCode = findViewById(R.id.jh_edit_verify_code);
        mVerifyCodeDelete = findViewById(R.id.jh_verify_code_delete);
        mGetVerifyCode = findViewById(R.id.jh_get_verify_code);
        mConfirm = findViewById(R.id.jh_confirm);

        // Its id and access token authenticate the bind request, and its phone fields are changed
        // in place on success.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mPhoneDelete.setOnClickListener(this);
        mVerifyCodeDelete.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        // Each clear icon follows its field: INVISIBLE while the field is empty, which keeps the
        // icon's space so the layout does not shift, and VISIBLE otherwise.
        mPhone.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhoneDelete.setVisibility(mPhone.getText().toString().equals("") ? INVISIBLE : VISIBLE );
            }
        });

        mVerifyCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mVerifyCodeDelete.setVisibility(mVerifyCode.getText().toString().equals("") ? INVISIBLE : VISIBLE );
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_bind_phone_view, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();

        } else if (id == R.id.jh_phone_delete) {
            phoneDelete();

        } else if (id == R.id.jh_verify_code_delete) {
            verifyCodeDelete();

        } else if (id == R.id.jh_get_verify_code) {
            getVerifyCode();

        } else if (id == R.id.jh_confirm) {
            confirm();

        }
    }

    private void phoneDelete() {
        mPhone.setText("");
    }

    private void verifyCodeDelete() {
        mVerifyCode.setText("");
    }

    /**
     * The task runs at once and then every 1000 ms on a daemon timer thread, but each tick posts
     * its work to the UI thread, so time is only read and changed there. Ticks show 60, 59 … 1,
     * because time-- formats the value and then decrements it. The 61st tick, about 60 s in, finds
     * time at 0, cancels the timer and restores the clickable button with its normal text and
     * background. The cast needs mContext to be an Activity.
     */
    private void schedule() {
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            private int time = 60;
            @Override
            public void run() {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time == 0) {
                            timer.cancel();
                            mGetVerifyCode.setClickable(true);
                            mGetVerifyCode.setText("获取验证码");
                            mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable
                                    .jh_selector_verification_code_button));
                        } else {
                            mGetVerifyCode.setText(String.format("重新获取(%ss)", time--));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Checks run locally before any network call: an empty number, or one that VerifyUtil rejects,
     * shows a toast and returns without opening the dialog.
     */
    private void getVerifyCode() {
        String phoneNumber = mPhone.getText().toString();
        if (phoneNumber.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请先输入手机号");
            return;
        }

        if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
            ToastUtil.getInstance(mContext).showShortToast("请输入正确的手机号");
            return;
        }

        showMyDialog();
        HttpHelper.sendCodeV1(mContext, phoneNumber, "bind_phone", new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                hideMyDialog();
                // The button is disabled and the countdown started only after the server reports
                // success, so a failed send leaves the button usable for a retry and shows the
                // server's message instead.
                int code = result.getStatusCode();
                if (code == StatusCode.SUCCESS) {
                    ToastUtil.getInstance(mContext).showShortToast("验证码已发送，请注意查收");

                    mGetVerifyCode.setClickable(false);
                    mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.jh_verification_code_disable));
                    schedule();
                } else {
                    ToastUtil.getInstance(mContext).showShortToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 绑定手机动作（换绑手机号时由子类重写）
     */
    protected void confirm() {
        // Checks run in order (empty number, empty code, then number format), and each one stops
        // with its own toast before any request is built.
        final String phoneNumber = mPhone.getText().toString();
        String verifyCode = mVerifyCode.getText().toString();

        if (phoneNumber.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入手机号");
            return;
        }

        if (verifyCode.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入验证码");
            return;
        }

        //检查手机号是否合法
        if (VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
            // A fresh User carries only the id, token and new number, so mCurrentUser stays
            // unchanged unless the server accepts the bind.
            User user = new User();
            user.setUserId(mCurrentUser.getUserId());
            user.setPhoneNumber(phoneNumber);
            user.setAccessToken(mCurrentUser.getAccessToken());

            showMyDialog();
            HttpHelper.bindPhone(mContext, verifyCode, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();

                    int code = result.getStatusCode();
                    if (code == StatusCode.SUCCESS) {
                        ToastUtil.getInstance(mContext).showLongToast("绑定成功，可用此手机号直接登录~");
                        //修改当前用户信息
                        mCurrentUser.setPhoneNumber(phoneNumber);
                        // For 13812345678, substring(0, 3) is 138 and substring(7) is 5678, which
                        // gives 138****5678.
                        String bindPhone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                        mCurrentUser.setBindPhone(bindPhone);

                        //更新到本地缓存
                        UserDao.getInstance(mContext).updatePhone(mCurrentUser);

                        // The new AlreadyBindPhoneView reads the stored user in initVariable, so
                        // it picks up the phone that updatePhone just saved.
                        mPersonalCenterContainer.goNextViewAndPopCurrentView(
                                new AlreadyBindPhoneView(mContext, mPersonalCenterContainer));

                    } else {
                        ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
                    }
                }
            });
        } else {
            ToastUtil.getInstance(mContext).showShortToast("手机号不正确");
        }
    }
}

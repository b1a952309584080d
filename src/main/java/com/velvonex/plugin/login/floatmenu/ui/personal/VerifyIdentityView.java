/*
 * Runs the identity check before a phone change: it sends an SMS code to the latest logged-in
 * user's stored phone number, checks the typed code with the server, and on success opens
 * ChangePhoneView with that code. onClick dispatches by view id to private handlers, and a text
 * watcher shows the clear icon only while the code field has text. After a successful send, a note
 * names the bound number and the send button is locked under a 60-second countdown driven by a
 * daemon Timer whose ticks are posted to the UI thread.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.velvonex.sdk.mkt.R;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyIdentityView extends BaseRelativeLayout {
    private ImageView mBack;
    private TextView mSendNote;
    private EditText mVerifyCode;
    private Button mGetVerifyCode;
    private ImageView mVerifyCodeDelete;
    private Button mConfirm;
    private PersonalCenterContainer mPersonalCenterContainer;
    /**
     * Read once in initVariable; its phone number is both where the code is sent and what it is
     * verified against.
     */
    private User mCurrentUser;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logs an analytics event on every attach to a window.
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext,"jhsdk_user_changephone");
    }

    public VerifyIdentityView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mBack = (ImageView) findViewById(R.id.jh_back);
        mSendNote = (TextView) findViewById(R.id.jh_send_note);
        mVerifyCode = (EditText) findViewById(R.id.jh_edit_verify_code);
        mGetVerifyCode = (Button) findViewById(R.id.jh_get_verify_code);
        mVerifyCodeDelete = (ImageView) findViewById(R.id.jh_verify_code_delete);
        mConfirm = (Button) findViewById(R.id.jh_confirm);
        // getVerifyCode and confirm both read this user, so initVariable must have run before any
        // click reaches them.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mVerifyCodeDelete.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        mVerifyCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE keeps the icon's space so the field does not resize as the code is
                // typed or cleared.
                mVerifyCodeDelete.setVisibility(mVerifyCode.getText().toString().equals("") ? INVISIBLE : VISIBLE);
            }
        });
    }

    @Override
    public void initView() {
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_verify_identity_view, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();
        } else if (id == R.id.jh_verify_code_delete) {
            verifyCodeDelete();
        } else if (id == R.id.jh_get_verify_code) {
            getVerifyCode();
        } else if (id == R.id.jh_confirm) {
            confirm();
        }
    }

    private void verifyCodeDelete() {
        mVerifyCode.setText("");
    }

    private void schedule() {
        // A daemon timer, cancelled from inside its own task when the count reaches 0.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            private int time = 60;

            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks 0 to 59 show 60 down to 1 seconds; tick 60 stops the timer and
                        // unlocks the button.
                        if (time == 0) {
                            timer.cancel();
                            mGetVerifyCode.setClickable(true);
                            mGetVerifyCode.setText("获取验证码");
                            mGetVerifyCode.setBackground(getResources().getDrawable
                                    (R.drawable.jh_selector_verification_code_button));
                        } else {
                            mGetVerifyCode.setText(String.format("重新获取(%ss)", time--));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void getVerifyCode() {
        // Nothing typed is read here: the request is built from the stored user's id, token and
        // phone number.
        showMyDialog();
        User user = new User();
        user.setUserId(mCurrentUser.getUserId());
        user.setAccessToken(mCurrentUser.getAccessToken());
        user.setPhoneNumber(mCurrentUser.getPhoneNumber());
        HttpHelper.sendCodeV2(mContext, "unbind_phone", user, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                hideMyDialog();
                if (result.getStatusCode() == StatusCode.SUCCESS) {
                    // The note becomes visible only after a successful send, and its text takes
                    // the user's bind phone value.
                    mSendNote.setVisibility(VISIBLE);
                    mSendNote.setText(String.format("已给号码%s发送了验证码", mCurrentUser.getBindPhone()));
                    mGetVerifyCode.setClickable(false);
                    mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.jh_verification_code_disable));
                    schedule();
                } else {
                    // On failure no note appears and the button stays enabled for a retry.
                    ToastUtil.getInstance(mContext).showShortToast(result.getMessage());
                }
            }
        });
    }

    private void confirm() {
        final String inputVerifyCode = mVerifyCode.getText().toString();
        // Only emptiness is checked here; the code's format is left to the server's answer.
        if (inputVerifyCode.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入验证码");
        } else {
            // Only the phone number and user id go with the typed code and the unbind_phone scene.
            User user = new User();
            user.setPhoneNumber(mCurrentUser.getPhoneNumber());
            user.setUserId(mCurrentUser.getUserId());
            showMyDialog();
            HttpHelper.verifyCode(mContext, inputVerifyCode, "unbind_phone", user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();
                    if (result.getStatusCode() == StatusCode.SUCCESS) {
                        // The code that passed verification is handed on to ChangePhoneView
                        // together with the container.
                        mPersonalCenterContainer.goNextView(new ChangePhoneView(mContext,
                                inputVerifyCode, mPersonalCenterContainer));
                    } else {
                        // A failed check leaves this view open with the typed code, so the user
                        // can edit it and confirm again.
                        ToastUtil.getInstance(mContext).showShortToast(result.getMessage());
                    }
                }
            });
        }
    }
}

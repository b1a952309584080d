/*
 * Shows a personal-center panel where the user types a phone number, requests an SMS code and sets
 * a new password. Clicks on the controls go to onClick, which dispatches by view id to small
 * private handlers, while text watchers show or hide the clear and eye icons as fields change.
 * Requesting a code sends the latest logged-in user's id and token plus the typed number to the
 * server, then locks the button under a 60-second countdown. A successful reset stores the new
 * password locally, closes the container and fires the float menu listener's logout callback.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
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
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordView extends BaseRelativeLayout {
    /**
     * Flipped on each eye-icon click; while false the next click masks the new password, while
     * true the next click shows it as plain text.
     */
    private boolean mIsNewPasswordVisibility = false;
    private PersonalCenterContainer mPersonalCenterContainer;

    /**
     * Read once in initVariable and not refreshed elsewhere in this class; its id and access token
     * go into both requests, and its password is overwritten after a successful reset.
     */
    private User mCurrentUser;
    private ImageView mBack;
    private EditText mPhone;
    private ImageView mPhoneDelete;
    private EditText mVerifyCode;
    private ImageView mVerifyCodeDelete;
    private Button mGetVerifyCode;
    private EditText mNewPassword;
    private ImageView mNewPasswordDelete;
    private ImageView mNewPasswordVisibility;
    private Button mConfirm;
    private TextView mBindPhone;

    /**
     * The container sizes this view to fill itself and is used later for back, forward and close
     * navigation.
     */
    public ResetPasswordView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Records an analytics event on every attach, so showing the view again logs again.
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext,"jhsdk_user_resetkey");
    }

    @Override
    public void getContentView() {
        // Inflates into this view itself; the findViewById lookups in initVariable find the
        // controls only once this layout is in place.
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_reset_password_view, this);
    }

    @Override
    public void initVariable() {
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
        mBack = (ImageView) findViewById(R.id.jh_back);
        mPhone = (EditText) findViewById(R.id.jh_edit_phone);
        mPhoneDelete = (ImageView) findViewById(R.id.jh_phone_delete);
        mVerifyCode = (EditText) findViewById(R.id.jh_edit_verify_code);
        mVerifyCodeDelete = (ImageView) findViewById(R.id.jh_verify_code_delete);
        mGetVerifyCode = (Button) findViewById(R.id.jh_get_verify_code);
        mNewPassword = (EditText) findViewById(R.id.jh_edit_new_password);
        mNewPasswordDelete = (ImageView) findViewById(R.id.jh_new_password_delete);
        mNewPasswordVisibility = (ImageView) findViewById(R.id.jh_new_password_visibility);
        mConfirm = (Button) findViewById(R.id.jh_confirm);
        mBindPhone = (TextView) findViewById(R.id.jh_bind_phone);
    }

    @Override
    public void initListener() {
        // The view itself handles every click, so each control registered here needs a matching id
        // branch in onClick.
        mBack.setOnClickListener(this);
        mPhoneDelete.setOnClickListener(this);
        mVerifyCodeDelete.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mNewPasswordDelete.setOnClickListener(this);
        mNewPasswordVisibility.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mBindPhone.setOnClickListener(this);

        mPhone.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the icon's space, so the field does not resize
                // as text is typed or cleared.
                mPhoneDelete.setVisibility(mPhone.getText().toString().equals("") ? INVISIBLE : VISIBLE);
            }
        });
        mVerifyCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mVerifyCodeDelete.setVisibility(mVerifyCode.getText().toString().equals("") ? INVISIBLE : VISIBLE);
            }
        });
        mNewPassword.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear and eye icons share one rule: both appear once the password field has
                // any text and both hide again when it is emptied.
                mNewPasswordDelete.setVisibility(mNewPassword.getText().toString().equals("") ? INVISIBLE : VISIBLE);
                mNewPasswordVisibility.setVisibility(mNewPassword.getText().toString().equals("") ? INVISIBLE : VISIBLE);
            }
        });
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View v) {
        // An id with no branch below falls through the chain and is ignored.
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();
        } else if (id == R.id.jh_phone_delete) {
            phoneDelete();
        } else if (id == R.id.jh_verify_code_delete) {
            verifyCodeDelete();
        } else if (id == R.id.jh_new_password_delete) {
            newPasswordDelete();
        } else if (id == R.id.jh_new_password_visibility) {
            setNewPasswordVisibility();
        } else if (id == R.id.jh_get_verify_code) {
            getVerifyCode();
        } else if (id == R.id.jh_confirm) {
            confirm();
        } else if (id == R.id.jh_bind_phone) {
            bindPhone();
        }
    }

    private void phoneDelete() {
        // Setting empty text fires the field's watcher, which then hides this clear icon.
        mPhone.setText("");
    }

    private void verifyCodeDelete() {
        mVerifyCode.setText("");
    }

    private void newPasswordDelete() {
        mNewPassword.setText("");
    }

    private void setNewPasswordVisibility() {
        // Trace from the initial false: the first click takes the else branch, masks the text and
        // sets the invisible-eye icon, then the flag becomes true; the second click shows plain
        // text with the visible-eye icon.
        if (mIsNewPasswordVisibility) {
            mNewPasswordVisibility.setImageResource(R.drawable.jh_password_visible);
            HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
            mNewPassword.setTransformationMethod(method);
        } else {
            TransformationMethod method = PasswordTransformationMethod.getInstance();
            mNewPassword.setTransformationMethod(method);
            mNewPasswordVisibility.setImageResource(R.drawable.jh_password_invisible);
        }
        mIsNewPasswordVisibility = !mIsNewPasswordVisibility;
    }

    private void schedule() {
        // A daemon timer, so its thread alone never keeps the process alive; it is cancelled from
        // inside its own task when the countdown ends.
        final Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            // Seconds left; read and decremented only inside the runnable posted to the UI thread,
            // so ticks never race on it.
            private int time = 60;

            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With 0 ms delay and 1000 ms period, ticks 0 to 59 show 60 down to 1
                        // seconds, and tick 60, about a minute after sending, finds time at 0,
                        // stops the timer and makes the button pressable again.
                        if (time == 0) {
                            timer.cancel();
                            mGetVerifyCode.setClickable(true);
                            mGetVerifyCode.setText("获取验证码");
                            mGetVerifyCode.setBackground(getResources().getDrawable
                                    (R.drawable.jh_selector_verification_code_button));
                        } else {
                            // Post-decrement formats the current value before lowering it, so the
                            // first label shows 60s.
                            mGetVerifyCode.setText(String.format("重新获取(%ss)", time--));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void getVerifyCode() {
        String phoneNumber = mPhone.getText().toString();
        // The empty check comes first so an empty field gets its own prompt rather than the
        // invalid-number one.
        if (phoneNumber.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请先输入手机号");
        } else if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
            ToastUtil.getInstance(mContext).showShortToast("请输入正确的手机号");
        } else {
            showMyDialog();
            // A fresh User carries only the id, token and the typed number, so the code goes to
            // the entered phone, not a stored one.
            User user = new User();
            user.setUserId(mCurrentUser.getUserId());
            user.setAccessToken(mCurrentUser.getAccessToken());
            user.setPhoneNumber(phoneNumber);
            HttpHelper.sendCodeV2(mContext, "forget_password", user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    // The loading dialog is hidden before the status is checked, so it closes on
                    // failure as well as success.
                    hideMyDialog();
                    if (result.getStatusCode() == StatusCode.SUCCESS) {
                        ToastUtil.getInstance(mContext).showShortToast("验证码已发送，请注意查收");
                        // Making the button unclickable before the countdown blocks a second
                        // request; schedule restores it after 60 seconds.
                        mGetVerifyCode.setClickable(false);
                        mGetVerifyCode.setBackground(getResources().getDrawable
                                (R.drawable.jh_verification_code_disable));
                        schedule();
                    } else {
                        // On failure the server's message is shown and the button stays enabled,
                        // so the user can retry at once.
                        ToastUtil.getInstance(mContext).showShortToast(result.getMessage());
                    }
                }
            });
        }
    }

    private void confirm() {
        final String inputPhoneNumber = mPhone.getText().toString();
        final String inputVerifyCode = mVerifyCode.getText().toString();
        final String inputNewPassword = mNewPassword.getText().toString();
        // Empty checks for all three fields run before any format check, and the first failing
        // check wins: with both phone and code empty, only the phone prompt appears.
        if (inputPhoneNumber.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入手机号");
        } else if (inputVerifyCode.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入验证码");
        } else if (inputNewPassword.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入密码");
        } else if (!VerifyUtil.isPhoneNumberLegal(inputPhoneNumber)) {
            ToastUtil.getInstance(mContext).showShortToast("手机号不正确");
        } else if (!VerifyUtil.isMsgCodeLegal(inputVerifyCode)) {
            ToastUtil.getInstance(mContext).showShortToast("请输入正确的验证码");
        } else if (!VerifyUtil.isPasswordLegal(inputNewPassword)) {
            ToastUtil.getInstance(mContext).showShortToast("请输入6-20位数字或字母");
        } else {
            // The code and new password go as separate arguments; the User holds only the id,
            // entered phone and token.
            User user = new User();
            user.setUserId(mCurrentUser.getUserId());
            user.setPhoneNumber(inputPhoneNumber);
            user.setAccessToken(mCurrentUser.getAccessToken());
            showMyDialog();
            HttpHelper.resetPassword(mContext, inputVerifyCode, inputNewPassword, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();
                    if (result.getStatusCode() == StatusCode.SUCCESS) {
                        ToastUtil.getInstance(mContext).showLongToast("设置新密码成功~");
                        // The new password is written to the stored user row before the container
                        // closes and the listener's logout callback runs.
                        mCurrentUser.setPassword(inputNewPassword);
                        UserDao.getInstance(mContext).updatePassword(mCurrentUser);
                        mPersonalCenterContainer.close();
                        mPersonalCenterContainer.getFloatMenuManager().getFloatMenuListener().onLogoutSuccess();
                    } else {
                        // Failures show the server's message and leave the form filled, so the
                        // user can correct it and resubmit.
                        ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
                    }
                }
            });
        }
    }

    private void bindPhone() {
        // A non-empty bind phone opens AlreadyBindPhoneView; an empty one opens BindPhoneView.
        if (!mCurrentUser.getBindPhone().equals("")) {
            mPersonalCenterContainer.goNextView(new AlreadyBindPhoneView(mContext, mPersonalCenterContainer));
        } else {
            mPersonalCenterContainer.goNextView(new BindPhoneView(mContext, mPersonalCenterContainer));
        }
    }
}

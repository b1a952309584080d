/*
 * Lets the logged-in user change their password inside the personal-center container and, on
 * success, saves the new password locally and logs out. initVariable loads the latest login user
 * and finds the widgets, initListener routes their taps to onClick and adds two text watchers, and
 * onClick hands each tap to a helper. Page changes go through the shared PersonalCenterContainer:
 * back returns to the previous page, and the forgot-password link pushes a reset page without
 * dropping this one.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

/**
 * 修改密码页面
 */
public class ModifyPasswordView extends BaseRelativeLayout {
    //返回
    private ImageView mBack;
    //旧密码输入框
    private EditText mOldPassword;
    //删除输入的旧密码
    private ImageView mOldPasswordDelete;
    //显示旧密码输入框内容
    private ImageView mOldPasswordVisibility;
    //新密码输入框
    private EditText mNewPassword;
    //删除输入的新密码
    private ImageView mNewPasswordDelete;
    //显示新密码输入框内容
    private ImageView mNewPasswordVisibility;
    //忘记旧密码
    private TextView mResetPassword;
    //确定
    private Button mConfirm;
    //记录是否显示旧密码
    private boolean mIsOldPasswordVisibility = false;
    //记录是否显示新密码
    private boolean mIsNewPasswordVisibility = false;
    //当前登录用户
    private User mCurrentUser;
    //个人中心容器
    private PersonalCenterContainer mPersonalCenterContainer;

    /**
     * 构造
     *
     * @param context                 上下文
     * @param personalCenterContainer 个人中心容器
     */
    public ModifyPasswordView(Context context, PersonalCenterContainer personalCenterContainer) {
        // The container reference is kept because back navigation, the reset link and the success
        // path all go through it; its fill layout params are the same ones PersonalView uses.
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    /**
     * 当View被附加到某个窗口的时候执行
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logs an analytics event each time this view is attached to a window; backFrontView
        // re-adds this same instance when leaving the reset page, so the event can be logged again
        // then.
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_user_changekey");
    }

    /**
     * 获取View
     */
    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_modify_password_view, this);
    }

    /**
     * 初始化变量
     */
    @Override
    public void initVariable() {
        // Its access token and user id go into the request and its password is updated on success,
        // so it must be non-null by the time confirm is tapped.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
        mBack = (ImageView) findViewById(R.id.jh_back);
        mOldPassword = (EditText) findViewById(R.id.jh_edit_old_password);
        mOldPasswordDelete = (ImageView) findViewById(R.id.jh_old_password_delete);
        mOldPasswordVisibility = (ImageView) findViewById(R.id.jh_old_password_visibility);
        mNewPassword = (EditText) findViewById(R.id.jh_edit_new_password);
        mNewPasswordDelete = (ImageView) findViewById(R.id.jh_new_password_delete);
        mNewPasswordVisibility = (ImageView) findViewById(R.id.jh_new_password_visibility);
        mResetPassword = (TextView) findViewById(R.id.jh_reset_password);
        mConfirm = (Button) findViewById(R.id.jh_confirm);
    }

    /**
     * 设置监听器
     */
    @Override
    public void initListener() {
        // Every listener below uses a field found in initVariable, so that method must have run
        // first.
        mBack.setOnClickListener(this);
        mResetPassword.setOnClickListener(this);
        mOldPasswordDelete.setOnClickListener(this);
        mOldPasswordVisibility.setOnClickListener(this);
        mNewPasswordDelete.setOnClickListener(this);
        mNewPasswordVisibility.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        // Both watchers read the field's whole text, not the changed range. The icons show
        // whenever the field is non-empty and hide when it empties, including after a delete tap
        // clears it. INVISIBLE keeps their layout space.
        mOldPassword.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //显示旧密码删除图标
                mOldPasswordDelete.setVisibility(mOldPassword.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
                //显示旧密码可见性
                mOldPasswordVisibility.setVisibility(mOldPassword.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // Mirrors the old-password watcher for the new-password field and its two icons.
        mNewPassword.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //显示新密码删除图标
                mNewPasswordDelete.setVisibility(mNewPassword.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
                //显示新密码可见性
                mNewPasswordVisibility.setVisibility(mNewPassword.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * 处理业务
     */
    @Override
    public void initView() {

    }

    /**
     * 按钮点击
     *
     * @param v 按钮
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        //返回
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();
        //删除输入的旧密码
        } else if (id == R.id.jh_old_password_delete) {
            oldPasswordDelete();
        //显示旧密码输入框内容
        } else if (id == R.id.jh_old_password_visibility) {
            setOldPasswordVisibility();
        //删除输入的新密码
        } else if (id == R.id.jh_new_password_delete) {
            newPasswordDelete();
        //显示新密码输入框内容
        } else if (id == R.id.jh_new_password_visibility) {
            setNewPasswordVisibility();
        //确定
        } else if (id == R.id.jh_confirm) {
            modifyPassword();
        //忘记旧密码
        } else if (id == R.id.jh_reset_password) {
            // goNextView keeps this page on the container's stack, so backing out of the reset
            // page brings back this same instance with its typed text.
            mPersonalCenterContainer.goNextView(new ResetPasswordView(mContext, mPersonalCenterContainer));
        }
    }

    /**
     * 删除输入的旧密码
     */
    private void oldPasswordDelete() {
        mOldPassword.setText("");
    }

    /**
     * 删除输入的新密码
     */
    private void newPasswordDelete() {
        mNewPassword.setText("");
    }

    /**
     * 旧密码输入框内容可见性的控制
     */
    private void setOldPasswordVisibility() {
        // The flag starts false, so the first tap takes the else branch. It masks the field with
        // PasswordTransformationMethod, sets the invisible icon and turns the flag true. The
        // second tap shows plain text through HideReturnsTransformationMethod with the visible
        // icon.
        if (mIsOldPasswordVisibility) {
            mOldPasswordVisibility.setImageResource(R.drawable.jh_password_visible);
            HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
            mOldPassword.setTransformationMethod(hideReturnsTransformationMethod);
        } else {
            PasswordTransformationMethod passwordTransformationMethod = PasswordTransformationMethod.getInstance();
            mOldPassword.setTransformationMethod(passwordTransformationMethod);
            mOldPasswordVisibility.setImageResource(R.drawable.jh_password_invisible);
        }
        mIsOldPasswordVisibility = !mIsOldPasswordVisibility;
    }

    /**
     * 新密码输入框内容可见性的控制
     */
    private void setNewPasswordVisibility() {
        // Same two-state toggle, with its own flag, so the two fields switch independently.
        if (mIsNewPasswordVisibility) {
            mNewPasswordVisibility.setImageResource(R.drawable.jh_password_visible);
            HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
            mNewPassword.setTransformationMethod(hideReturnsTransformationMethod);
        } else {
            PasswordTransformationMethod passwordTransformationMethod = PasswordTransformationMethod.getInstance();
            mNewPassword.setTransformationMethod(passwordTransformationMethod);
            mNewPasswordVisibility.setImageResource(R.drawable.jh_password_invisible);
        }
        mIsNewPasswordVisibility = !mIsNewPasswordVisibility;
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        // Both are final so the callback can still read newPassword when saving it after success.
        final String oldPassword = mOldPassword.getText().toString();
        final String newPassword = mNewPassword.getText().toString();
        // Only the exact empty string is rejected; whitespace-only input is sent as is. The
        // old-password check runs first, so when both fields are empty only its toast shows.
        if (oldPassword.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入旧密码");
        } else if (newPassword.equals("")) {
            ToastUtil.getInstance(mContext).showShortToast("请输入新密码");
        } else {
            // The request gets a fresh User holding just the current user's access token and user
            // id, not the whole stored record.
            User user = new User();
            user.setAccessToken(mCurrentUser.getAccessToken());
            user.setUserId(mCurrentUser.getUserId());
            // The dialog shown here is hidden first thing in the callback, whether or not the
            // change succeeded.
            showMyDialog();
            HttpHelper.changePassword(mContext, oldPassword, newPassword, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    hideMyDialog();
                    if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                        // The new password is set on the in-memory user, and
                        // UserDao.updatePassword then persists that same object. After that the
                        // container closes, and only then does the float menu listener get
                        // onLogoutSuccess.
                        ToastUtil.getInstance(mContext).showLongToast("修改密码成功~");
                        //变更保存的密码
                        mCurrentUser.setPassword(newPassword);
                        UserDao.getInstance(mContext).updatePassword(mCurrentUser);
                        mPersonalCenterContainer.close();
                        //修改密码成功后退出登录
                        mPersonalCenterContainer.getFloatMenuManager().getFloatMenuListener().onLogoutSuccess();
                    } else {
                        // Any status other than StatusCode.SUCCESS shows the returned message and
                        // leaves the page and its input unchanged.
                        ToastUtil.getInstance(mContext).showLongToast(responseResult.getMessage());
                    }
                }
            });
        }
    }
}

/*
 * Shows the logged-in user's account summary in the personal center and opens the password, phone
 * and real-name pages. initVariable loads the latest login user, initView fills the account line
 * and both status labels from it, and onClick pushes the matching page with goNextView so back
 * returns here. The real-name red dot follows the container's shared menu item, and opening
 * certification clears it there as well.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

/**
 * 个人中心
 */
public class PersonalView extends BaseRelativeLayout {
    //账户显示
    private TextView mAccount;
    //修改密码
    private TextView mModifyPassword;
    //绑定手机号显示
    private TextView mBindPhone;
    //绑定手机号状态显示
    private TextView mBindPhoneStatus;
    //实名认证显示
    private TextView mRealNameCertification;
    //实名认证状态显示
    private TextView mRealNameCertificationStatus;
    //实名认证提示的红色小圆点
    private View mRealNameCertificationStatusRedDot;
    //当前登录的用户
    private User mCurrentUser;
    //个人中心容器
    private PersonalCenterContainer mPersonalCenterContainer;

    /**
     * 当View被附加到某个窗口的时候执行
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logs an analytics event on each attach to a window, including when backFrontView re-adds
        // this same instance.
        AnalysisUtils.getInstance().saveAnalysisEvent(mContext, "jhsdk_user_account");
    }

    /**
     * 构造
     *
     * @param context                 上下文
     * @param personalCenterContainer 个人中心容器
     */
    public PersonalView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    /**
     * 获取View
     */
    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_personal_view, this);
    }

    /**
     * 初始化变量
     */
    @Override
    public void initVariable() {
        mAccount = (TextView) findViewById(R.id.jh_account);
        mModifyPassword = (TextView) findViewById(R.id.jh_modify_password);
        mBindPhone = (TextView) findViewById(R.id.jh_bind_phone);
        mBindPhoneStatus = (TextView) findViewById(R.id.jh_bind_phone_status);
        mRealNameCertification = (TextView) findViewById(R.id.jh_real_name_certification);
        mRealNameCertificationStatus = (TextView) findViewById(R.id.jh_real_name_certification_status);
        mRealNameCertificationStatusRedDot = findViewById(R.id.jh_real_name_certification_status_red_dot);
        // initView and every click use this user, so initVariable must run before them;
        // getBindPhone must not return null, since equals is called on its result.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    /**
     * 设置监听器
     */
    @Override
    public void initListener() {
        mAccount.setOnClickListener(this);
        mModifyPassword.setOnClickListener(this);
        mBindPhone.setOnClickListener(this);
        mRealNameCertification.setOnClickListener(this);
    }

    /**
     * 处理业务
     */
    @Override
    public void initView() {
        setAccount();
        setBindPhoneStatus();
        setRealNameCertificationStatus();
    }

    /**
     * 按钮点击
     *
     * @param v 按钮
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        //修改密码
        if (id == R.id.jh_modify_password) {
            // Each tap builds a new ModifyPasswordView; goNextView keeps this page on the deque so
            // the back arrow there returns here.
            mPersonalCenterContainer.goNextView(new ModifyPasswordView(mContext, mPersonalCenterContainer));
        //绑定手机号
        } else if (id == R.id.jh_bind_phone) {
            bindPhone();
        //实名认证
        } else if (id == R.id.jh_real_name_certification) {
            realNameAuthentication();
        }
    }

    /**
     * 设置账号显示
     */
    private void setAccount() {
        // An empty bound phone gives just the name; otherwise the phone follows in full-width
        // brackets, so name tom and phone 123 give 账号：tom（123）.
        if (mCurrentUser.getBindPhone().equals("")) {
            mAccount.setText(String.format("账号：%s", mCurrentUser.getUserName()));
        } else {
            mAccount.setText(String.format("账号：%s（%s）", mCurrentUser.getUserName(), mCurrentUser.getBindPhone()));
        }
    }

    /**
     * 设置绑定手机号状态显示
     */
    private void setBindPhoneStatus() {
        // Only the bound case sets text; an unbound user sees the label text from the layout.
        if (!mCurrentUser.getBindPhone().equals("")) {
            mBindPhoneStatus.setText("已绑定");
        }
    }

    /**
     * 设置实名认证状态显示
     */
    private void setRealNameCertificationStatus() {
        // The red dot needs both conditions: a certified user never sees it, and an uncertified
        // one sees it only while the menu item's showRedDot flag is set.
        if (mCurrentUser.isCertification()) {
            mRealNameCertificationStatus.setText("已实名");
        }
        //如果没有实名且为显示红点的情况下，显示红点
        if (!mCurrentUser.isCertification() && mPersonalCenterContainer.getPersonal().isShowRedDot()) {
            mRealNameCertificationStatusRedDot.setVisibility(VISIBLE);
        }
    }

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        //表明已经绑定过手机号
        if (!mCurrentUser.getBindPhone().equals("")) {
            // This uses the same empty-string test as setBindPhoneStatus, so the page opened
            // matches the status label.
            mPersonalCenterContainer.goNextView(new AlreadyBindPhoneView(mContext, mPersonalCenterContainer));
        } else {
            mPersonalCenterContainer.goNextView(new BindPhoneView(mContext, mPersonalCenterContainer));
        }
    }

    /**
     * 实名认证
     */
    private void realNameAuthentication() {
        //表明已经实名认证过
        if (mCurrentUser.isCertification()) {
            mPersonalCenterContainer.goNextView(new AlreadyCertificationView(mContext, mPersonalCenterContainer));
        } else {
            // The dot is hidden here and also cleared on the shared menu item, whose icon is reset
            // to the plain account image, so it stays off after this page is gone. An already
            // certified user skips these steps.
            mRealNameCertificationStatusRedDot.setVisibility(INVISIBLE);
            mPersonalCenterContainer.getPersonal().setShowRedDot(false);
            mPersonalCenterContainer.getPersonal().setIconResId(R.drawable.jh_float_account);
            mPersonalCenterContainer.goNextView(new CertificationView(mContext, mPersonalCenterContainer));
        }
    }
}

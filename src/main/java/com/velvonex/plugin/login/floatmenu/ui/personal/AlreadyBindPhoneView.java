/*
 * Shows the phone number bound to the latest logged-in user, as read from the local user store.
 * Its two buttons act through the shared PersonalCenterContainer: back returns to the previous
 * screen, and modify moves on to an identity verification screen.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

public class AlreadyBindPhoneView extends BaseRelativeLayout {
    private ImageView mBack;
    private TextView mBindPhoneInfo;
    private Button mModifyPhone;

    private User mCurrentUser;
    private PersonalCenterContainer mPersonalCenterContainer;

    public AlreadyBindPhoneView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        mBindPhoneInfo = findViewById(R.id.jh_bind_phone_info);
        mModifyPhone = findViewById(R.id.jh_modify_phone);

        // The user is read once during initialization, so the text set in initView shows the
        // stored record as it was when this instance was built; seeing a later change needs a new
        // instance.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mModifyPhone.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The bind screens store the masked form here, for example 138****5678, so the middle
        // digits are not shown.
        mBindPhoneInfo.setText(String.format("已绑定手机：%s", mCurrentUser.getBindPhone()));
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_already_bind_phone_view, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();

        } else if (id == R.id.jh_modify_phone) {
            // A new verification view is built on each tap and shares this view's container.
            mPersonalCenterContainer.goNextView(new VerifyIdentityView(mContext, mPersonalCenterContainer));

        }
    }
}

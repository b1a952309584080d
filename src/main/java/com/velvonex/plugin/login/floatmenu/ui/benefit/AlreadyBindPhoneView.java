/*
 * Shows the phone number bound to the most recent logged-in user, read from UserDao when the view
 * is attached. The modify button is hidden and only the back button reacts. Back asks the owning
 * RedPacketContainer to return to its front view.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket.RedPacketContainer;
import com.velvonex.sdk.mkt.R;

/**
 * 已经绑定手机的View
 */
public class AlreadyBindPhoneView extends BaseRelativeLayout {

    private ImageView mBack;
    private TextView mBindPhoneInfo;
    private Button mModifyPhone;

    private User mCurrentUser;

    private RedPacketContainer mRedPacketContainer;

    public AlreadyBindPhoneView(Context context, RedPacketContainer redPacketContainer) {
        super(context);
        // Assigned after super(context), so it is still null while getContentView runs, but set
        // before any attach callback uses it.
        mRedPacketContainer = redPacketContainer;
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        mBindPhoneInfo = findViewById(R.id.jh_bind_phone_info);
        mModifyPhone = findViewById(R.id.jh_modify_phone);
        // The modify button is hidden on every attach, so it is never shown by this view.
        mModifyPhone.setVisibility(GONE);

        // initView dereferences this result, so a null user would throw in initView.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mBindPhoneInfo.setText(String.format("已绑定手机：%s", mCurrentUser.getBindPhone()));
    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_already_bind_phone_view, this);
    }

    /**
     * Does not call super.onClick, so clicks here record no tag-based analytics event.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_back) {
            mRedPacketContainer.backFrontView();
        }
    }
}

/*
 * A view hosted by RedPacketContainer. It looks up its fields and the stored user in initVariable,
 * wires its buttons in initListener and handles every tap in onClick. Sending a code and binding
 * both go through HttpHelper. Only a successful bind changes the stored user and moves the
 * container on; a failure ends in a toast and leaves the form as typed.
 */
package com.velvonex.plugin.login.floatmenu.ui.benefit.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.plugin.login.floatmenu.ui.benefit.AlreadyBindPhoneView;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

/**
 * First step of a withdrawal for a player with no bound phone: bind one by SMS code, then see it
 * on the bound-phone page; the withdrawal itself is asked for again from the red-packet page.
 */
public class GetMoneyFirstStepView extends BaseRelativeLayout {
    private EditText mPhone;
    private EditText mVerifyCode;
    private User mCurrentUser;
    /**
     * The container that owns navigation; the back button and the move to the bound-phone page
     * both go through it.
     */
    private RedPacketContainer mRedPacketContainer;

    public GetMoneyFirstStepView(Context context, RedPacketContainer redPacketContainer) {
        super(context);
        mRedPacketContainer = redPacketContainer;
    }

    @Override
    public void initVariable() {
        mPhone = findViewById(R.id.jh_edit_phone);
        mVerifyCode = findViewById(R.id.jh_edit_verify_code);
        // Read once when the view is set up; confirm takes the user id and token from it.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initView() {
    }

    @Override
    public void getContentView() {
        // Inflated into this view itself, so findViewById here finds the layout's children.
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_bind_phone_view, this);
    }

    @Override
    public void initListener() {
        findViewById(R.id.jh_back).setOnClickListener(this);
        findViewById(R.id.jh_phone_delete).setOnClickListener(this);
        findViewById(R.id.jh_verify_code_delete).setOnClickListener(this);
        findViewById(R.id.jh_get_verify_code).setOnClickListener(this);
        findViewById(R.id.jh_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Read on every tap, but only the code and confirm branches use it.
        final String phoneNumber = mPhone.getText().toString();
        if (id == R.id.jh_back) {
            mRedPacketContainer.backFrontView();
        } else if (id == R.id.jh_phone_delete) {
            mPhone.setText("");
        } else if (id == R.id.jh_verify_code_delete) {
            mVerifyCode.setText("");
        } else if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
            ToastUtil.getInstance(mContext).showShortToast("请输入正确的手机号");
        } else if (id == R.id.jh_get_verify_code) {
            // Asks for a code with the purpose string bind_phone; the toast shows a sent notice on
            // success or the server's message otherwise.
            HttpHelper.sendCodeV1(mContext, phoneNumber, "bind_phone", new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    ToastUtil.getInstance(mContext).showShortToast(result.getStatusCode() == StatusCode.SUCCESS
                            ? "验证码已发送，请注意查收" : result.getMessage());
                }
            });
        } else if (id == R.id.jh_confirm) {
            // A fresh User holds only the id, the typed phone and the token, so the stored user
            // stays as it is until the server agrees. The verify code is sent as typed, even when
            // empty.
            User user = new User();
            user.setUserId(mCurrentUser.getUserId());
            user.setPhoneNumber(phoneNumber);
            user.setAccessToken(mCurrentUser.getAccessToken());
            HttpHelper.bindPhone(mContext, mVerifyCode.getText().toString(), user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    if (result.getStatusCode() == StatusCode.SUCCESS) {
                        // Stored only after success, so a failed bind leaves the saved phone
                        // unchanged.
                        mCurrentUser.setPhoneNumber(phoneNumber);
                        // Masks the middle: 13812345678 gives 138 + **** + 5678, which is
                        // 138****5678. substring(7) needs at least 7 characters.
                        mCurrentUser.setBindPhone(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7));
                        UserDao.getInstance(mContext).updatePhone(mCurrentUser);
                        // Moves on to the bound-phone page through goNextViewAndPopCurrentView,
                        // passing the same container on.
                        mRedPacketContainer.goNextViewAndPopCurrentView(new AlreadyBindPhoneView(mContext,
                                mRedPacketContainer));
                    } else {
                        ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
                    }
                }
            });
        }
    }
}

/*
 * Reuses the bind-phone screen to replace a number that is already bound. Layout, inputs, code
 * sending and countdown all come from BindPhoneView; only confirm differs. The view is built with
 * a verification code for the old number and sends it, together with the new number's code, in a
 * changePhone request. On success it masks and stores the new number and moves to the bound-phone
 * screen, the same way a first binding does.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.utils.VerifyUtil;

public class ChangePhoneView extends BindPhoneView {
    /**
     * Code for the old number, fixed at construction and reused on every confirm attempt with this
     * instance.
     */
    private String mUnbindVerifyCode;

    public ChangePhoneView(Context context, String unBindVerifyCode, PersonalCenterContainer personalCenterContainer) {
        super(context, personalCenterContainer);
        mUnbindVerifyCode = unBindVerifyCode;
    }

    @Override
    protected void confirm() {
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
            User user = new User();
            user.setUserId(mCurrentUser.getUserId());
            user.setPhoneNumber(phoneNumber);
            user.setAccessToken(mCurrentUser.getAccessToken());

            showMyDialog();
            // Two codes travel together: mUnbindVerifyCode from construction for the old number,
            // and verifyCode typed on this screen for the new one.
            HttpHelper.changePhone(mContext, mUnbindVerifyCode, verifyCode, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();

                    int code = result.getStatusCode();
                    if (code == StatusCode.SUCCESS) {
                        ToastUtil.getInstance(mContext).showLongToast("绑定成功，可用此手机号直接登录~");
                        //修改当前用户信息
                        mCurrentUser.setPhoneNumber(phoneNumber);
                        // Same masking as a first binding: 13812345678 becomes 138****5678.
                        String bindPhone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                        mCurrentUser.setBindPhone(bindPhone);

                        //更新到本地缓存
                        UserDao.getInstance(mContext).updatePhone(mCurrentUser);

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

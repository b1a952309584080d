package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.api.AccountAction;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.plugin.login.utils.Screenshot;
import com.velvonex.plugin.login.utils.VerifyUtil;

/**
 * Base of the login and register screens: the ways between them, the agreements and quick game.
 */
public abstract class BaseAccountActivity extends BaseActivity {

    /**
     * Results from every account screen go to this shared instance.
     */
    protected AccountAction action = AccountAction.getInstance();

    /**
     * Registers a generated account, saves a picture of its name and password, and logs it in.
     */
    protected void quickGame() {
        showMyDialog();
        HttpHelper.quickRegister(this, new HttpCallBack<User>() {
            @Override
            public void onFinished(ResponseResult<User> responseResult) {
                hideMyDialog();
                int statusCode = responseResult.getStatusCode();
                if (statusCode == StatusCode.REGISTER_SUCCESS) {
                    User user = responseResult.getData();
                    // Quick-game and account logins both hand back user type 1, see loginAccount.
                    user.setUserType(1);
                    // The picture is saved before the results go out and the screen closes.
                    Screenshot.save(BaseAccountActivity.this, user);
                    // Two results for one tap: register, then login, with the same user.
                    action.handlerResult(statusCode, "", user);
                    action.handlerResult(StatusCode.LOGIN_SUCCESS, "", user);
                    finish();
                } else {
                    showToast(responseResult.getMessage());
                    action.handlerResult(StatusCode.REGISTER_FAIL, responseResult.getMessage(), new User());
                }
            }
        });
    }

    protected void jumpToAccountLoginActivity() {
        startActivity(true, new Bundle(), AccountLoginActivity.class);
    }

    protected void jumpToPhoneLoginActivity() {
        startActivity(true, new Bundle(), PhoneLoginActivity.class);
    }

    protected void jumpToAccountRegisterActivity() {
        startActivity(true, new Bundle(), AccountRegisterActivity.class);
    }

    /**
     * Opens an agreement page; the URL's %s is filled with whether the logo is shown.
     */
    protected void openProtocol(int flag, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt(ProtocolActivity.PROTOCOL_FLAG, flag);
        // A boolean fills %s as "true" or "false"; a URL without %s is passed through unchanged,
        // since extra format arguments are ignored.
        bundle.putString(ProtocolActivity.PROTOCOL_URL, String.format(url, MetaInfo.hasShowLogo(this)));
        startActivity(false, bundle, ProtocolActivity.class);
    }

    /**
     * Shows a field's clear button only while the field holds text; INVISIBLE keeps its place.
     */
    protected void showDeleteWhileTyped(final EditText field, final View delete) {
        field.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text gives INVISIBLE, so the button's space stays reserved and the field
                // does not shift.
                delete.setVisibility(field.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * Checks an account and password form in order and shows only the first problem.
     */
    protected boolean isAccountFormLegal(String account, String password, CheckBox protocolCheckBox) {
        // The account only has to be non-empty; only the password is checked for format.
        if (account.equals("")) {
            showToast("请先输入账号");
        } else if (password.equals("")) {
            showToast("请先输入密码");
        } else if (!VerifyUtil.isPasswordLegal(password)) {
            showToast("请输入6-20位数字或字母");
        } else if (!protocolCheckBox.isChecked()) {
            showToast("请先同意用户协议哦");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Hands back a type-1 user with the server's authorize code and closes.
     */
    protected void loginAccount(String account, String password, String authorizeCode) {
        User user = new User();
        // The plain password travels in the User handed to the listener.
        user.setUserName(account);
        user.setPassword(password);
        user.setAuthorizeCode(authorizeCode);
        user.setUserType(1);
        action.handlerResult(StatusCode.LOGIN_SUCCESS, "", user);
        finish();
    }
}

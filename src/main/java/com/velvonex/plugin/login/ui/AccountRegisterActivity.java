/*
 * Registers a new account from the typed name and password and then logs it straight in. The form
 * is checked first by isAccountFormLegal, which requires both fields to be filled, the password to
 * be 6 to 20 letters or digits, and the agreement box to be ticked. Only then is the request sent,
 * with a progress dialog shown while it runs. On success the shared action gets a register result
 * and then, through loginAccount, a login result carrying the server's data as the authorize code.
 * On failure it gets REGISTER_FAIL with the server's message. initListener uses the views that
 * initVariable looks up, so it must run after it.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.network.Url;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.sdk.mkt.R;

/**
 * Account register screen; a registered account is logged in at once with the authorize code the
 * server returns.
 */
public class AccountRegisterActivity extends BaseAccountActivity implements View.OnClickListener {

    /**
     * These are the views of whichever layout getContentView picked; initVariable looks them up
     * and initListener relies on them.
     */
    private EditText mAccount;
    private EditText mPassword;
    private ImageView mAccountDelete;
    private ImageView mPasswordDelete;
    private CheckBox mProtocolCheckBox;
    private TextView mUserProtocol;
    private TextView mPrivacyProtocol;
    private Button mRegister;
    private TextView mAccountLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged after super.onCreate, once for each time the screen is created.
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "ACCOUNT_REGISTER_INTERFACE_OPEN");
    }

    @Override
    public void initVariable() {
        mAccount = (EditText) findViewById(R.id.jh_edit_account);
        mPassword = (EditText) findViewById(R.id.jh_edit_password);
        mAccountDelete = (ImageView) findViewById(R.id.jh_account_delete);
        mPasswordDelete = (ImageView) findViewById(R.id.jh_password_delete);
        mProtocolCheckBox = (CheckBox) findViewById(R.id.jh_protocol_checkbox);
        mUserProtocol = (TextView) findViewById(R.id.jh_user_protocol);
        mPrivacyProtocol = (TextView) findViewById(R.id.jh_privacy_protocol);
        mRegister = (Button) findViewById(R.id.jh_register);
        mAccountLogin = (TextView) findViewById(R.id.jh_account_login);
    }

    @Override
    public void initListener() {
        mAccountDelete.setOnClickListener(this);
        mPasswordDelete.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);
        mPrivacyProtocol.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        // The two clear buttons start out as the layout sets them and are switched only from here
        // on, as text changes.
        showDeleteWhileTyped(mAccount, mAccountDelete);
        showDeleteWhileTyped(mPassword, mPasswordDelete);
    }

    @Override
    public void initView() {

    }

    @Override
    public int getContentView() {
        // Both layouts must hold every id used in initVariable; a missing one leaves its field
        // null, and initListener then fails when it sets a listener on it.
        return MetaInfo.hasShowLogo(this) ? R.layout.jh_activity_account_register_with_logo
                : R.layout.jh_activity_account_register_no_logo;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.jh_register) {
            register();
        } else if (id == R.id.jh_account_delete) {
            mAccount.setText("");
        } else if (id == R.id.jh_password_delete) {
            mPassword.setText("");
        } else if (id == R.id.jh_account_login) {
            jumpToAccountLoginActivity();
        } else if (id == R.id.jh_user_protocol) {
            openProtocol(ProtocolActivity.USER_PROTOCOL_FLAG, Url.USER_PROTOCOL);
        } else if (id == R.id.jh_privacy_protocol) {
            openProtocol(ProtocolActivity.PRIVACY_PROTOCOL_FLAG, Url.PRIVACY_PROTOCOL);
        }
    }

    private void register() {
        // Both values are read once and kept final, so the callback logs in with what was typed at
        // the tap, even if the fields change while the request runs.
        final String account = mAccount.getText().toString();
        final String password = mPassword.getText().toString();
        // A false result has already shown a toast for the first problem and sends nothing; for
        // example, "abc12" fails the 6 to 20 length rule, so "请输入6-20位数字或字母" is shown.
        if (isAccountFormLegal(account, password, mProtocolCheckBox)) {
            AnalysisUtils.getInstance().saveAnalysisEvent(this, "ACCOUNT_REGISTER_IN");
            // The dialog is shown before the request, and the callback hides it first on both
            // paths.
            showMyDialog();
            HttpHelper.accountRegister(this, account, password, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    hideMyDialog();
                    int statusCode = responseResult.getStatusCode();
                    if (statusCode == StatusCode.REGISTER_SUCCESS) {
                        AnalysisUtils.getInstance().saveAnalysisEvent(AccountRegisterActivity.this,
                                "ACCOUNT_REGISTER_SUCCESS");
                        // The listener sees two results in order: REGISTER_SUCCESS with an empty
                        // User, then LOGIN_SUCCESS from loginAccount, which also finishes this
                        // screen.
                        action.handlerResult(statusCode, "", new User());
                        // The string the server returns as data is used as the authorize code for
                        // the login.
                        loginAccount(account, password, responseResult.getData());
                    } else {
                        showToast(responseResult.getMessage());
                        // The same server message is both shown and handed on, and the screen
                        // stays open so the form can be corrected.
                        action.handlerResult(StatusCode.REGISTER_FAIL, responseResult.getMessage(), new User());
                    }
                }
            });
        }
    }
}

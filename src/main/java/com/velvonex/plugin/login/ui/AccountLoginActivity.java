/*
 * A screen where the player types in or picks a stored account and logs in. Fields are looked up
 * in initVariable and taps are wired in initListener. initView fills the form from a
 * forget-password result or from the newest stored account. onClick dispatches by view id.
 * enterGame checks the form, shows a progress dialog and calls HttpHelper.accountLogin; its
 * callback hides the dialog and either passes the credentials to loginAccount or reports the
 * failure. The stored-account popup reads and deletes users through UserDao.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.widget.AccountPopupWindow;
import com.velvonex.sdk.mkt.R;

/**
 * Account and password login screen; on success it hands back a type-1 user with the server's
 * authorize code and closes.
 */
public class AccountLoginActivity extends BaseAccountActivity implements View.OnClickListener {

    private EditText mAccount;
    private EditText mPassword;
    private ImageView mAccountDelete;
    private ImageView mAccountMore;
    private ImageView mPasswordDelete;
    private ImageView mPasswordVisibility;
    private CheckBox mProtocolCheckBox;
    private TextView mUserProtocol;
    private TextView mPrivacyProtocol;
    private Button mEnterGame;
    private TextView mForgetPassword;
    private TextView mAccountRegister;
    private TextView mPhoneLogin;
    private TextView mQuickGame;
    private ImageView mQuickGameImage;
    /**
     * Kept so the delete callback can refresh the list of the popup that is open.
     */
    private AccountPopupWindow mAccountPopupWindow;
    /**
     * The newest stored account, read once in initVariable and used only to fill the form;
     * deleting accounts in the popup does not refresh it.
     */
    private User mCurrentUser;

    /**
     * Starts false, so the password begins masked; setPasswordVisibility flips it and sets the
     * icon and transformation to match.
     */
    private boolean mIsPasswordVisibility = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged on each creation of the screen, including when the system recreates it.
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "ACCOUNT_LOGIN_INTERFACE_OPEN");
    }

    @Override
    public void initVariable() {
        // These ids are looked up in whichever layout getContentView chose, so both layouts must
        // contain every one of them, or the listener setup later meets a null view.
        mAccount = (EditText) findViewById(R.id.jh_edit_account);
        mPassword = (EditText) findViewById(R.id.jh_edit_password);
        mAccountDelete = (ImageView) findViewById(R.id.jh_account_delete);
        mAccountMore = (ImageView) findViewById(R.id.jh_account_more);
        mPasswordDelete = (ImageView) findViewById(R.id.jh_password_delete);
        mPasswordVisibility = (ImageView) findViewById(R.id.jh_password_visibility);
        mProtocolCheckBox = (CheckBox) findViewById(R.id.jh_protocol_checkbox);
        mUserProtocol = (TextView) findViewById(R.id.jh_user_protocol);
        mPrivacyProtocol = (TextView) findViewById(R.id.jh_privacy_protocol);
        mEnterGame = (Button) findViewById(R.id.jh_enter_game);
        mForgetPassword = (TextView) findViewById(R.id.jh_forget_password);
        mAccountRegister = (TextView) findViewById(R.id.jh_account_register);
        mPhoneLogin = (TextView) findViewById(R.id.jh_phone_login);
        mQuickGame = (TextView) findViewById(R.id.jh_quick_game);
        mQuickGameImage = (ImageView) findViewById(R.id.jh_quick_game_image);
        mCurrentUser = UserDao.getInstance(this).getLatestLoginUser(1);
    }

    @Override
    public void initListener() {
        mAccountDelete.setOnClickListener(this);
        mAccountMore.setOnClickListener(this);
        mPasswordDelete.setOnClickListener(this);
        mPasswordVisibility.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);
        mPrivacyProtocol.setOnClickListener(this);
        mEnterGame.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mAccountRegister.setOnClickListener(this);
        mPhoneLogin.setOnClickListener(this);
        mQuickGame.setOnClickListener(this);
        showDeleteWhileTyped(mAccount, mAccountDelete);
        showDeleteWhileTyped(mPassword, mPasswordDelete);
    }

    @Override
    public void initView() {
        // Quick game is offered only while no user is stored on the device.
        if (UserDao.getInstance(this).getLatestLoginUser(0) != null) {
            // Both the text and its image are hidden, so no part of the quick game entry stays
            // visible.
            mQuickGame.setVisibility(View.GONE);
            mQuickGameImage.setVisibility(View.GONE);
        }
        // The forget-password flow hands back the phone and the new password; otherwise the
        // newest stored account is shown.
        Bundle bundle = getIntent().getBundleExtra("action_params");
        // The bundle takes priority over the stored account, so a newly reset password is not
        // replaced by an old saved one.
        if (null != bundle && bundle.containsKey("password")) {
            mAccount.setText(bundle.getString("phone"));
            mPassword.setText(bundle.getString("password"));
        } else if (mCurrentUser != null) {
            mAccount.setText(mCurrentUser.getUserName());
            mPassword.setText(mCurrentUser.getPassword());
        }
    }

    @Override
    public int getContentView() {
        // Picks one of two layouts by MetaInfo.hasShowLogo; both must share the same ids.
        return MetaInfo.hasShowLogo(this) ? R.layout.jh_activity_account_login_with_logo
                : R.layout.jh_activity_account_login_no_logo;
    }

    @Override
    public void onClick(View v) {
        // The parent's handler runs for every click before the id is dispatched.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.jh_enter_game) {
            enterGame();
        } else if (id == R.id.jh_account_delete) {
            mAccount.setText("");
        } else if (id == R.id.jh_password_delete) {
            mPassword.setText("");
        } else if (id == R.id.jh_account_more) {
            showAccounts();
        } else if (id == R.id.jh_password_visibility) {
            setPasswordVisibility();
        } else if (id == R.id.jh_forget_password) {
            // This screen finishes, because the forget-password steps open it again.
            startActivity(true, new Bundle(), ForgetPasswordStepOneActivity.class);
        } else if (id == R.id.jh_account_register) {
            jumpToAccountRegisterActivity();
        } else if (id == R.id.jh_phone_login) {
            jumpToPhoneLoginActivity();
        } else if (id == R.id.jh_user_protocol) {
            // Each protocol opens with its own flag and URL.
            openProtocol(ProtocolActivity.USER_PROTOCOL_FLAG, Url.USER_PROTOCOL);
        } else if (id == R.id.jh_privacy_protocol) {
            openProtocol(ProtocolActivity.PRIVACY_PROTOCOL_FLAG, Url.PRIVACY_PROTOCOL);
        } else if (id == R.id.jh_quick_game) {
            quickGame();
        }
    }

    private void enterGame() {
        final String account = mAccount.getText().toString();
        final String password = mPassword.getText().toString();
        // Nothing happens unless isAccountFormLegal accepts the account, the password and the
        // protocol checkbox together.
        if (isAccountFormLegal(account, password, mProtocolCheckBox)) {
            // Logged before the request, so it counts attempts; the success event below counts
            // only LOGIN_SUCCESS.
            AnalysisUtils.getInstance().saveAnalysisEvent(this, "ACCOUNT_LOGIN_IN");
            // Shown before the request and hidden first thing in the callback, whatever the
            // outcome.
            showMyDialog();
            HttpHelper.accountLogin(this, account, password, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    hideMyDialog();
                    int statusCode = responseResult.getStatusCode();
                    // This login reports success as StatusCode.LOGIN_SUCCESS, not
                    // StatusCode.SUCCESS.
                    if (statusCode == StatusCode.LOGIN_SUCCESS) {
                        AnalysisUtils.getInstance().saveAnalysisEvent(AccountLoginActivity.this,
                                "ACCOUNT_LOGIN_SUCCESS");
                        // Passes on the credentials as typed together with the response data.
                        loginAccount(account, password, responseResult.getData());
                    } else {
                        showToast(responseResult.getMessage());
                        // A failure is shown as a toast and also passed on with its code, its
                        // message and an empty User.
                        action.handlerResult(statusCode, responseResult.getMessage(), new User());
                    }
                }
            });
        }
    }

    /**
     * Drops the accounts stored on the device below the account field.
     */
    private void showAccounts() {
        // The arrow turns 180 degrees while the list is open; onDismiss turns it back to 0.
        mAccountMore.setRotation(180);
        // The list is read from UserDao when the popup opens.
        mAccountPopupWindow = new AccountPopupWindow(this, UserDao.getInstance(this).queryAllUser(1),
                new AccountPopupWindow.OnStatusChangeListener() {
                    @Override
                    public void onDismiss() {
                        mAccountMore.setRotation(0);
                    }

                    @Override
                    public void onItemClick(User user) {
                        // Choosing an account fills both fields from that stored user.
                        mAccount.setText(user.getUserName());
                        mPassword.setText(user.getPassword());
                    }

                    @Override
                    public void onAccountDelete(User user) {
                        // Deletes from the store and then reads it again, so the open list matches
                        // what is stored.
                        UserDao.getInstance(AccountLoginActivity.this).deleteUser(user.getUserId());
                        mAccountPopupWindow.updateUsers(
                                UserDao.getInstance(AccountLoginActivity.this).queryAllUser(1));
                        // If the deleted account is the one in the field, both fields are cleared:
                        // deleting an account while its name is typed in empties the form.
                        if (mAccount.getText().toString().equals(user.getUserName())) {
                            mAccount.setText("");
                            mPassword.setText("");
                        }
                    }
                });
        // Anchored to the account field's parent, so the list drops below the whole row rather
        // than the text box alone.
        mAccountPopupWindow.showAsDropDown((View) mAccount.getParent());
    }

    private void setPasswordVisibility() {
        // Flips the flag first: from false it becomes true, and the password is shown as plain
        // text with the visible icon.
        mIsPasswordVisibility = !mIsPasswordVisibility;
        if (mIsPasswordVisibility) {
            // Shows the password as typed.
            mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mPasswordVisibility.setImageResource(R.drawable.jh_password_visible);
        } else {
            // Masks the password again.
            mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPasswordVisibility.setImageResource(R.drawable.jh_password_invisible);
        }
    }
}

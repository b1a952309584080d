/*
 * Runs the login screen for a phone number and an SMS code. initVariable binds the views and loads
 * the latest stored user of type 2. initListener wires the clicks and text watchers, and initView
 * hides the quick-game controls and prefills the number, so initVariable must run before initView.
 * Requesting a code calls sendCodeV1 and, on success, starts a 60-second countdown held in mTimer,
 * which onDestroy cancels. Entering the game validates the input, calls phoneLogin, reports the
 * outcome through action.handlerResult and finishes the screen on success.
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
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneLoginActivity extends BaseAccountActivity implements View.OnClickListener {

    private EditText mPhoneNumber;
    private EditText mVerifyCode;
    private ImageView mPhoneDelete;
    private ImageView mVerifyCodeDelete;
    private Button mGetVerifyCode;
    private CheckBox mProtocolCheckBox;
    private TextView mUserProtocol;
    private TextView mPrivacyProtocol;
    private Button mEnterGame;
    private TextView mAccountLogin;
    private TextView mQuickGame;
    private ImageView mQuickGameImage;
    /**
     * Latest stored user of type 2, the same type that enterGame assigns on success; null when
     * there is none, and then the number field starts empty.
     */
    private User mCurrentUser;
    /**
     * Timer from the most recent schedule call; null until a code has been sent.
     */
    private Timer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analysis event each time the screen is created.
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "PHONE_LOGIN_INTERFACE_OPEN");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running stops with the screen.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void initVariable() {
        mPhoneNumber = (EditText) findViewById(R.id.jh_edit_phone);
        mVerifyCode = (EditText) findViewById(R.id.jh_edit_verify_code);
        mPhoneDelete = (ImageView) findViewById(R.id.jh_phone_delete);
        mVerifyCodeDelete = (ImageView) findViewById(R.id.jh_verify_code_delete);
        mGetVerifyCode = (Button) findViewById(R.id.jh_get_verify_code);
        mProtocolCheckBox = (CheckBox) findViewById(R.id.jh_protocol_checkbox);
        mUserProtocol = (TextView) findViewById(R.id.jh_user_protocol);
        mPrivacyProtocol = (TextView) findViewById(R.id.jh_privacy_protocol);
        mEnterGame = (Button) findViewById(R.id.jh_enter_game);
        mAccountLogin = (TextView) findViewById(R.id.jh_account_login);
        mQuickGame = (TextView) findViewById(R.id.jh_quick_game);
        mQuickGameImage = (ImageView) findViewById(R.id.jh_quick_game_image);
        // Read here because setDefaultPhoneNumber in initView uses it.
        mCurrentUser = UserDao.getInstance(this).getLatestLoginUser(2);
    }

    @Override
    public void initListener() {
        mPhoneDelete.setOnClickListener(this);
        mVerifyCodeDelete.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mUserProtocol.setOnClickListener(this);
        mPrivacyProtocol.setOnClickListener(this);
        mEnterGame.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mQuickGame.setOnClickListener(this);
        mPhoneNumber.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field has text; INVISIBLE rather than GONE
                // keeps its layout space.
                mPhoneDelete.setVisibility(mPhoneNumber.getText().toString().equals("")
                        ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mVerifyCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the code field.
                mVerifyCodeDelete.setVisibility(mVerifyCode.getText().toString().equals("")
                        ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void initView() {
        hideQuickGameUI();
        setDefaultPhoneNumber();
    }

    @Override
    public int getContentView() {
        // The layout variant depends on whether the metadata says to show the logo; both layouts
        // must define every id bound in initVariable, or findViewById returns null and the
        // listener setup throws.
        return MetaInfo.hasShowLogo(this) ? R.layout.jh_activity_phone_login_with_logo
                : R.layout.jh_activity_phone_login_no_logo;
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first, then the branches below dispatch on the view id; an
        // id not listed does nothing here.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.jh_enter_game) {
            enterGame();
        } else if (id == R.id.jh_phone_delete) {
            phoneDelete();
        } else if (id == R.id.jh_verify_code_delete) {
            verifyCodeDelete();
        } else if (id == R.id.jh_get_verify_code) {
            getVerifyCode();
        } else if (id == R.id.jh_account_login) {
            jumpToAccountLoginActivity();
        } else if (id == R.id.jh_user_protocol) {
            // The flag tells ProtocolActivity which title to show.
            openProtocol(ProtocolActivity.USER_PROTOCOL_FLAG,
                    "https://sdk-server.example/index.html#/user_agreement?hasLogo=%s");
        } else if (id == R.id.jh_privacy_protocol) {
            openProtocol(ProtocolActivity.PRIVACY_PROTOCOL_FLAG,
                    "https://sdk-server.example/index.html#/secret_agree?hasLogo=%s");
        } else if (id == R.id.jh_quick_game) {
            Log.d(this+":quickGame");
            quickGame();
        }
    }

    private void enterGame() {
        final String username = mPhoneNumber.getText().toString();
        final String password = mVerifyCode.getText().toString();
        // The checks run in order, and the first failure shows a toast and stops. No request is
        // sent until the number is non-empty and legal, the code is non-empty and legal, and the
        // box is checked; for example, an empty number with a valid code reports only the missing
        // number.
        if (username.equals("")) {
            showToast("请先输入手机号");
        } else if (!VerifyUtil.isPhoneNumberLegal(username)) {
            showToast("请输入正确的手机号");
        } else if (password.equals("")) {
            showToast("请先输入验证码");
        } else if (!VerifyUtil.isMsgCodeLegal(password)) {
            showToast("请输入正确的验证码");
        } else if (!mProtocolCheckBox.isChecked()) {
            showToast("请先同意用户协议哦");
        } else {
            // The progress dialog is shown before the request and hidden first in the callback,
            // for success and failure alike.
            showMyDialog();
            HttpHelper.phoneLogin(this, username, password, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    hideMyDialog();
                    int statusCode = responseResult.getStatusCode();
                    // Any status but 2 and 4 reports the server message and leaves the screen
                    // open so the user can retry.
                    if (statusCode != StatusCode.REGISTER_SUCCESS && statusCode != StatusCode.LOGIN_SUCCESS) {
                        showToast(responseResult.getMessage());
                        action.handlerResult(statusCode, responseResult.getMessage(), new User());
                    } else {
                        // Status 2 (a new number, registered) is reported first, as the quick
                        // game does, then login success with code 4, and the screen finishes.
                        if (statusCode == StatusCode.REGISTER_SUCCESS) {
                            action.handlerResult(statusCode, "", new User());
                        }
                        // The number serves as both user name and phone number, no password is
                        // kept, and the response data becomes the authorize code; type 2 matches
                        // the lookup in initVariable.
                        User user = new User();
                        user.setUserName(username);
                        user.setPhoneNumber(username);
                        user.setPassword("");
                        user.setAuthorizeCode(responseResult.getData());
                        user.setUserType(2);
                        action.handlerResult(StatusCode.LOGIN_SUCCESS, "", user);
                        finish();
                    }
                }
            });
        }
    }

    private void phoneDelete() {
        mPhoneNumber.setText("");
    }

    private void verifyCodeDelete() {
        mVerifyCode.setText("");
    }

    // Counts down 60 seconds on the button before the code can be requested again
    private void schedule() {
        // Daemon timer, so its thread does not keep the process alive; the local copy lets the
        // task cancel its own timer even if mTimer is later replaced.
        final Timer timer = new Timer(true);
        mTimer = timer;
        timer.schedule(new TimerTask() {
            int time = 60;
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the button is only touched on the UI
                // thread.
                PhoneLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // time is read and post-decremented: the first tick, at delay 0, shows
                        // 60s, and each following second shows one less down to 1s. The tick 60
                        // seconds in finds 0, stops the timer and restores the button's text,
                        // clickability and background.
                        if (time == 0) {
                            timer.cancel();
                            mGetVerifyCode.setClickable(true);
                            mGetVerifyCode.setText("获取验证码");
                            mGetVerifyCode.setBackground(getResources()
                                    .getDrawable(R.drawable.jh_selector_verification_code_button));
                        } else {
                            mGetVerifyCode.setText(String.format("重新获取(%ss)", time--));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void getVerifyCode() {
        final String phoneNumber = mPhoneNumber.getText().toString();
        if (phoneNumber.equals("")) {
            showToast("请先输入手机号");
        }else if (!VerifyUtil.isPhoneNumberLegal(phoneNumber)) {
            showToast("请输入正确的手机号");
        } else {
            showMyDialog();
            HttpHelper.sendCodeV1(this, phoneNumber, "phone_login", new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> responseResult) {
                    hideMyDialog();
                    if (responseResult.getStatusCode() == StatusCode.SUCCESS) {
                        showToast("验证码已发送，请注意查收");
                        // The button is disabled only after the server reports success, so a
                        // failed send leaves it clickable for another try; while it counts down it
                        // stays unclickable, which keeps a second timer from starting.
                        mGetVerifyCode.setClickable(false);
                        mGetVerifyCode.setBackground(getResources()
                                .getDrawable(R.drawable.jh_verification_code_disable));
                        schedule();
                    } else {
                        showToast(responseResult.getMessage());
                    }
                }
            });
        }
    }


    private void hideQuickGameUI() {
        // When a latest user of type 0 exists, the quick-game link and its image are removed from
        // the layout; otherwise they stay as the layout defines them.
        if (UserDao.getInstance(this).getLatestLoginUser(0) != null) {
            mQuickGame.setVisibility(View.GONE);
            mQuickGameImage.setVisibility(View.GONE);
        }
    }

    private void setDefaultPhoneNumber() {
        if (mCurrentUser != null) {
            mPhoneNumber.setText(mCurrentUser.getPhoneNumber());
        }
    }
}

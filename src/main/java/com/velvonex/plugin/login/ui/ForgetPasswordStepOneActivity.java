/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server to
 * text a code, then submits the code for checking. getVerifyCode and nextStep both validate the
 * phone with VerifyUtil before any request, show a progress dialog around the HttpHelper call and
 * hide it in the callback. A successful send locks the send button and starts a one-second
 * countdown in schedule, whose Timer is kept in mTimer so onDestroy can cancel it. A successful
 * check forwards the phone and code to ForgetPasswordStepTwoActivity, and step two's back button
 * returns them so initView can refill both fields.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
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
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.plugin.pay.ui.ContactServiceActivity;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordStepOneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private EditText mPhoneNumber;
    private EditText mVerifyCode;
    private ImageView mPhoneDelete;
    private ImageView mVerifyCodeDelete;
    private Button mGetVerifyCode;
    private Button mNextStep;
    private TextView mContactService;
    /**
     * Latest countdown timer from schedule; null until the first successful code request, and only
     * the most recent timer is kept.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //数据上报
        AnalysisUtils.getInstance().saveAnalysisEvent(this, "jhsdk_forgetpw_open");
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
        mBack = (ImageView)findViewById(R.id.jh_back);
        mPhoneNumber = (EditText)findViewById(R.id.jh_edit_phone);
        mVerifyCode = (EditText)findViewById(R.id.jh_edit_verify_code);
        mPhoneDelete = (ImageView)findViewById(R.id.jh_phone_delete);
        mVerifyCodeDelete = (ImageView)findViewById(R.id.jh_verify_code_delete);
        mGetVerifyCode = (Button)findViewById(R.id.jh_get_verify_code);
        mNextStep = (Button)findViewById(R.id.jh_next_step);
        mContactService = (TextView)findViewById(R.id.jh_contact_service);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mPhoneDelete.setOnClickListener(this);
        mVerifyCodeDelete.setOnClickListener(this);
        mNextStep.setOnClickListener(this);
        mContactService.setOnClickListener(this);

        // Each edit re-reads the field and hides the clear icon while it is empty, including
        // setText calls from the delete buttons and initView; INVISIBLE rather than GONE keeps the
        // icon's layout space so the row does not shift.
        mPhoneNumber.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhoneDelete.setVisibility(mPhoneNumber.getText().toString().equals("")?View.INVISIBLE:View.VISIBLE);
            }
        });

        mVerifyCode.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mVerifyCodeDelete.setVisibility(mVerifyCode.getText().toString().equals("")?View.INVISIBLE:View.VISIBLE);
            }
        });

    }

    @Override
    public void initView() {
        //如果有传入的数据，把数据展示出来

        Bundle bundle = getIntent().getBundleExtra("action_params");
        // The bundle carries the same "phone" and "verify_code" key names that step two's back
        // method packs; with no bundle, or an empty one, both fields start blank.
        if (null != bundle && !bundle.isEmpty()){
            mPhoneNumber.setText(bundle.getString("phone"));
            mVerifyCode.setText(bundle.getString("verify_code"));
        }
    }

    @Override
    public int getContentView() {
        return R.layout.jh_activity_forget_password_step_one;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_back) {
            back();
        } else if (id == R.id.jh_phone_delete) {
            phoneDelete();
        } else if (id == R.id.jh_verify_code_delete) {
            verifyCodeDelete();
        } else if (id == R.id.jh_get_verify_code) {
            getVerifyCode();
        } else if (id == R.id.jh_next_step) {
            nextStep();
        } else if (id == R.id.jh_contact_service) {
            contactService();
        }
    }

    private void phoneDelete(){
        mPhoneNumber.setText("");
    }

    private void verifyCodeDelete(){
        mVerifyCode.setText("");
    }

    /**
     * Starts a daemon Timer that fires immediately and then every 1000 ms; each tick hops to the
     * UI thread, where the button may be touched and where time is read and decremented. The label
     * shows time before the post-decrement, so the ticks show 60, 59 down to 1, and the 61st tick,
     * about 60 s in, finds 0, cancels the timer and restores the button's clickability, label and
     * enabled background.
     */
    private void schedule(){
        Timer timer = new Timer(true);
        mTimer = timer;
        timer.schedule(new TimerTask() {

            // Seconds left; read and changed only inside the UI-thread runnable, so the check and
            // the decrement never run on two threads at once.
            private int time = 60;

            @Override
            public void run() {

                ForgetPasswordStepOneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time == 0) {
                            timer.cancel();
                            mGetVerifyCode.setClickable(true);
                            mGetVerifyCode.setText("获取验证码");
                            mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.jh_selector_verification_code_button));
                        } else {
                            mGetVerifyCode.setText(String.format("重新获取(%ss)", time--));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Empty and malformed numbers are rejected with a toast before any network call; only a number
     * that passes VerifyUtil.isPhoneNumberLegal is sent, with the "forget_password" purpose.
     */
    private void getVerifyCode(){
        final String phone = mPhoneNumber.getText().toString();
        if (phone.equals("")){
            showToast("请先输入手机号");
        }else if (!VerifyUtil.isPhoneNumberLegal(phone)) {
            showToast("请输入正确的手机号");
        }else{
            showMyDialog();
            HttpHelper.sendCodeV1(this, phone, "forget_password", new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    // The dialog is hidden before branching so it closes on both success and
                    // failure; on failure the server's message is shown and the button stays
                    // clickable for a retry.
                    hideMyDialog();
                    if (result.getStatusCode() == StatusCode.SUCCESS){
                        showToast("验证码已发送，请注意查收");
                        //请求成功，禁用发送按钮并开始倒计时
                        mGetVerifyCode.setClickable(false);
                        mGetVerifyCode.setBackground(getResources().getDrawable(R.drawable.jh_verification_code_disable));
                        schedule();
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });

        }
    }

    private void back(){
        // Returns to AccountLoginActivity with an empty bundle, so nothing typed on this screen is
        // carried over.
        startActivity(true, new Bundle(), AccountLoginActivity.class);
    }

    /**
     * Checks run in a fixed order (phone present, phone format, code present, code format) and
     * stop at the first failure, so a user with both fields wrong sees only the phone message.
     */
    private void nextStep(){

        final String phone = mPhoneNumber.getText().toString();
        final String verifyCode = mVerifyCode.getText().toString();

        if (phone.equals("")){
            showToast("请先输入手机号");
        }else if (!VerifyUtil.isPhoneNumberLegal(phone)){
            showToast("请输入正确的手机号");
        }else if (verifyCode.equals("")){
            showToast("请先输入验证码");
        }else if (!VerifyUtil.isMsgCodeLegal(verifyCode)){
            showToast("请输入正确的验证码");
        }else{
            // The server check gets a User carrying only the phone, with the user id set to an
            // empty string rather than left unset.
            User user = new User();
            user.setPhoneNumber(phone);
            user.setUserId("");

            showMyDialog();
            HttpHelper.verifyCode(this, verifyCode, "forget_password", user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();
                    if (result.getStatusCode() == StatusCode.SUCCESS){

                        // Phone and code travel under the keys that
                        // ForgetPasswordStepTwoActivity.initVariable reads; step two sends the
                        // same code again when it submits the new password.
                        Bundle bundle = new Bundle();
                        bundle.putString("phone",phone);
                        bundle.putString("verify_code",verifyCode);

                        startActivity(true, bundle, ForgetPasswordStepTwoActivity.class);
                    }else{
                        showToast(result.getMessage());
                    }

                }
            });
        }
    }

    private void contactService(){
        // Passes false as the first argument, unlike back and nextStep, which pass true.
        startActivity(false, new Bundle(), ContactServiceActivity.class);
    }
}

/*
 * Runs the second step of password recovery: it takes the phone and code from step one, lets the
 * user type a new password, and submits all three through HttpHelper.forgetPassword. initVariable
 * copies the incoming bundle into mPhoneNumber and mVerifyCode, which updatePassword and back both
 * use later. On success it opens AccountLoginActivity with the phone and new password. back hands
 * the phone and code to step one so its fields are refilled.
 */
package com.velvonex.plugin.login.ui;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.base.BaseActivity;
import com.velvonex.plugin.login.utils.VerifyUtil;
import com.velvonex.sdk.mkt.R;

public class ForgetPasswordStepTwoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private EditText mPassword;
    private ImageView mPasswordDelete;
    private Button mUpdatePassword;
    private ImageView mPasswordVisibility;
    /**
     * Both stay null if the activity starts without the "action_params" bundle or with an empty
     * one, and are then passed on as null.
     */
    String mPhoneNumber;
    String mVerifyCode;

    /**
     * Flipped on each tap of the eye icon; false before the first tap.
     */
    private boolean mIsPasswordVisibility = false;

    @Override
    public void initVariable() {
        mBack = (ImageView)findViewById(R.id.jh_back);
        mPassword = (EditText)findViewById(R.id.jh_edit_password);
        mPasswordDelete = (ImageView)findViewById(R.id.jh_password_delete);
        mUpdatePassword = (Button)findViewById(R.id.jh_update_password);
        mPasswordVisibility = (ImageView)findViewById(R.id.jh_password_visibility);

        Bundle bundle = getIntent().getBundleExtra("action_params");
        if (null != bundle && !bundle.isEmpty()){
            mPhoneNumber = bundle.getString("phone");
            mVerifyCode = bundle.getString("verify_code");
        }
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mUpdatePassword.setOnClickListener(this);
        mPasswordVisibility.setOnClickListener(this);
        mPasswordDelete.setOnClickListener(this);

        // Any change, including the clear button's setText(""), hides the clear icon once the
        // field is empty.
        mPassword.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordDelete.setVisibility(mPassword.getText().toString().equals("")?View.INVISIBLE:View.VISIBLE);
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public int getContentView() {
        return R.layout.jh_activity_forget_password_step_two;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.jh_password_visibility) {
            setPasswordVisibility();
        } else if (id == R.id.jh_back) {
            back();
        } else if (id == R.id.jh_update_password) {
            updatePassword();
        } else if (id == R.id.jh_password_delete) {
            mPassword.setText("");
        }
    }

    /**
     * Applies the state for the current flag, then flips it. Starting from false, the first tap
     * masks the text with PasswordTransformationMethod and shows the invisible icon; the second
     * tap shows plain text through HideReturnsTransformationMethod with the visible icon, and the
     * cycle repeats.
     */
    private void setPasswordVisibility(){

        if (mIsPasswordVisibility){
            mPasswordVisibility.setImageResource(R.drawable.jh_password_visible);
            HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
            mPassword.setTransformationMethod(hideReturnsTransformationMethod);

        }else{
            TransformationMethod transformationMethod = PasswordTransformationMethod.getInstance();
            mPassword.setTransformationMethod(transformationMethod);
            mPasswordVisibility.setImageResource(R.drawable.jh_password_invisible);
        }
        mIsPasswordVisibility = !mIsPasswordVisibility;
    }

    /**
     * Empty and rule-breaking passwords are stopped with a toast; only a password that passes
     * VerifyUtil.isPasswordLegal goes to the server, together with the stored phone and code.
     */
    private void updatePassword(){
        final String password = mPassword.getText().toString();
        if (password.equals("")){
            showToast("请先输入密码");
        }else if(!VerifyUtil.isPasswordLegal(password)){
            showToast("密码不符合要求");
        }else{
            User user = new User();
            user.setPhoneNumber(mPhoneNumber);
            user.setPassword(password);

            showMyDialog();
            HttpHelper.forgetPassword(this, mVerifyCode, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    // Closing the dialog first covers both outcomes; a failure shows the server's
                    // message and leaves the typed password in place for another try.
                    hideMyDialog();
                    if (result.getStatusCode() == StatusCode.SUCCESS){
                        showToast("密码修改成功~");

                        Bundle bundle = new Bundle();
                        bundle.putString("phone", mPhoneNumber);
                        bundle.putString("password", password);

                        startActivity(true, bundle, AccountLoginActivity.class);
                    }else{
                        showToast(result.getMessage());
                    }
                }
            });

        }
    }

    /**
     * Sends back the values received from step one, under the keys step one's initView reads; the
     * password typed here is not carried.
     */
    private void back(){
        Bundle bundle = new Bundle();
        bundle.putString("phone", mPhoneNumber);
        bundle.putString("verify_code",mVerifyCode);
        startActivity(true, bundle, ForgetPasswordStepOneActivity.class);
    }
}

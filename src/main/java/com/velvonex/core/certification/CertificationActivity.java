/*
 * A form for entering a name and ID card number. Confirm sends both with the user id and token
 * held by CertificationAction. On success it shows a toast and finishes, then marks the cached
 * certification info as certified, notifies the listener and stops game-time counting. Closing
 * reopens NoCertificationLimitTipActivity with the limit type this screen was started with. Each
 * delete icon is visible only while its field has text.
 */
package com.velvonex.core.certification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.core.base.BaseActivity;

public class CertificationActivity extends BaseActivity {

    private ImageView mClose;

    private EditText mName;

    private ImageView mNameDelete;

    private EditText mIdCardNumber;

    private ImageView mIdCardNumberDelete;

    private Button mConfirm;

    private int mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VelvonexStatisticsUtil.getInstance().saveEvent(CertificationActivity.this, "jhsdk_certification_update");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reads the new intent's LIMIT_TYPE on the screen already set up.
        setIntent(intent);

        getContentView();
        // Looks the views up again and rereads LIMIT_TYPE from the new intent.
        initVariable();
        initView();
    }

    @Override
    public void initVariable() {
        mClose = findViewById(ResourceUtils.getId(this, "jh_close"));
        mName = findViewById(ResourceUtils.getId(this, "jh_edit_name"));
        mNameDelete = findViewById(ResourceUtils.getId(this, "jh_name_delete"));
        mIdCardNumber = findViewById(ResourceUtils.getId(this, "jh_edit_id_card_number"));
        mIdCardNumberDelete = findViewById(ResourceUtils.getId(this, "jh_id_card_number_delete"));
        mConfirm = findViewById(ResourceUtils.getId(this, "jh_confirm"));
        // getExtras() must be non-null; the limit type is carried back unchanged when the screen
        // is closed.
        mViewType = getIntent().getExtras().getInt(NoCertificationLimitTipActivity.LIMIT_TYPE);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mNameDelete.setOnClickListener(this);
        mIdCardNumberDelete.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mName.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE, so the icon keeps its space while the field is
                // empty.
                mNameDelete.setVisibility(
                        mName.getText().toString().equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mIdCardNumber.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIdCardNumberDelete.setVisibility(mIdCardNumber.getText().toString()
                        .equals("") ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "jh_activity_certification");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int id = view.getId();
        // Views are told apart by their ids, so each must have a distinct id in the layout.
        if (id == mClose.getId()) {
            close();
        } else if (id == mNameDelete.getId()) {
            deleteName();
        } else if (id == mIdCardNumberDelete.getId()) {
            deleteIdCardNumber();
        } else if (id == mConfirm.getId()) {
            confirm();
        }
    }

    private void close() {
        Intent intent = new Intent();
        intent.setClass(CertificationActivity.this, NoCertificationLimitTipActivity.class);
        // Passing back the same limit type lets the tip screen show the same limit it came from.
        intent.putExtra(NoCertificationLimitTipActivity.LIMIT_TYPE, mViewType);
        startActivity(intent);
        // Finishing after the start replaces this form with the tip screen instead of leaving both
        // on the stack.
        finish();
    }

    private void deleteName() {
        mName.setText("");
    }

    private void deleteIdCardNumber() {
        mIdCardNumber.setText("");
    }

    private void confirm() {
        final String name = mName.getText().toString();
        final String idCardNumber = mIdCardNumber.getText().toString();

        // Both fields must be non-empty; otherwise a short toast asks for complete details and
        // nothing is sent.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCardNumber)) {
            // Relies on CertificationAction already holding the user from
            // startToCalculateGameTime.
            String userId = CertificationAction.getInstance().getUserInfo().getUserId();
            String accessToken = CertificationAction.getInstance().getUserInfo().getAccessToken();
            User user = new User();
            user.setUserId(userId);
            user.setAccessToken(accessToken);
            HttpHelper.certification(mContext, name, idCardNumber, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    int statusCode = result.getStatusCode();
                    if (statusCode == StatusCode.SUCCESS) {
                        ToastUtil.getInstance(mContext).showLongToast("实名成功");
                        finish();
                        // Requires certification info from an earlier fetch and a registered
                        // listener. It updates the cached flag without fetching again.
                        CertificationAction.getInstance().getCertificationInfo().setCertification(true);
                        CertificationAction.getInstance().getCertificationListener().onCertified();
                        // Stops the game-time timer so the time-limit tip no longer comes up for
                        // this user.
                        CertificationAction.getInstance().stopToCalculateGameTime();
                    } else {
                        // On failure the server message is shown and the form stays open for
                        // another try.
                        ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
                    }
                }
            });
        } else {
            ToastUtil.getInstance(mContext).showShortToast("请输入完整的认证信息");
        }
    }

}

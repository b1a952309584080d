/*
 * Collects a real name and an ID card number and submits them, with the latest logged-in user's id
 * and token, for real-name certification through HttpHelper. A progress dialog is shown around the
 * request. On success it updates the personal menu item's red-dot record, marks the stored user as
 * certified and moves to the certified confirmation screen. On failure it shows the server's
 * message in a toast. Clear icons next to both fields appear only while the field has text.
 */
package com.velvonex.plugin.login.floatmenu.ui.personal;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.AnalysisUtils;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.base.widget.MyTextWatcher;
import com.velvonex.plugin.login.db.FloatMenuDao;
import com.velvonex.plugin.login.db.UserDao;
import com.velvonex.plugin.login.floatmenu.ui.BaseRelativeLayout;
import com.velvonex.sdk.mkt.R;

public class CertificationView extends BaseRelativeLayout {
    private ImageView mBack;
    private EditText mRealName;
    private ImageView mRealNameDelete;
    private EditText mIdCardNumber;
    private ImageView mIdCardNumberDelete;
    private Button mConfirm;

    private User mCurrentUser;
    private PersonalCenterContainer mPersonalCenterContainer;

    /**
     * Records the certification analytics event on every attach to a window, not once per
     * instance.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 统计实名认证
        AnalysisUtils.getInstance().saveAnalysisEvent(this.mContext,
                "jhsdk_user_certification");
    }

    public CertificationView(Context context, PersonalCenterContainer personalCenterContainer) {
        super(context);
        mPersonalCenterContainer = personalCenterContainer;
        setLayoutParams(mPersonalCenterContainer.getFillViewLayoutParams());
    }

    @Override
    public void initVariable() {
        mBack = findViewById(R.id.jh_back);
        mRealName = findViewById(R.id.jh_edit_real_name);
        mRealNameDelete = findViewById(R.id.jh_real_name_delete);
        mIdCardNumber = findViewById(R.id.jh_edit_id_card_number);
        mIdCardNumberDelete = findViewById(R.id.jh_id_number_delete);
        mConfirm = findViewById(R.id.jh_confirm);

        // Supplies the id and token for the request; on success the same object is flagged
        // certified and written back.
        mCurrentUser = UserDao.getInstance(mContext).getLatestLoginUser(0);
    }

    @Override
    public void initListener() {
        mBack.setOnClickListener(this);
        mRealNameDelete.setOnClickListener(this);
        mIdCardNumberDelete.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        // INVISIBLE keeps the icon's space, so the row does not shift as text is typed or cleared.
        mRealName.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mRealNameDelete.setVisibility(mRealName.getText().toString().equals("") ? INVISIBLE : VISIBLE );
            }
        });

        mIdCardNumber.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIdCardNumberDelete.setVisibility(mIdCardNumber.getText().toString().equals("") ? INVISIBLE : VISIBLE );
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void getContentView() {
        LayoutInflater.from(getContext()).inflate(R.layout.jh_float_certification_view, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jh_back) {
            mPersonalCenterContainer.backFrontView();

        } else if (id == R.id.jh_real_name_delete) {
            realNameDelete();

        } else if (id == R.id.jh_id_number_delete) {
            idCardNumberDelete();

        } else if (id == R.id.jh_confirm) {
            confirm();

        }
    }

    private void realNameDelete() {
        mRealName.setText("");
    }

    private void idCardNumberDelete() {
        mIdCardNumber.setText("");
    }

    /**
     * Only emptiness is checked here: any non-empty name and ID number are sent as typed, and a
     * rejection comes back as the server's message.
     */
    private void confirm() {
        String realName = mRealName.getText().toString();
        String idCardNumber = mIdCardNumber.getText().toString();

        if (!TextUtils.isEmpty(realName)  && !TextUtils.isEmpty(idCardNumber)) {
            // The dialog opens before the request object is built and is hidden first thing in the
            // callback, on success and on failure alike.
            showMyDialog();
            User user = new User();
            user.setUserId(mCurrentUser.getUserId());
            user.setAccessToken(mCurrentUser.getAccessToken());

            HttpHelper.certification(mContext, realName, idCardNumber, user, new HttpCallBack<String>() {
                @Override
                public void onFinished(ResponseResult<String> result) {
                    hideMyDialog();

                    // On success the personal menu item's red dot is saved with the id and flag
                    // that getPersonal currently holds, before the user record changes.
                    int code = result.getStatusCode();
                    if (code == StatusCode.SUCCESS) {
                        //修改小红点信息
                        FloatMenuDao.getInstance(mContext).updateLevelOneMenuItemRedDot(
                                mPersonalCenterContainer.getPersonal().getId(),
                                mPersonalCenterContainer.getPersonal().isShowRedDot());

                        //更新为已实名认证
                        mCurrentUser.setCertification(true);

                        // The in-memory flag is set first, so the record written here carries the
                        // certified status.
                        UserDao.getInstance(mContext).updateCertificationStatus(mCurrentUser);

                        //显示已实名认证页面
                        mPersonalCenterContainer.goNextViewAndPopCurrentView(
                                new AlreadyCertificationView(mContext, mPersonalCenterContainer));

                    } else {
                        ToastUtil.getInstance(mContext).showLongToast(result.getMessage());
                    }
                }
            });
        } else {
            // Reached when either field is empty; no dialog or request happens.
            ToastUtil.getInstance(mContext).showShortToast("请输入完整的认证信息");
        }
    }
}

/*
 * Shows a blocking tip screen for one of two limits that apply to users without certification:
 * play time or payment. The kind comes from the LIMIT_TYPE int extra, which getContentView reads
 * into mViewType and uses to pick the layout. onCreate then logs a statistics event for that kind.
 * The confirm button opens CertificationActivity with the same kind, logout forwards to the
 * certification listener, and continue-game only closes the screen. A new intent to a running
 * instance reruns the same steps against the new extras.
 */
package com.velvonex.core.certification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

public class NoCertificationLimitTipActivity extends BaseActivity {

    static final int GAME_TIME_LIMIT = 1;
    static final int PAY_LIMIT = 2;

    public static final String LIMIT_TYPE = "LIMIT_TYPE";

    private Button mConfirm;
    private TextView mLogout;
    private TextView mContinueGame;
    private int mViewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mViewType was read from the intent in getContentView; a value other than 1 or 2 logs no
        // event.
        if (mViewType == GAME_TIME_LIMIT) {
            VelvonexStatisticsUtil.getInstance().saveEvent(this, "jhsdk_certification_time_notice");
        } else if (mViewType == PAY_LIMIT) {
            VelvonexStatisticsUtil.getInstance().saveEvent(this, "jhsdk_certification_pay_notice");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is replaced first so that getContentView reads the new LIMIT_TYPE. It runs
        // before onCreate so the logged event matches the new kind; its returned layout id is
        // discarded here.
        setIntent(intent);
        getContentView();
        onCreate(new Bundle());
        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        // The ids are looked up by name at run time, so each layout must contain views with these
        // three names or the listeners below get null.
        mConfirm = findViewById(ResourceUtils.getId(this, "jh_confirm"));
        mLogout = findViewById(ResourceUtils.getId(this, "jh_logout"));
        mContinueGame = findViewById(ResourceUtils.getId(this, "jh_continue_game"));
    }

    @Override
    public void initListener() {
        mConfirm.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mContinueGame.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // Only the play-time screen changes this button. When package params say certification is
        // forced, it is hidden but keeps its space, so the user can only certify or log out. With
        // no params the layout's own visibility stays.
        if (mViewType == GAME_TIME_LIMIT && CertificationAction.getInstance().getPackageParams() != null) {
            mContinueGame.setVisibility(CertificationAction.getInstance().getPackageParams()
                    .isForceCertification() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public int getContentView() {
        // Needs the intent to carry extras. A missing key gives 0, which like any value other than
        // GAME_TIME_LIMIT selects the payment layout.
        mViewType = getIntent().getExtras().getInt(LIMIT_TYPE);
        if (mViewType == GAME_TIME_LIMIT) {
            return ResourceUtils.getLayoutId(NoCertificationLimitTipActivity.this, "jh_activity_no_certification_game_time_limit_tip");
        } else {
            return ResourceUtils.getLayoutId(NoCertificationLimitTipActivity.this, "jh_activity_no_certification_pay_limit_tip");
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Clicks are matched by view id, so the three views need distinct ids.
        if (id == mConfirm.getId()) {
            confirm();
        } else if (id == mLogout.getId()) {
            logout();
        } else if (id == mContinueGame.getId()) {
            continueGame();
        }
    }

    private void confirm() {
        Intent intent = new Intent();
        intent.setClass(NoCertificationLimitTipActivity.this, CertificationActivity.class);
        // Passes the limit kind on so the certification screen knows which limit sent the user
        // there.
        intent.putExtra(LIMIT_TYPE, mViewType);
        startActivity(intent);
        finish();
    }

    private void logout() {
        // Needs a certification listener to be set on CertificationAction before this button is
        // pressed.
        CertificationAction.getInstance().getCertificationListener().onLogout();
        finish();
    }

    private void continueGame() {
        finish();
    }

}

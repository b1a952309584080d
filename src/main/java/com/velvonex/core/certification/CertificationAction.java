/*
 * A singleton that meters play time for uncertified users and gates payments on certification.
 * startToCalculateGameTime stores the user and fetches the package params. When certification on
 * registration is enabled and the user is uncertified, it reads the stored game time for the
 * cycle. At 3600 seconds or more, or with no record while certification is forced, it opens the
 * limit tip at once. Otherwise a 30-second timer counts down the remaining hour and saves the used
 * time, and when the hour runs out it checks certification again and shows the tip. A status code
 * of 0 counts as a failed request throughout.
 */
package com.velvonex.core.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.CertificationInfo;
import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.CycleGameTimeDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

public class CertificationAction {

    private UserInfo mUserInfo;

    private PackageParams mPackageParams;

    private CertificationInfo mCertificationInfo;

    private static CertificationAction mInstance;

    private CertificationListener mCertificationListener;

    private Timer mTimer;

    /**
     * Keeps schedule from starting a second timer; stopToCalculateGameTime clears it.
     */
    private boolean isPollingStarted = false;

    /**
     * Seconds played in the current cycle. It is shared between getCertificationInfo, which seeds
     * it, and the timer task, which updates it on each tick.
     */
    private int usedGameTime;

    private void schedule(final Context context) {
        if (!isPollingStarted) {
            isPollingStarted = true;
            mTimer = new Timer(true);
            mTimer.schedule(new TimerTask() {

                // Computed once when the task is created; a stored 1200 seconds leaves 2400, which
                // is 80 ticks of 30 seconds.
                private int remainingTime = 3600 - usedGameTime;

                @Override
                public void run() {
                    Log.d("remainingTime is " + remainingTime);
                    Log.d("usedGameTime is " + usedGameTime);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the hour is used up, counting stops and certification is
                            // checked again before any tip is shown.
                            if (remainingTime <= 0) {
                                stopToCalculateGameTime();
                                getGameTimeLimitingCertificationInfo(context);
                            } else {
                                // A new cycle per the stored record restarts the full hour.
                                if (CycleGameTimeDao.getInstance(context).isNextCycleGameTime(mUserInfo
                                        .getUserId())) {
                                    remainingTime = 3600;
                                    usedGameTime = 0;
                                } else {
                                    // The first tick runs at once, so starting from 0 used seconds
                                    // gives 3570 remaining and 30 used right away.
                                    remainingTime -= 30;
                                    usedGameTime = 3600 - remainingTime;
                                }
                                // Saved on every tick, so a later start resumes from the stored
                                // time.
                                CycleGameTimeDao.getInstance(context).updateCycleGameTime(mUserInfo.getUserId(), usedGameTime);
                            }
                        }
                    });
                }
            }, 0, 30 * 1000);
        }
    }

    private void getGameTimeLimitingCertificationInfo(final Context context) {
        User user = new User();
        user.setUserId(mUserInfo.getUserId());
        user.setAccessToken(mUserInfo.getAccessToken());
        HttpHelper.getCertificationInfo(context, user, new HttpCallBack<CertificationInfo>() {
            @Override
            public void onFinished(ResponseResult<CertificationInfo> result) {
                mCertificationInfo = result.getData();
                // The tip is shown only when the request succeeded and the user is still
                // uncertified.
                if (result.getStatusCode() != 0 && !mCertificationInfo.isCertification()) {
                    showGameTimeLimitTip(context);
                }
            }
        });
    }

    private void showGameTimeLimitTip(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NoCertificationLimitTipActivity.class);
        intent.putExtra(NoCertificationLimitTipActivity.LIMIT_TYPE, NoCertificationLimitTipActivity.GAME_TIME_LIMIT);
        context.startActivity(intent);
    }

    private void showPayLimitTip(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NoCertificationLimitTipActivity.class);
        intent.putExtra(NoCertificationLimitTipActivity.LIMIT_TYPE, NoCertificationLimitTipActivity.PAY_LIMIT);
        context.startActivity(intent);
    }

    private void getCertificationInfo(final Context context) {
        User user = new User();
        user.setUserId(mUserInfo.getUserId());
        user.setAccessToken(mUserInfo.getAccessToken());
        HttpHelper.getCertificationInfo(context, user, new HttpCallBack<CertificationInfo>() {
            @Override
            public void onFinished(ResponseResult<CertificationInfo> result) {
                mCertificationInfo = result.getData();
                Log.d("certificationInfo is " + mCertificationInfo);
                if (result.getStatusCode() != 0 && !mCertificationInfo.isCertification()) {
                    int gameTime = CycleGameTimeDao.getInstance(context).queryCycleGameTime(mUserInfo
                            .getUserId());
                    Log.d("queryUserGameTime, gameTime is " + gameTime);
                    // -1 is the value for no stored record, so with forced certification a user
                    // with no record is blocked at once.
                    if (gameTime >= 3600 || (gameTime == -1 && mCertificationInfo.isForceCertification())) {
                        showGameTimeLimitTip(context);
                    } else if (gameTime == -1 && CycleGameTimeDao.getInstance(context).addCycleGameTime(mUserInfo
                            .getUserId()) == -1) {
                        // no record could be created, so game time is not tracked
                    } else {
                        // Resumes from the stored seconds, or from 0 for a record just created.
                        usedGameTime = gameTime == -1 ? 0 : gameTime;
                        schedule(context);
                    }
                }
            }
        });
    }

    private void getCertificationRegisterStatus(final Context context) {
        HttpHelper.getVelvonexParams(context, new HttpCallBack<PackageParams>() {
            @Override
            public void onFinished(ResponseResult<PackageParams> result) {
                mPackageParams = result.getData();
                Log.d("packageParams is " + mPackageParams);
                // Game time is tracked only when the params request succeeded and registration
                // requires certification.
                if (result.getStatusCode() != 0 && mPackageParams.isCertificationRegister()) {
                    getCertificationInfo(context);
                }
            }
        });
    }

    UserInfo getUserInfo() {
        return mUserInfo;
    }

    PackageParams getPackageParams() {
        return mPackageParams;
    }

    CertificationInfo getCertificationInfo() {
        return mCertificationInfo;
    }

    public static CertificationAction getInstance() {
        if (mInstance == null) {
            mInstance = new CertificationAction();
        }
        return mInstance;
    }

    /**
     * Only one listener is kept; CertificationActivity calls it when certification succeeds.
     */
    public void addCertificationListener(CertificationListener listener) {
        mCertificationListener = listener;
    }

    CertificationListener getCertificationListener() {
        return mCertificationListener;
    }

    /**
     * Clears the flag so a later schedule creates a new timer.
     */
    public void stopToCalculateGameTime() {
        if (mTimer != null) {
            Log.d("CertificationAction stopToCalculateGameTime");
            mTimer.cancel();
            isPollingStarted = false;
        }
    }

    /**
     * Must run before hasPayLimit or CertificationActivity, because both read the user stored
     * here.
     */
    public void startToCalculateGameTime(Context context, UserInfo userInfo) {
        mUserInfo = userInfo;
        getCertificationRegisterStatus(context);
    }

    public void hasPayLimit(final Context context, final CertificationListener listener) {
        Log.d("CertificationAction isPayLimit");
        HttpHelper.getVelvonexParams(context, new HttpCallBack<PackageParams>() {
            @Override
            public void onFinished(ResponseResult<PackageParams> result) {
                mPackageParams = result.getData();
                Log.d("packageParams is " + mPackageParams);
                // A failed params request lets the payment through without checking certification.
                if (result.getStatusCode() == 0) {
                    listener.onCertified();
                } else {
                    getPayLimitingCertificationInfo(context, listener);
                }
            }
        });
    }

    private void getPayLimitingCertificationInfo(final Context context, final CertificationListener listener) {
        User user = new User();
        user.setUserId(mUserInfo.getUserId());
        user.setAccessToken(mUserInfo.getAccessToken());
        HttpHelper.getCertificationInfo(context, user, new HttpCallBack<CertificationInfo>() {
            @Override
            public void onFinished(ResponseResult<CertificationInfo> result) {
                mCertificationInfo = result.getData();
                if (result.getStatusCode() != 0) {
                    // Blocks only when certification is forced and the user is known to be
                    // uncertified.
                    if (mPackageParams.isForceCertification() && mCertificationInfo != null && !mCertificationInfo
                            .isCertification()) {
                        showPayLimitTip(context);
                    } else {
                        listener.onCertified();
                    }
                } else {
                    // A failed request lets the payment through, as a failed params request does.
                    listener.onCertified();
                }
            }
        });
    }

}

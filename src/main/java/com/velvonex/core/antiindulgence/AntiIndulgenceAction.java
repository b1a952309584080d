/*
 * A lazily created singleton that holds the current user and age for two server checks. One
 * decides whether to start the periodic game-time heartbeat; the other decides whether a payment
 * is over its limit. setUserData must be called before hasPayLimit, which reads the stored user.
 * The age sent with the pay check is the one last passed to requestGameTimeHeartbeatRate. An
 * over-limit payment ends in a dialog; every other outcome calls the listener's unlimited().
 */
package com.velvonex.core.antiindulgence;

import android.app.Activity;
import android.content.Context;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.Log;

import org.json.JSONObject;

/**
 * 防沉迷动作
 */
public class AntiIndulgenceAction {

    private static AntiIndulgenceAction mInstance;

    private AntiIndulgenceAction() {

    }

    private UserInfo mUserInfo;

    /**
     * Stays 0 until requestGameTimeHeartbeatRate runs, and hasPayLimit sends whatever value it
     * holds.
     */
    private int mAge;

    public static AntiIndulgenceAction getInstance() {
        if (mInstance == null) {
            mInstance = new AntiIndulgenceAction();
        }
        return mInstance;
    }

    public void setUserData(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public void requestGameTimeHeartbeatRate(final Activity activity, final String userId, final int age) {
        mAge = age;
        HttpHelper.getGameTimeHeartbeatRate(activity, userId, age, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                int statusCode = result.getStatusCode();
                // Status code 1 is a successful request; any other code does nothing, so no
                // heartbeat starts.
                if (statusCode == 1) {
                    JSONObject jObject = result.getData();
                    int status = jObject.optInt("status");
                    // Passed on to the heartbeat task as its interval in minutes, where for
                    // example 5 becomes a 300000 ms period.
                    int span = jObject.optInt("span");
                    // Only status 1 starts the heartbeat; the task ignores repeated starts while
                    // it is running.
                    if (status == 1) {
                        GameTimeHeartbeatTask.getInstance().startGameTimeHeartBeat(activity, userId, span);
                    }
                }
            }
        });
    }

    /**
     * 用户当前账号是否支付超限，超限时弹出提示，否则回调 unlimited()
     */
    public void hasPayLimit(final Context context, Order order, Role role,
                            final AntiIndulgenceListener antiIndulgenceListener) {
        Log.d("Project hasPayLimit");

        // Builds the request user from the stored info plus the stored age, so mUserInfo must
        // already be set.
        User user = new User();
        user.setUserId(mUserInfo.getUserId());
        user.setAge(mAge);
        user.setAccessToken(mUserInfo.getAccessToken());
        HttpHelper.hasPayLimit(context, user, order, role, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                int statusCode = result.getStatusCode();

                if (statusCode == 1) {
                    JSONObject jObject = result.getData();
                    int status = jObject.optInt("status");

                    // Status 2 means over the limit; the listener is then not called, so the
                    // payment stops at the dialog.
                    if (status == 2) {
                        String title = jObject.optString("title");
                        String toast = jObject.optString("toast");
                        showPayLimitDialog(context, title, toast);
                    } else {
                        antiIndulgenceListener.unlimited();
                    }
                } else {
                    // A failed request lets the payment through.
                    antiIndulgenceListener.unlimited();
                }
            }
        });
    }

    /**
     * Builds a one-button dialog whose button only dismisses it, then records a pay-limit event
     * each time it is shown.
     */
    private void showPayLimitDialog(final Context context, String title, String msg) {
        final CommonDialog dialog = CommonDialog.getInstance(context);
        dialog.setTitle(title).setMessage(msg).setSingle(true).setPositive("关闭")
                .setOnClickListener(new CommonDialog.OnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }).show();
        VelvonexStatisticsUtil.getInstance().saveEvent(context, "jhsdk_certification_pay_limit");
    }

    public void stopGameHeartBeatTask() {
        // Stopping clears the task's started flag, so a later heartbeat-rate request that returns
        // status 1 can start it again.
        GameTimeHeartbeatTask.getInstance().stopGameTimeHeartBeat();
    }

}

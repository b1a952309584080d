/*
 * A singleton that, once started, polls the server every span minutes with the user id and span. A
 * status 2 reply shows a tip dialog, and a status 3 reply shows an exit dialog after a 2600 ms
 * delay. The context, user id and span are fixed at start and read on every tick.
 * isHeartbeatStarted blocks a second start and is cleared only by stopGameTimeHeartBeat. The exit
 * dialog calls that stop itself, so polling ends once that dialog appears.
 */
package com.velvonex.core.antiindulgence;

import android.content.Context;
import android.os.Handler;

import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.VelvonexStatisticsUtil;
import com.velvonex.base.utils.CommonDialog;
import com.velvonex.base.utils.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class GameTimeHeartbeatTask {

    private static GameTimeHeartbeatTask mGameTimeHeartbeatTask;

    private String mUserId;
    private int mSpan;
    private Context mContext;
    private Timer mTimer;
    /**
     * True from start until stop; it also gates the delayed exit dialog, so a dialog due after a
     * stop is not shown.
     */
    private boolean isHeartbeatStarted = false;

    private GameTimeHeartbeatTask() {}

    public static GameTimeHeartbeatTask getInstance() {
        if (mGameTimeHeartbeatTask == null) {
            mGameTimeHeartbeatTask = new GameTimeHeartbeatTask();
        }
        return mGameTimeHeartbeatTask;
    }

    private void schedule(final Context context) {
        // A daemon timer, so it does not keep the process alive by itself.
        mTimer = new Timer(true);
        // The first poll runs at once, then every mSpan minutes, and the L keeps the product a
        // long; a span of 3 gives 3 * 60 * 1000 = 180000 ms. Timer rejects a period of zero or
        // less, so a span of 0 throws here.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                HttpHelper.getAntiIndulgenceInfo(context, mUserId, mSpan, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onFinished(ResponseResult<JSONObject> result) {
                        int statusCode = result.getStatusCode();
                        if (statusCode == StatusCode.SUCCESS) {
                            JSONObject jObject = result.getData();
                            // optInt gives 0 for a missing status, which matches neither branch,
                            // so nothing is shown.
                            int status = jObject.optInt("status");
                            final String toast = jObject.optString("toast");
                            final String title = jObject.optString("title");

                            if (status == 2) {
                                showTipsDialog(title, toast);
                            } else if (status == 3) {
                                // The exit dialog waits 2600 ms after the reply instead of showing
                                // right away.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showExitDialog(title, toast);
                                    }
                                }, 2600);
                            }
                        }
                    }
                });
            }
        }, 0, mSpan * 60 * 1000L);
    }

    private void showTipsDialog(String title, String msg) {
        final CommonDialog dialog = CommonDialog.getInstance(mContext);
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
    }

    private void showExitDialog(String title, String msg) {
        // Checked again after the delay, because the heartbeat may have been stopped in the
        // meantime.
        if (isHeartbeatStarted) {
            final CommonDialog dialog = CommonDialog.getInstance(mContext);
            dialog.setTitle(title).setMessage(msg).setSingle(true).setPositive("退出游戏")
                    .setOnClickListener(new CommonDialog.OnClickListener() {
                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                            // Ends the whole process after the dialog is dismissed.
                            System.exit(0);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }).show();
            VelvonexStatisticsUtil.getInstance().saveEvent(mContext, "jhsdk_certification_time_limit");
            // Stops polling so no further dialogs come after the exit prompt.
            stopGameTimeHeartBeat();
        }
    }

    public void startGameTimeHeartBeat(Context context, String userId, int span) {
        Log.d("GameTimeHeartbeatTask startGameTimeHeartBeat");
        // A start while already running is ignored, so the first user, span and context stay in
        // effect.
        if (!isHeartbeatStarted) {
            isHeartbeatStarted = true;
            mContext = context;
            mUserId = userId;
            mSpan = span;
            schedule(context);
        }
    }

    /**
     * Does nothing when no timer exists; otherwise it resets the flag so a later start schedules a
     * fresh timer.
     */
    public void stopGameTimeHeartBeat() {
        if (mTimer != null) {
            Log.d("GameTimeHeartbeatTask stopHeartBeat");
            mTimer.cancel();
            mTimer = null;
            isHeartbeatStarted = false;
        }
    }
}

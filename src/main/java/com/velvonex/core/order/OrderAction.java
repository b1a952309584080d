/*
 * Tracks payment orders and polls the server until their payment is confirmed. addOrder stores an
 * order locally. startPolling keeps the user's credentials, fetches the polling interval once and
 * starts a timer. On each tick, the ids of orders not yet arrived are sent to the server. Ids it
 * reports paid are marked arrived and passed to the plugins as successes. Each of the rest has its
 * retry count raised and is reported as a failure once that count reaches 5. The timer thread
 * reads mUser and the interval set by startPolling, and stopPolling cancels the timer so polling
 * can be started again.
 */
package com.velvonex.core.order;

import android.content.Context;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.PackageParams;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.OrderDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.plugin.PluginManager;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OrderAction {

    /**
     * True from the moment the params request is sent, not only once the timer runs.
     */
    private boolean isPollingStarted = false;
    private Timer mTimer;
    /**
     * Replaced on every startPolling call, even while polling runs, so later ticks send the latest
     * token.
     */
    private User mUser;
    /**
     * Interval in seconds between polls. It is 180 until the server's value replaces it.
     */
    private int orderPollingTimeTime = 3 * 60;

    private static OrderAction mInstance;

    private OrderAction() {

    }

    public static OrderAction getInstance() {
        if (mInstance == null) {
            mInstance = new OrderAction();
        }
        return mInstance;
    }

    public void addOrder(Context context, Order order) {
        // Overwrites whatever pay type the caller set before the order is saved.
        order.setPayType("unknown");
        OrderDao.getInstance(context).addOrder(order);
    }

    public void onPaySuccess(Context context, Order order) {
        PluginManager.getInstance().onPaySuccess(context, order);
    }

    public void onPayFail(Context context, Order order) {
        PluginManager.getInstance().onPayFail(context, order);
    }

    /**
     * 启动轮询：调用getVelvonexParams获取需要轮询的时间和开始轮询
     *
     * @param context
     * @param userInfo
     */
    public void startPolling(final Context context, UserInfo userInfo) {
        mUser = new User();
        mUser.setUserId(userInfo.getUserId());
        mUser.setAccessToken(userInfo.getAccessToken());

        // Guards against a second timer; a failed params request clears the flag, so a later call
        // tries again.
        if (!isPollingStarted) {
            isPollingStarted = true;
            HttpHelper.getVelvonexParams(context, new HttpCallBack<PackageParams>() {
                @Override
                public void onFinished(ResponseResult<PackageParams> responseResult) {
                    if (responseResult.getStatusCode() == 1) {
                        // The server value is in seconds; schedule multiplies it by 1000, so 60
                        // gives a 60000 ms period.
                        orderPollingTimeTime = responseResult.getData().getOrderPollingTime();
                        schedule(context);
                    } else {
                        isPollingStarted = false;
                    }
                }
            });

        }

    }

    /**
     * 每 orderPollingTimeTime 秒轮询一次
     *
     * @param context
     */
    private void schedule(final Context context) {
        // A daemon timer, so it does not keep the process alive. The first run has zero delay, and
        // later runs are spaced by the period after each one.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread, not the main thread.
                List<Order> noArrivedOrder = OrderDao.getInstance(context).getNoArrivedOrder();
                Log.d("noArrivedOrder is " + noArrivedOrder);
                // With nothing pending, no request is sent on this tick.
                if (!noArrivedOrder.isEmpty()) {
                    final List<String> noArrivedOrderIds = new ArrayList<>();
                    for (Order order : noArrivedOrder) {
                        noArrivedOrderIds.add(order.getOrderId());
                    }
                    HttpHelper.getPaidOrder(context, mUser, noArrivedOrderIds, new HttpCallBack<List<String>>() {
                        @Override
                        public void onFinished(ResponseResult<List<String>> responseResult) {
                            // On any other status nothing changes, so those orders get no retry
                            // counted on this tick.
                            if (responseResult.getStatusCode() == 1) {
                                List<String> paidOrderIds = responseResult.getData();
                                for (String paidOrderId : paidOrderIds) {
                                    // The order is marked arrived before it is read back. An id
                                    // with no stored row is marked but triggers no callback.
                                    OrderDao.getInstance(context).setOrderArrived(paidOrderId);
                                    Order order = OrderDao.getInstance(context).getOrder(paidOrderId);
                                    if (order != null) {
                                        onPaySuccess(context, order);
                                    }
                                }

                                //未支付订单中去掉已支付订单
                                noArrivedOrderIds.removeAll(paidOrderIds);
                                //剩下的未到账订单，更新其重试次数
                                for (String noArrivedOrderId : noArrivedOrderIds) {
                                    //重试次数达到5次则回调支付失败
                                    if (OrderDao.getInstance(context).updateOrderRetryTime(noArrivedOrderId) >= 5) {
                                        // A missing row gives no failure callback.
                                        Order order = OrderDao.getInstance(context).getOrder(noArrivedOrderId);
                                        if (order != null) {
                                            onPayFail(context, order);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }, 0, orderPollingTimeTime * 1000L);
    }

    /**
     * Clearing the flag after cancelling lets a later startPolling fetch params and start a fresh
     * timer.
     */
    public void stopPolling() {
        if (mTimer != null) {
            Log.d("OrderAction stopPolling");
            mTimer.cancel();
            mTimer = null;
            isPollingStarted = false;
        }
    }
}

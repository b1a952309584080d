/*
 * Starts an SDK payment: pay records the user, role, order and listener on one shared instance,
 * sends the order to the server through HttpHelper.sdkOrder and branches on the response status.
 * Status 6 reports a failure to the listener, and status 8 shows a toast and reports a wallet
 * payment with the returned data. Any other status opens PayActivity with the returned order id.
 * The getters return the values from the most recent pay call.
 */
package com.velvonex.plugin.pay.api;

import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.plugin.pay.callback.PayListener;
import com.velvonex.plugin.pay.ui.PayActivity;

public class PayPlugin {
    /**
     * Created eagerly when the class loads; every caller shares this instance and its fields.
     */
    private static PayPlugin mPayPlugin = new PayPlugin();
    private Order mOrder;
    private Role mRole;
    private User mUser;
    private PayListener mPayListener;

    private PayPlugin() {
    }

    public static PayPlugin getInstance() {
        return mPayPlugin;
    }

    public PayListener getPayListener() {
        return mPayListener;
    }

    public User getUser() {
        return mUser;
    }

    public Role getRole() {
        return mRole;
    }

    public Order getOrder() {
        return mOrder;
    }

    public void pay(
            final Context context,
            String userId,
            String accessToken,
            Role role,
            Order order,
            final PayListener payListener
    ) {
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // Each call overwrites the previous call's listener, user, role and order, so overlapping
        // payments share one set of state.
        mPayListener = payListener;
        mUser = new User();
        mUser.setUserId(userId);
        mUser.setAccessToken(accessToken);
        mRole = role;
        mOrder = order;
        HttpHelper.sdkOrder(context, mUser, mRole, mOrder, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> responseResult) {
                int statusCode = responseResult.getStatusCode();
                // Only codes 6 and 8 get their own handling; every other code goes to PayActivity.
                if (statusCode == 6) {
                    payListener.onPayFail(
                            statusCode,
                            responseResult.getMessage()
                    );
                } else if (statusCode == 8) {
                    // paid directly from the wallet, no payment page needed
                    ToastUtil.getInstance(context).showLongToast(responseResult.getMessage());
                    payListener.onWalletPaySuccess(responseResult.getData());
                } else {
                    jumpToPayActivity(responseResult, context);
                }
            }
        });
    }


    private void jumpToPayActivity(ResponseResult<String> responseResult, Context context) {
        // The response data is the server order id, which PayActivity receives under the
        // "velvonexOrderId" extra.
        String velvonexOrderId = responseResult.getData();
        // The explicit class makes the intent start PayActivity directly; no task flags are set,
        // so context must be able to start an activity by itself.
        Intent intent = new Intent();
        intent.setClass(context, PayActivity.class);
        intent.putExtra("velvonexOrderId", velvonexOrderId);
        context.startActivity(intent);
    }

}

/*
 * Supplies the project behaviour for channels whose login and orders pass through the server.
 * Closing the announcement starts the channel login, and the channel result is exchanged through
 * HttpHelper.oauth; any custom data it carries is kept in mCustom. A payment must pass the
 * certification check and then the anti-indulgence check. After that, realPay asks the server for
 * an order, lets the channel pay when the server allows it, and reports to OrderAction and to the
 * caller.
 */
package com.velvonex.project;

import android.content.Context;
import android.widget.Toast;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelper;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;
import com.velvonex.core.announcement.AnnouncementListener;
import com.velvonex.core.antiindulgence.AntiIndulgenceListener;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.certification.CertificationListener;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.project.Project;

import org.json.JSONObject;

public class JuHeProject extends Project {

    /**
     * Holds the custom data from the most recent channel login that carried any. A later login
     * with null custom keeps the earlier value. It is sent with every server order request in
     * realPay.
     */
    private Object mCustom;

    private AnnouncementListener mAnnouncementListener = new AnnouncementListener() {
        @Override
        public void onAnnouncementClosed() {
            mChannel.login(mContext, new CallBackListener<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    if (loginInfo.getCustom()!=null){
                        mCustom=loginInfo.getCustom();
                    }
                    HttpHelper.oauth(mContext, loginInfo, new HttpCallBack<String>() {
                        @Override
                        public void onFinished(ResponseResult<String> responseResult) {
                            // Only status code 1 counts as success, and its data string is what
                            // the login listener receives. Any other code is passed on as a login
                            // failure, together with the server message.
                            if (responseResult.getStatusCode() == 1) {
                                mLoginListener.onLoginSuccess(responseResult.getData());
                            } else {
                                mLoginListener.onLoginFail(responseResult.getStatusCode(), responseResult.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    mLoginListener.onLoginFail(code, msg);
                }
            });
        }
    };

    @Override
    public AnnouncementListener getAnnouncementListener() {
        return mAnnouncementListener;
    }

    @Override
    public void pay(final Context context, final Order order, final Role role, final PayListener payListener) {
        Log.d("JuHeProject pay");
        // When certification asks for a logout, the payment stops here and no payListener method
        // is called.
        mCertificationAction.hasPayLimit(context, new CertificationListener() {

            @Override
            public void onLogout() {
                logout(context,mLogoutListener);
            }

            @Override
            public void onCertified() {
                mAntiIndulgenceAction.hasPayLimit(context, order, role, new AntiIndulgenceListener() {
                            @Override
                            public void unlimited() {
                                // realPay gets both listeners. The caller's payListener is used
                                // for the already-paid case, and this wrapper is the one the
                                // channel reports to; it records the order before passing the
                                // result on.
                                realPay(context, order, role, mCustom, payListener, new PayListener() {
                                    @Override
                                    public void paySuccess(String velvonexOrderId) {
                                        // realPay filled the order with the server ids before the
                                        // channel was called, so the order added here already
                                        // carries them.
                                        OrderAction.getInstance().addOrder(context, order);
                                        payListener.paySuccess(velvonexOrderId);
                                    }

                                    @Override
                                    public void payFail() {
                                        OrderAction.getInstance().onPayFail(context, order);
                                        payListener.payFail();
                                    }
                                });
                            }
                        });
                    }
                });
            }


            /**
             * Asks the server to create an order for the current user, then takes one of three
             * paths: status 1 pays through the channel, status -2 reports the order as paid with
             * no channel call, and anything else fails.
             */
            private void realPay(final Context context, final Order order, final Role role, Object custom,
                                 final PayListener payListener, final PayListener realPayListener) {
                // A fresh User holding only the current user id and access token goes with the
                // order request.
                User user = new User();
                user.setUserId(getUserInfo().getUserId());
                user.setAccessToken(getUserInfo().getAccessToken());
                HttpHelper.thirdSdkOrder(context, user, order, role, custom, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onFinished(ResponseResult<JSONObject> responseResult) {
                        int statusCode = responseResult.getStatusCode();
                        if (1 == statusCode) {
                            // The server ids are copied onto the order before the channel is
                            // called: the payment number becomes the order id, and the notify URL
                            // and the server order number are set too.
                            String orderId = responseResult.getData().optJSONObject("payment").optString("payment_no");
                            String notifyUrl = responseResult.getData().optJSONObject("payment").optString("notify_url");
                            String velvonexOrderId = responseResult.getData().optJSONObject("velvonex_order").optString("velvonex_order_no");
                            order.setOrderId(orderId);
                            order.setNotifyUrl(notifyUrl);
                            order.setVelvonexOrderId(velvonexOrderId);
                            if (!"[]".equals(responseResult.getData().optString("pay_params"))) {
                                String payParmas=responseResult.getData().optString("pay_params");
                                //如果不为空，则覆盖,如果为空，则没有这部分数据，不应该覆盖
                                order.setPayParams(payParmas);
                            }
                            // The channel reports to realPayListener, so success or failure passes
                            // through the wrapper in pay, which updates OrderAction first.
                            mChannel.pay(context, order, role, realPayListener);
                        } else if (-2 == statusCode) {
                            // On -2 the order is already paid: the plugins hear of it through
                            // OrderAction and the caller through its payListener, without adding
                            // the order to polling; the user sees the server message as a toast.
                            Toast.makeText(context, responseResult.getMessage(), Toast.LENGTH_SHORT).show();
                            String velvonexOrderId = responseResult.getData().optJSONObject("velvonex_order").optString("velvonex_order_no");
                            order.setVelvonexOrderId(velvonexOrderId);
                            OrderAction.getInstance().onPaySuccess(context, order);
                            payListener.paySuccess(velvonexOrderId);
                        } else {
                            // Any other status, for example 0, fails through the wrapper, so
                            // OrderAction records the failure before the caller hears of it.
                            realPayListener.payFail();
                        }
                    }
                });
            }
        }

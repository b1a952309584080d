package com.velvonex.plugin.pay.callback;

/**
 * @Description: 充值回调
 */
public interface PayListener {

    /**
     *  平台币支付成功
     *
     *  @param velvonexOrderId 订单号
     */
    void onWalletPaySuccess(String velvonexOrderId);

    /**
     *  其它途径支付成功
     *
     *  @param velvonexOrderId 订单号
     */
    void onPaySuccess(String velvonexOrderId);

    /**
     *  其它途径支付失败
     */
    void onPayFail(int code, String msg);
}

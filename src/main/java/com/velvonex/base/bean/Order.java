/*
 * Describes one payment order handed to ChannelApi.pay: price, game and aggregate order ids,
 * product details, pay type and parameters, an arrival flag and a retry counter. The fields money
 * through productCount, plus isArrived and retryTime, match the columns of DBHelper's
 * order_polling table, while notifyUrl, velvonexOrderId and payParams have no column there.
 */
package com.velvonex.base.bean;

import android.support.annotation.NonNull;

import com.google.gson.Gson;

public class Order {
    /**
     * 订单价格
     */
    private int money;

    /**
     * 游戏订单号
     */
    private String orderId;

    /**
     * 选择的支付方式
     */
    private String payType;

    /**
     * 游戏内的商品ID
     */
    private String productId;

    /**
     * 游戏内商品名称
     */
    private String productName;

    /**
     * 支付信息
     */
    private String payInfo;

    /**
     * 游戏内商品购买数量
     */
    private int productCount;

    /**
     * 查询支付结果回调地址
     */
    private String notifyUrl;

    /**
     * 聚合SDK生成订单的ID
     */
    private String velvonexOrderId;

    /**
     * 调起支付需要的参数
     */
    private String payParams;

    /**
     * 订单是否到账
     */
    private boolean isArrived;

    /**
     * 订单轮询次数
     */
    private int retryTime;

    /**
     * money is a plain int with no unit conversion here; whatever unit the caller sets is stored
     * and serialized as is.
     */
    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getVelvonexOrderId() {
        return velvonexOrderId;
    }

    public void setVelvonexOrderId(String velvonexOrderId) {
        this.velvonexOrderId = velvonexOrderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    public boolean isArrived() {
        return isArrived;
    }

    public void setArrived(boolean arrived) {
        isArrived = arrived;
    }

    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    /**
     * Gson writes fields in declaration order under their Java names, omits null strings and
     * always writes ints and booleans; an order with only money 600 and orderId A1 set gives
     * {"money":600,"orderId":"A1","productCount":0,"isArrived":false,"retryTime":0}.
     */
    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

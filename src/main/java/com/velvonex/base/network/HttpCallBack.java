/*
 * Generic callback that receives a typed ResponseResult when a network request finishes.
 */
package com.velvonex.base.network;

/**
 * network请求结果返回接口
 */
public interface HttpCallBack<T> {
    void onFinished(ResponseResult<T> result);
}

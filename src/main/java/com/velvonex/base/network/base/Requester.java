/*
 * Process-wide singleton that owns the single Dispatcher. It wraps each RequestContent in a
 * RequestTask, with or without a CallBack, and queues it there.
 */
package com.velvonex.base.network.base;

public class Requester {
    /**
     * Requester 实例
     */
    private static volatile Requester instance = null;
    /**
     * Dispatcher 实例
     */
    private static volatile Dispatcher mDispatcher;

    public static synchronized Requester getInstance() {
        if (instance == null) synchronized (Requester.class) {
            if (instance == null) {
                instance = new Requester();
                // The Dispatcher is created together with the instance, so getDispatcher and
                // sendRequest need getInstance to have run first.
                mDispatcher = new Dispatcher();
            }
        }
        return instance;
    }

    Dispatcher getDispatcher() {
        return mDispatcher;
    }

    public void sendRequest(RequestContent requestContent) {
        RequestTask requestTask = new RequestTask(instance, requestContent);
        getDispatcher().enqueue(requestTask);
    }

    public void sendRequest(RequestContent requestContent, CallBack callBack) {
        RequestTask requestTask = new RequestTask(instance, requestContent, callBack);
        getDispatcher().enqueue(requestTask);
    }

}

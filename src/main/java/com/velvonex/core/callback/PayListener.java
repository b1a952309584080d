/*
 * A payment result callback: success passes an order id, failure passes nothing.
 */
package com.velvonex.core.callback;

public interface PayListener {

    void paySuccess(String velvonexOrderId);

    void payFail();
}

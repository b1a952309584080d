/*
 * Callback for a payment that the pay-limit check does not block.
 */
package com.velvonex.core.antiindulgence;

public interface AntiIndulgenceListener {

    void unlimited();
}

/*
 * Retry contract that gives the timeout for the next attempt, the retry count so far, and retry.
 */
package com.velvonex.base.network.base;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry() throws RetryError;
}

/*
 * Thrown by RetryPolicy.retry when no retry attempts remain.
 */
package com.velvonex.base.network.base;

public class RetryError extends Exception {
}

/*
 * Retry policy that counts failed attempts, allows a fixed number of retries and puts the calling
 * thread to sleep longer before each one. RequestTask calls retry() from its background loop after
 * an IOException. retry() either returns after the pause, so the loop sends again, or throws
 * RetryError once the retries run out. The timeout is assigned only in the constructor, so every
 * attempt reads the same value.
 */
package com.velvonex.base.network.base;

import android.util.Log;

class DelayRetryPolicy implements RetryPolicy
{
    /**
     * 日志打印
     */
    private final static String TAG = "JHLOG-DelayRetryPolicy";
    /**
     * 当前timeout时长
     */
    private int mCurrentTimeoutMs;
    /**
     * 当前重试次数
     */
    private int mCurrentRetryCount;
    /**
     * 最大重试次数
     */
    private final int mMaxNumRetries;
    /**
     * 超时时间
     */
    private final static int DEFAULT_TIMEOUT_MS = 30000;
    /**
     * 默认最大重试次数
     */
    private final static int DEFAULT_MAX_RETRIES = 1;
    /**
     * 每次重试线程挂起时长的基数
     */
    private final int mBackoffMultiplier;
    /**
     * 线程因timeout挂起的时间
     */
    private final static int DEFAULT_BACKOFF_MULT = 5000;

    DelayRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    DelayRetryPolicy(int initialTimeoutMs, int maxNumRetries, int backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * The count is raised before the check. With the default max of 1, the first failure makes the
     * count 1, which is still allowed. The second failure makes it 2 and throws.
     */
    @Override
    public void retry() throws RetryError {
        /*
         * 请求线程出现IO异常时调用，次数用尽则抛出RetryError
         */
        mCurrentRetryCount++;
        if (!hasAttemptRemaining()) {
            throw new RetryError();
        }
        Log.e(TAG, Thread.currentThread().getName() + " retry " + mCurrentRetryCount + " time");
        //线程挂起
        long sleepTime = getCurrentRetryCount() * mBackoffMultiplier;
        try {
            // With the defaults, the first retry sleeps 1 * 5000 = 5000 ms, and later retries
            // would grow linearly with the count.
            Thread.sleep(sleepTime);  // 当前运行的线程(子线程)被挂起
        } catch (InterruptedException e) {
            Log.e(TAG, e.toString());
            // Restores the interrupt flag that the catch cleared, so later code on this thread
            // still sees it. The retry then goes ahead without finishing the pause.
            Thread.currentThread().interrupt();
        }
    }

    private boolean hasAttemptRemaining() {
        return getCurrentRetryCount() <= mMaxNumRetries;
    }
}

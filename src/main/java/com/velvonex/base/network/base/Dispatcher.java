/*
 * Limits how many RequestTasks run at once. Up to maxRequests (64) go straight to a cached thread
 * pool, and the rest wait in a FIFO deque. When a task ends, RequestTask.onPostExecute calls
 * finished. finished removes the task from the running deque and promotes waiting tasks until the
 * limit is reached again. Both deques are changed only while holding this object's lock.
 */
package com.velvonex.base.network.base;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Dispatcher {
    /**
     * 日志打印
     */
    private static final String TAG = "JHLOG-Dispatcher";
    /**
     * 预备队列（等待中）
     */
    private final Deque<RequestTask> readyAsyncCalls = new ArrayDeque<>();
    /**
     * 运行队列
     */
    private final Deque<RequestTask> runningAsyncCalls = new ArrayDeque<>();
    /**
     * 线程池
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * 最大并发请求数
     */
    private int maxRequests = 64;

    synchronized void enqueue(RequestTask requestTask) {
        // A task counts as running from the moment it is added here until finished removes it,
        // whether it is working or retrying.
        if (runningAsyncCalls.size() < maxRequests) {
            runningAsyncCalls.add(requestTask);
            requestTask.executeOnExecutor(executorService);
        } else {
            Log.d(TAG, "请求数目已经达到最大值，存入预备队列");
            readyAsyncCalls.add(requestTask);
        }
    }

    /**
     * 判断等待队列中的requestTask是否能被调起
     */
    private void promoteCalls() {
        // Runs only from inside finished, so it already holds the lock that guards both deques.
        if (runningAsyncCalls.size() >= maxRequests) return; //如果请数目已经达到最大值，就直接结束
        if (readyAsyncCalls.isEmpty()) return; //如果等待队列为空，说明不用再做轮询了，直接结束

        for (Iterator<RequestTask> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
            RequestTask requestTask = i.next();
            if (!readyAsyncCalls.remove(requestTask))
                throw new AssertionError("Call wasn't in-flight!");

            runningAsyncCalls.add(requestTask);
            Log.d(TAG, "requestTask从等待队列被调起：" + requestTask);
            // Promoted tasks run on the cached pool too, as in enqueue.
            requestTask.executeOnExecutor(executorService);
            if (runningAsyncCalls.size() >= maxRequests) return; //如果请数目已经达到最大值，就跳出循环
        }
    }

    void finished(RequestTask requestTask) {
        synchronized (this) {
            // A task that is finished twice, or was never enqueued, throws AssertionError here
            // before any promotion happens.
            if (!runningAsyncCalls.remove(requestTask))
                throw new AssertionError("Call wasn't in-flight!");
            promoteCalls(); //检查队列情况
        }
    }
}

/*
 * Background task that sends one RequestContent as a JSON POST and reports the outcome.
 * doInBackground serialises the parameters with Gson and posts them. On HTTP 200 it parses the
 * first response line as a JSON object. Any other status is raised as an IOException so that it
 * goes through the retry policy like a network error. Every outcome becomes a ResponseComplete.
 * onPostExecute, on the main thread, first tells the Dispatcher the task is done, then passes a
 * ResponseSuccess or ResponseFailure to the CallBack.
 */
package com.velvonex.base.network.base;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class RequestTask extends AsyncTask<Void, Integer, ResponseComplete> {
    /**
     * 日志打印
     */
    private static final String TAG = "RequestTask";
    /**
     * Requester 对象
     */
    private Requester mRequester;
    /**
     * rety策略对象
     */
    private RetryPolicy mRetryPolicy;
    /**
     * 请求对象
     */
    private RequestContent mRequestContent;
    /**
     * Null when the task comes from the two-argument constructor. onPostExecute then only releases
     * the dispatcher slot.
     */
    private CallBack mCallBack;

    RequestTask(Requester requester, RequestContent requestContent) {
        mRequester = requester;
        mRequestContent = requestContent;
        // Each task gets its own policy, so retry counts and backoff are not shared between
        // requests.
        mRetryPolicy = new DelayRetryPolicy();
    }

    RequestTask(Requester requester, RequestContent requestContent, CallBack callBack) {
        mRequester = requester;
        mRequestContent = requestContent;
        mRetryPolicy = new DelayRetryPolicy();
        mCallBack = callBack;
    }

    /**
     * 在后台线程以POST方式发送请求，出现IO异常时按重试策略重新请求
     *
     * @return 请求响应信息封装类
     */
    @Override
    protected ResponseComplete doInBackground(Void... voids) {
        // Each pass is one attempt. Only the IOException branch loops. Every other branch returns
        // after the finally block has closed the connection.
        while (true) {
            // Stays -1 if the attempt fails before a response code is read, and -1 is treated as a
            // failure in onPostExecute.
            int statusCode = -1;
            HttpURLConnection connection = null;
            ResponseComplete responseComplete = null;
            try {
                // getParams runs again on every attempt, so when signing is on the signed fields
                // are rebuilt before each send.
                String requestBody = new Gson().toJson(mRequestContent.getParams());
                Log.d(TAG, "" + this);
                Log.d(TAG, mRequestContent.getRequestUrl().replace("https://sdk-server.example/", ""));
                Log.d(TAG, requestBody);
                URL url = new URL(mRequestContent.getRequestUrl());
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                connection.setRequestProperty("Content-Type", " application/json");
                connection.setRequestProperty("Charset", "utf-8");
                connection.setRequestProperty("Connection", "keep-alive");
                connection.setRequestProperty("accept", "application/json;charset=utf-8");

                // requestBody是要发送的内容(json格式)
                connection.setRequestProperty("Content-Length", String.valueOf(requestBody.getBytes().length));

                // 2、设置超时时间(单位毫秒)
                // 根据当前超时时长获取超时时间
                int socketTimeout = mRetryPolicy.getCurrentTimeout();
                // The read timeout comes from the retry policy, while the connect timeout is fixed
                // at 30000 ms.
                connection.setReadTimeout(socketTimeout);
                connection.setConnectTimeout(30000);
                connection.connect();

                // 3(1)向服务器写数据
                OutputStream os = connection.getOutputStream();
                // Uses the same getBytes() call as the Content-Length header, so the declared
                // length matches the bytes written.
                os.write(requestBody.getBytes());
                os.flush();
                os.close();

                Log.d(TAG, "RequestTask response code = " + connection.getResponseCode());
                statusCode = connection.getResponseCode();
                String message = connection.getResponseMessage();
                // Only 200 counts as success. For example, a 500 throws IOException below and is
                // retried. Once retries run out, the task returns status 500 with the message
                // "请求超时".
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    // 4 获取返回的数据
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    // Only the first line of the body is read, so the server's JSON must sit on
                    // one line. Text that is not a JSON object goes to the JSONException branch.
                    JSONObject jsonObject = new JSONObject(in.readLine());
                    responseComplete = makeResponseComplete(statusCode, message, jsonObject);
                } else {
                    throw new IOException();
                }
            } catch (MalformedURLException e) {
                Log.e(TAG, e.toString());
                // A malformed URL is reported at once with status -1 and is not retried.
                responseComplete = makeResponseComplete(statusCode, "非法URL", new JSONObject());
            } catch (IOException e) {
                try {
                    // retry() sleeps before it returns, so the next pass starts after the backoff.
                    // If it throws RetryError, the task returns a failure with the last status
                    // code seen.
                    attemptRetryOnException();
                } catch (RetryError retryError) {
                    responseComplete = makeResponseComplete(statusCode, "请求超时", new JSONObject());
                    return responseComplete;
                }
                Log.e(TAG, e.toString());
                // 重试次数未用尽，重新发起请求
                continue;
            } catch (JSONException e) {
                // Parse failures are reported without a retry and keep whatever status code had
                // been read.
                responseComplete = makeResponseComplete(statusCode, "JSON解析错误", new JSONObject());
            } catch (NullPointerException e) {
                // Catches any NullPointerException raised during the attempt and reports it with
                // this message, without a retry.
                responseComplete = makeResponseComplete(statusCode, "GSON解析错误", new JSONObject());
            } finally {
                if (connection != null) {
                    try {
                        // For an error status, HttpURLConnection.getInputStream throws
                        // IOException, which is only logged here before disconnect.
                        connection.getInputStream().close();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                    connection.disconnect();
                }
            }
            return responseComplete;
        }
    }

    /**
     * The failure paths pass an empty JSONObject, so the content in every shown call is non-null.
     */
    private ResponseComplete makeResponseComplete(int statusCode, String message, JSONObject jsonObject) {
        ResponseComplete responseComplete = new ResponseComplete();
        responseComplete.setRequestContent(mRequestContent);
        responseComplete.setStatusCode(statusCode);
        responseComplete.setResponseContent(jsonObject);
        responseComplete.setMessage(message);
        return responseComplete;
    }

    private void attemptRetryOnException() throws RetryError {
        mRetryPolicy.retry();
    }

    /**
     * 获取Response之后会调用。根据状态码将结果封装后回调自定义callback
     *
     * @param responseComplete 请求响应信息封装类
     */
    @Override
    protected void onPostExecute(ResponseComplete responseComplete) {
        Log.d(TAG, "RequestTask onPostExecute, status = " + responseComplete.getStatusCode());
        // The dispatcher slot is released before the callback runs, so a waiting task can start
        // even if the callback throws.
        mRequester.getDispatcher().finished(this);
        if (mCallBack == null) return;
        if (responseComplete.getStatusCode() == HttpURLConnection.HTTP_OK) {
            ResponseSuccess successComplete = new ResponseSuccess();
            successComplete.setRequestContent(mRequestContent);
            successComplete.setResponseContent(responseComplete.getResponseContent());
            successComplete.setStatusCode(responseComplete.getStatusCode());
            mCallBack.onSuccess(successComplete);
        } else {
            ResponseFailure failureComplete = new ResponseFailure();
            failureComplete.setRequestContent(mRequestContent);
            failureComplete.setMessage(responseComplete.getMessage());
            failureComplete.setStatusCode(responseComplete.getStatusCode());
            mCallBack.onFail(failureComplete);
        }
    }
}

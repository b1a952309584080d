// Billing stand-in for the Alipay SDK's PayTask: not that SDK; payV2 answers unpaid unless a test set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** "6001": not paid, the user left the pay screen. */
    private static final String UNPAID = "6001";
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** A test's own call: the next payV2 answers this status once, then payV2 answers unpaid again. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String resultStatus = nextResultStatus == null ? UNPAID : nextResultStatus;
        nextResultStatus = null;
        return resultStatus;
    }

    /**
     * Answers at once with no pay screen, unlike Alipay's payV2, which shows one.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", takeResultStatus());
        result.put("result", "");
        result.put("memo", "stand-in: " + orderInfo);
        return result;
    }
}

/*
 * Copies the three fields of the map PayTask.payV2 answers into a holder; a key the map lacks
 * stays null and prints as null in toString.
 */
package com.velvonex.plugin.pay.bean;

import java.util.Map;

/**
 * The map PayTask.payV2 answers: resultStatus "9000" means paid; result and memo go to the log.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * The map itself must not be null; each value is read once here, so later changes to the map
     * are not seen.
     */
    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "AliPayResult{" +
                "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                '}';
    }
}

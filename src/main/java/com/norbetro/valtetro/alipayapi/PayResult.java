/*
 * Picks the resultStatus, result and memo entries out of the map returned by the payment call.
 * Other keys are ignored, and a null map leaves all three null. Only status and result have
 * getters, while toString also shows memo.
 */
package com.norbetro.valtetro.alipayapi;

import java.util.Map;

/**
 * The result map of an Alipay payment: its status code ("9000" paid, "6001" cancelled, ...) and
 * result text.
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = entry.getValue();
            } else if ("result".equals(entry.getKey())) {
                result = entry.getValue();
            } else if ("memo".equals(entry.getKey())) {
                memo = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}

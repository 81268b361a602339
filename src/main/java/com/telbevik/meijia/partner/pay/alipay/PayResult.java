/*
 * Copies the resultStatus and result entries out of the raw map once, at construction; a null map
 * leaves both fields null, as does a missing key.
 */
package com.telbevik.meijia.partner.pay.alipay;

import java.util.Map;

/**
 * The fields of Alipay's payV2 answer; "9000" in resultStatus means paid.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

/*
 * Copies resultStatus and result out of the pay call's map at construction; either is null when
 * the map lacks it, and nothing is parsed.
 */
package com.altalia.deadlysquad.alipay;

import java.util.Map;

/**
 * The result map that Alipay's pay call returns: resultStatus ("9000" is success) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

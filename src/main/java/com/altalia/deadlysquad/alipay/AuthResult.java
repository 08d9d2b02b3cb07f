/*
 * Parses the auth call's map once, in the constructor, into three fields that the getters only
 * read back. resultStatus is copied as is; result_code and auth_code come out of the result
 * string, and every other key there is dropped.
 */
package com.altalia.deadlysquad.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result map that Alipay's auth call returns. Its result is key=value pairs joined by '&',
 * among them result_code and auth_code, whose values Alipay may wrap in quotes.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets strip the quotes around the values read out of result
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // An empty or absent result leaves resultCode and authCode null, while resultStatus is
        // still set.
        if (TextUtils.isEmpty(result)) {
            return;
        }

        for (String pair : result.split("&")) {
            // Splits at the first '=' only, so auth_code=a=b gives the value a=b; a pair without
            // '=' is skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // Only a value that both starts and ends with a quote loses them, so "200" becomes 200
            // and a lone quote stays.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}

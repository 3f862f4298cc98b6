/*
 * Parses a semicolon-separated string of key={value} segments into resultStatus, result, memo and
 * tradeBean. The constructor splits the string, matches each segment by its key prefix and hands
 * it to parseCodeValue. toString prints the four fields.
 */
package com.brimerex.haogames.sdk.bean;

import android.text.TextUtils;

public class PayResultBean {
    private String resultStatus;
    private String result;
    private String memo;
    private String tradeBean;

    public PayResultBean(String resultCode) {
        // Null or empty input leaves all four fields null.
        if (TextUtils.isEmpty(resultCode)) {
            return;
        }
        String[] resultCodes = resultCode.split(";");
        for (String s : resultCodes) {
            if (s.startsWith("resultStatus")) {
                resultStatus = parseCodeValue(s, "resultStatus");
            }
            if (s.startsWith("result")) {
                result = parseCodeValue(s, "result");
            }
            if (s.startsWith("memo")) {
                memo = parseCodeValue(s, "memo");
            }
            if (s.startsWith("tradeBean")) {
                tradeBean = parseCodeValue(s, "tradeBean");
            }
        }

    }

    /**
     * Returns the text between key={ and the segment's last closing brace. It returns an empty
     * string when key={ is absent or no brace appears after the first character; for memo={done}
     * it returns done.
     */
    private String parseCodeValue(String s, String key) {
        String prefix = key + "={";
        int sIndex = s.indexOf(prefix);
        int eIndex = s.lastIndexOf("}");
        int valueStart = sIndex + prefix.length();
        if (sIndex >= 0 && eIndex > 0 && s.length() > eIndex) {
            return s.substring(valueStart, eIndex);
        }
        return "";
    }


    @Override
    public String toString() {
        return "PayResultBean{" +
                "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                ", tradeBean='" + tradeBean + '\'' +
                '}';
    }
}

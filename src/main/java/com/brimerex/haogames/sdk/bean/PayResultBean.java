package com.brimerex.haogames.sdk.bean;

import android.text.TextUtils;

public class PayResultBean {
    private String resultStatus;
    private String result;
    private String memo;
    private String tradeBean;

    public PayResultBean(String resultCode) {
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

    private String parseCodeValue(String s, String resultStatus) {
        String tempStr = resultStatus + "={";
        int sIndex = s.indexOf(tempStr);
        int eIndex = s.lastIndexOf("}");
        int gap = sIndex + tempStr.length();
        if (sIndex >= 0 && eIndex > 0 && s.length() > eIndex) {
            return s.substring(gap, eIndex);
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

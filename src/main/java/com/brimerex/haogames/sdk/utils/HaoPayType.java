/*
 * Maps each supported payment channel to the string code returned by getValue.
 */
package com.brimerex.haogames.sdk.utils;

public enum HaoPayType {
    GOOGLEPAY("70")
    ,PAYPAL("50")
    ,MYCARD("60")
    ;
    private String value;
    HaoPayType(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}

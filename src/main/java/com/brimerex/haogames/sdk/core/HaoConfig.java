/*
 * Holds the SDK's client credentials, channel, device identifiers and server-provided flags. Its
 * helper methods turn the string and int codes into booleans. HaoGamesClient keeps one shared
 * instance and fills deviceId after the device id lookup.
 */
package com.brimerex.haogames.sdk.core;

import java.util.ArrayList;

public class HaoConfig {
    public String clientId;
    public String clientSecret;
    public String deviceId;
    public String channel;

    public String gameid;
    public String paypalkey;
    public String contact_email;

    /**
     * Defaults to USD until something assigns another currency.
     */
    public String currency = "USD";

    /**
     * 国内的游戏匿名支付     20:严格匿名
     */
    public String paymentastrict;
    /**
     * 国内防沉迷游戏     10:控制防沉迷
     */
    public String antiaddiction;
    /**
     * 封禁状态 1:封禁
     */
    public int blackstatus;


    public String imei;
    public String androidId;

    public ArrayList<String> openpaytype;

    /**
     * Sets only the credentials and channel; deviceId, imei and the server flags stay null or 0
     * until assigned later.
     */
    public HaoConfig(String clientId, String clientSecret, String channel) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.channel = channel;
    }

    public boolean hasAntiAddiction() {
        // Calling equals on the literal makes this null-safe: an unset antiaddiction gives false.
        return "10".equals(antiaddiction);
    }

    public boolean isAnonymousPayment() {
        // Null-safe like hasAntiAddiction, so an unset value means payment is not anonymous.
        return "20".equals(paymentastrict);
    }

    public boolean isForbidden() {
        // Only the value 1 counts; the int default 0 reads as not banned.
        return blackstatus == 1;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Leaves out gameid, paypalkey, contact_email, currency and openpaytype.
        return "HaoConfig{" +
                "clientId='" + clientId + '\'' +
                ", clientSecret='" + clientSecret + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", channel='" + channel + '\'' +
                ", imei='" + imei + '\'' +
                ", androidId='" + androidId + '\'' +
                ", paymentastrict='" + paymentastrict + '\'' +
                ", antiaddiction='" + antiaddiction + '\'' +
                ", blackstatus=" + blackstatus +
                '}';
    }
}

/*
 * Serializable trade record. The constructor fills seven order fields and leaves status, timeend,
 * outtradeno, goodsid, goodsquantity and qrCode at their defaults.
 */
package com.brimerex.haogames.sdk.bean;

import java.io.Serializable;

public class TradeBean implements Serializable {
    public long timeend;
    public int status;
    public String tradeno;
    public String outtradeno;
    public String goodsid;
    public int amount;
    public String subject;
    public String goodsquantity;
    public String body;
    public String paytype;
    public String ipaddress;
    public String notifyurl;
    public String qrCode;

    public TradeBean(String tradeno, String subject, String body, String paytype, int amount, String ipaddress, String notifyurl) {
        this.tradeno = tradeno;
        this.subject = subject;
        this.body = body;
        this.paytype = paytype;
        this.amount = amount;
        this.ipaddress = ipaddress;
        this.notifyurl = notifyurl;
    }

    public boolean isSuccess() {
        return status == 10;
    }

    public boolean isFailure() {
        return status == 30;
    }

    /**
     * Status 10 counts as success and 30 as failure, and isFinish is true only for those two, so a
     * trade still at status 0 is unfinished.
     */
    public boolean isFinish() {
        return isSuccess() || isFailure();
    }
}

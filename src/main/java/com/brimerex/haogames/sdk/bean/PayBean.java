/*
 * Flat holder for payment response fields, all strings: signing values, prepay ids, amount, trade
 * numbers, return and result codes, currency, trade type and redirect URLs.
 */
package com.brimerex.haogames.sdk.bean;

public class PayBean {
    public String sign;
    public String timestamp;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String appid;
    public String mch_id;
    public String prepay_id;
    public String data;
    public String amount;

    public String tradeno;
    public String trade;
    public String  mweb_url;

   public String return_code;
    public String return_msg;
    public String device_info;
    public String result_code;

    public String currency;
    public String trade_type;
    public String transactionUrl;
}

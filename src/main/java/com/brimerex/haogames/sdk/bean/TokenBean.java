/*
 * Serializable token response with access and refresh tokens, openid, scope and expiry. Status 0
 * marks a new account and 2 an existing one; any other value matches neither check.
 */
package com.brimerex.haogames.sdk.bean;

import java.io.Serializable;

public class TokenBean implements Serializable {
    public String access_token;
    public String refresh_token;
    public String openid;
    public String scope;
    public long expires_in;
    public int status;// 0 新账号   2 账号已存在

    public boolean isNewAccount() {
        return status == 0;
    }
    public boolean isExistsAccount() {
        return status == 2;
    }

}

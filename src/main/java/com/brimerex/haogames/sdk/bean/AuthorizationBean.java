/*
 * Holds an authorization code with two integer flags, idcardtype and bindmobile.
 */
package com.brimerex.haogames.sdk.bean;

public class AuthorizationBean {
    public String  authorization_code;
    public int idcardtype;
    public int bindmobile;
}

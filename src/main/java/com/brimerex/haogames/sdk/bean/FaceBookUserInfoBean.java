/*
 * Carries a user's id, name, gender, email and locale; the no-argument constructor leaves every
 * field null, and the other sets all five.
 */
package com.brimerex.haogames.sdk.bean;

public class FaceBookUserInfoBean {
    public String id;
    public String name;
    public String gender;
    public String email;
    public FaceBookUserInfoBean() {

    }
    public String locale;

    public FaceBookUserInfoBean(String id, String name, String gender, String email, String locale) {
        this.id = id;
        this.name = name;
        this.gender = gender;
        this.email=email;
        this.locale = locale;
    }

}

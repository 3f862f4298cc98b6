/*
 * User profile fields: account identifiers, contact details, registration time, user number and
 * status codes. isIdentified is true only for idenstatus 10, and hasEmail treats a null or empty
 * email as absent.
 */
package com.brimerex.haogames.sdk.bean;

import android.text.TextUtils;

public class UserBean {
	public String username;
	public String account;//当前登陆账号
    public String account2;//帐号2
	public String mobile;//手机号
	public String email;//邮箱
    public String openid;
	public long regtime;//注册时间
	public String haouserno;// 用户编号
	public int idenstatus; // 实名状态  10: 已实名认证
	public int bindstatus;//邮箱 手机号 绑定状态

	public boolean isIdentified() {
		return idenstatus == 10;
	}
	public boolean hasEmail() {
		return !TextUtils.isEmpty(email);
	}


}

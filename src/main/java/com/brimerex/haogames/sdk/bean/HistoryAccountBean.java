/*
 * Records an account, its password and a lastTime long, set only through the constructor and with
 * no getters.
 */
package com.brimerex.haogames.sdk.bean;

public class HistoryAccountBean {
	private String account;
	private String password;
	private long lastTime;

	public HistoryAccountBean(String account, String password, long lastTime) {
		this.account = account;
		this.password = password;
		this.lastTime = lastTime;
	}
}

/*
 * Token bean extended with visitor account, mobile and salt; the constructor stamps timestamp with
 * the current epoch milliseconds.
 */
package com.brimerex.haogames.sdk.bean;

public class VisitorBean extends TokenBean {
	public String account;
	public String mobile;
	public String salt;
	public long timestamp;

	public VisitorBean(String account, String salt) {
		this.timestamp = System.currentTimeMillis();
		this.account = account;
		this.salt = salt;
	}
}

/*
 * Generic response envelope that Gson fills from the retcode, retinfo and result JSON fields, with
 * result typed by T.
 */
package com.brimerex.haogames.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class BaseBean<T> {

	@SerializedName("retcode")
	private int code;

	@SerializedName("retinfo")
	private String message;

	@SerializedName("result")
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}

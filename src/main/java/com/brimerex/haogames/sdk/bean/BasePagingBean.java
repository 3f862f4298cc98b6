/*
 * Pairs a total count with a rows payload of type T; rows has no getter.
 */
package com.brimerex.haogames.sdk.bean;

/**
 * 通用分页实体
 */
public class BasePagingBean<T> {
	public int total;

	private T rows;

	public BasePagingBean(int total, T rows) {
		this.total = total;
		this.rows = rows;
	}

}

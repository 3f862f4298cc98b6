/*
 * One page of results: a list of T rows plus a long total.
 */
package com.brimerex.haogames.sdk.bean;

import java.util.List;

public class PageBean<T> {

    public List<T> rows;
  public long total;
}

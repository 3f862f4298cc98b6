/*
 * Integer counters: a total plus per-category counts for notices, quests, gifts, declarations and
 * community.
 */
package com.brimerex.haogames.sdk.bean;

public class RemindBean {

   public int total;
    public int notice;
   public int quest;
   public int gift;
   public int declare;
   public int community;
}

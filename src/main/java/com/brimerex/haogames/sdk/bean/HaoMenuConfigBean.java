/*
 * Menu configuration: entries with name, icon and code, one contact name and number, and a scroll
 * string, all as public fields.
 */
package com.brimerex.haogames.sdk.bean;

import java.util.List;

public class HaoMenuConfigBean {

    public List<Menu> menu;

    public Contact contact;

    public String  scroll;



    public static class Contact {

        public String contactname;
        public String contactno;

    }

    public static class Menu {

        public String menuname;
        public String menuicon;
        public String menucode;

    }
}

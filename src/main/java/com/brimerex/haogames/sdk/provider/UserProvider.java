/*
 * Stores, reads and clears the current user in PrefsStore under Constants.userKey, as a UserBean
 * object.
 */
package com.brimerex.haogames.sdk.provider;

import android.text.TextUtils;

import com.brimerex.haogames.sdk.bean.UserBean;
import com.brimerex.haogames.sdk.core.PrefsStore;
import com.brimerex.haogames.sdk.utils.Constants;

public class UserProvider {

    public static UserBean getUser() {
        return PrefsStore.getInstance().getObject(Constants.userKey, UserBean.class);
    }

    public static void saveUser(UserBean user) {
        PrefsStore.getInstance().putObject(Constants.userKey, user);
    }

    /**
     * Counts as logged in only when a user is stored and its openid is non-null and non-empty.
     */
    public static boolean isLoggedIn() {
        UserBean user = getUser();
        return (user != null) && (!TextUtils.isEmpty(user.openid));
    }

    /**
     * Clearing also drops the separately stored token and open-id entries, not just the user
     * object.
     */
    public static void clearUser() {
        PrefsStore.getInstance().remove(Constants.userKey);
        PrefsStore.getInstance().remove(Constants.tokenKey);
        PrefsStore.getInstance().remove(Constants.openIdKey);
    }
}

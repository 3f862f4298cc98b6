/*
 * Holds SDK-wide settings and the PrefsStore keys used by the providers. The fields are public
 * static and not final, so any code can change them at runtime.
 */
package com.brimerex.haogames.sdk.utils;

public class Constants {

    public static boolean releaseMode = false;
    public static boolean hideCashierOnFocus = false;
    /**
     * Logger reads this on every call, so changing it takes effect immediately.
     */
    public static boolean logEnabled = true;
    public static int paypalRequestCode = 100;
    public static String loginUrl = "https://m.gamesdk.example/#/login";
    public static String apiBaseUrl = "https://api.gamesdk.example/";
    // Shortest account and password the login, register and password dialogs accept.
    public static int minInputLength = 6;
    public static int maxHistoryCount = 20;

    /**
     * UserProvider.clearUser removes the user, token and open-id keys together.
     */
    public static String userKey = "user_key";
    public static String tokenKey = "token_key";
    public static String openIdKey = "open_id";
    /**
     * VisitorProvider stores the whole visitor history list under this key.
     */
    public static String historyAccountKey = "history_account_key";
    public static String initialKey = "initial_key";
    public static String cacheRequestKey = "cache_request_key";
    public static String authenticationKey = "has_authentication_key";
    public static String anonymousPaymentKey = "anonymous_payment_key";
    public static String antiAddictionKey = "anti_addiction_key";
    public static String jumpConfigKey = "jump_config_key";
}

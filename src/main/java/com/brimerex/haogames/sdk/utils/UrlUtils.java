package com.brimerex.haogames.sdk.utils;

import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * Characters URLEncoder leaves as they are ('+' being its form of a space), or %XX escapes.
     */
    private static final Pattern ENCODED = Pattern.compile("([A-Za-z0-9.*_+-]|%[0-9A-Fa-f]{2})*");

    /**
     * True when the text holds only what URLEncoder writes, so encoding it again would only
     * encode its escapes a second time: "http%3A%2F%2Fa.b" is encoded, "http://a.b" and "100%"
     * are not. Text with nothing to encode, such as "abc", also counts as encoded.
     */
    public static boolean isEncoded(String text) {
        return ENCODED.matcher(text).matches();
    }
}

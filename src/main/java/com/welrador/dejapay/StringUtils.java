/*
 * Holds a single helper that treats null and the empty string alike.
 */
package com.welrador.dejapay;

public abstract class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return (str == null || "".equals(str));
    }
}

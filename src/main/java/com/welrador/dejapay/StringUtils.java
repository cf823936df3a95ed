/*
 * Holds a helper that treats null and the empty string alike, and one that masks the
 * authentication key of a request packet before it is logged.
 */
package com.welrador.dejapay;

public abstract class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return (str == null || "".equals(str));
    }

    public static String hideAuthKey(String packet) {
        return packet.replaceAll("<AuthKey>[^<]*</AuthKey>", "<AuthKey>***</AuthKey>");
    }
}

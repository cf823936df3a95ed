/*
 * Converts bytes to and from Base64 text using Android's encoder with NO_WRAP, so the output has
 * no line breaks.
 */
package com.welrador.dejapay;

import android.util.Base64;

public class Base64Coder {

    public String encode(byte[] jsonData) {
        return Base64.encodeToString(jsonData, Base64.NO_WRAP);
    }

    public byte[] decode(String content) {
        return Base64.decode(content, Base64.NO_WRAP);
    }
}

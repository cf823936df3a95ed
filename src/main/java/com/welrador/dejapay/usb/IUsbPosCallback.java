/*
 * Receives a device reply as XML with its request code, or an error message.
 */
package com.welrador.dejapay.usb;

public interface IUsbPosCallback {
    void onResult(String xml, int requestCode);
    void onError(String error);
}

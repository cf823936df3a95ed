/*
 * Notified with the new USB connection state and a readable message.
 */
package com.welrador.dejapay.usb;

public interface IUsbStatusListener {
    void onStatusChanged(UsbConnectionState state, String message);
}

package com.welrador.dejapay.usb;

/**
 * States that UsbJalvarioTransport reports to its IUsbStatusListener.
 */
public enum UsbConnectionState {
    CONNECTED,
    DISCONNECTED,
    ERROR
}

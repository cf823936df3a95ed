/*
 * Stand-in for the USB serial driver library's UsbSerialDriver (not served by the registries
 * reached here): one attached device and its serial ports.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}

/*
 * Stand-in for the USB serial driver library's UsbSerialPort: a serial port that is opened on a
 * device connection, configured, read, written and closed.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    int STOPBITS_1 = 1;
    int PARITY_NONE = 0;

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    int read(byte[] dest, int timeoutMillis) throws IOException;

    void write(byte[] src, int timeoutMillis) throws IOException;

    void close() throws IOException;
}

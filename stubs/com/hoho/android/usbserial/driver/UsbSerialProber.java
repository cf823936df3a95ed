/*
 * Stand-in for the USB serial driver library's UsbSerialProber. Every attached device with an
 * interface that has a bulk IN and a bulk OUT endpoint is taken as a CDC ACM serial device: its
 * one port claims that interface, sets the line coding with the CDC SET_LINE_CODING request and
 * moves bytes with bulk transfers.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (findDataInterface(device) != null) {
                drivers.add(new CdcAcmDriver(device));
            }
        }
        return drivers;
    }

    static UsbInterface findDataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (findEndpoint(usbInterface, UsbConstants.USB_DIR_IN) != null
                    && findEndpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null) {
                return usbInterface;
            }
        }
        return null;
    }

    static UsbEndpoint findEndpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    static final class CdcAcmDriver implements UsbSerialDriver {
        private final UsbDevice device;
        private final List<UsbSerialPort> ports;

        CdcAcmDriver(UsbDevice device) {
            this.device = device;
            this.ports = Collections.<UsbSerialPort>singletonList(new CdcAcmPort(device));
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return ports;
        }
    }

    static final class CdcAcmPort implements UsbSerialPort {
        private static final int SET_LINE_CODING = 0x20;
        private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;

        private final UsbDevice device;
        private UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;

        CdcAcmPort(UsbDevice device) {
            this.device = device;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) throw new IOException("Already open");
            UsbInterface usbInterface = findDataInterface(device);
            if (usbInterface == null || !connection.claimInterface(usbInterface, true)) {
                throw new IOException("Could not claim the data interface");
            }
            this.connection = connection;
            this.dataInterface = usbInterface;
            this.readEndpoint = findEndpoint(usbInterface, UsbConstants.USB_DIR_IN);
            this.writeEndpoint = findEndpoint(usbInterface, UsbConstants.USB_DIR_OUT);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            UsbDeviceConnection current = requireOpen();
            // CDC line coding: rate (little endian), stop bits (0 = 1 bit), parity, data bits
            byte stopBitsCode = (byte) (stopBits == STOPBITS_1 ? 0 : 2);
            byte[] lineCoding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    stopBitsCode, (byte) parity, (byte) dataBits
            };
            int result = current.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, SET_LINE_CODING, 0,
                    dataInterface.getId(), lineCoding, lineCoding.length, 5000);
            if (result < 0) throw new IOException("SET_LINE_CODING failed: " + result);
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            int count = requireOpen().bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
            return Math.max(count, 0);
        }

        @Override
        public void write(byte[] src, int timeoutMillis) throws IOException {
            int count = requireOpen().bulkTransfer(writeEndpoint, src, src.length, timeoutMillis);
            if (count < src.length) throw new IOException("Wrote " + count + " of " + src.length + " bytes");
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection current = requireOpen();
            connection = null;
            current.releaseInterface(dataInterface);
            current.close();
        }

        private UsbDeviceConnection requireOpen() throws IOException {
            UsbDeviceConnection current = connection;
            if (current == null) throw new IOException("Port not open");
            return current;
        }
    }
}

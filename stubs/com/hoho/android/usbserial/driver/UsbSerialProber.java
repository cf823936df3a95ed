/*
 * Stand-in for the USB serial driver library's UsbSerialProber. Every attached device with an
 * interface that has a bulk IN and a bulk OUT endpoint is taken as a CDC ACM serial device: its
 * one port claims that interface, sets the line coding with the CDC SET_LINE_CODING request,
 * writes with bulk transfers and reads through a UsbRequest that a reader thread keeps queued on
 * the IN endpoint, so that read can wait with a time limit.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /**
     * Any device with an interface that has a bulk IN and a bulk OUT endpoint is treated as CDC
     * ACM here. The library's default prober instead matches devices by vendor and product ID
     * against a table of known chips and picks that chip's driver.
     */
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
            // There is always exactly one port here, unlike the library, whose CDC ACM driver can
            // offer several ports on a composite device.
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
        private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        private volatile UsbDeviceConnection connection;
        private UsbInterface dataInterface;
        private UsbEndpoint writeEndpoint;
        private UsbRequest readRequest;
        private Thread reader;
        private byte[] pending;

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
            final UsbEndpoint readEndpoint = findEndpoint(usbInterface, UsbConstants.USB_DIR_IN);
            final UsbRequest request = new UsbRequest();
            if (!request.initialize(connection, readEndpoint)) {
                connection.releaseInterface(usbInterface);
                throw new IOException("Could not set up reading");
            }
            this.connection = connection;
            this.dataInterface = usbInterface;
            this.writeEndpoint = findEndpoint(usbInterface, UsbConstants.USB_DIR_OUT);
            this.readRequest = request;
            this.reader = new Thread(() -> readLoop(connection, request, readEndpoint.getMaxPacketSize()), "UsbSerialReader");
            this.reader.setDaemon(true);
            this.reader.start();
        }

        private void readLoop(UsbDeviceConnection current, UsbRequest request, int packetSize) {
            while (connection == current) {
                ByteBuffer buffer = ByteBuffer.allocate(packetSize);
                if (!request.queue(buffer) || current.requestWait() != request) return;
                if (buffer.position() > 0) received.add(Arrays.copyOf(buffer.array(), buffer.position()));
            }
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
            requireOpen();
            byte[] chunk = pending;
            pending = null;
            try {
                // A timeout of 0 makes poll return at once, so read gives 0 when nothing is
                // queued; in the library a timeout of 0 waits without limit.
                if (chunk == null) chunk = received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Read interrupted", e);
            }
            if (chunk == null) {
                if (!reader.isAlive()) throw new IOException("Device connection lost");
                return 0;
            }
            int count = Math.min(chunk.length, dest.length);
            System.arraycopy(chunk, 0, dest, 0, count);
            if (count < chunk.length) pending = Arrays.copyOfRange(chunk, count, chunk.length);
            return count;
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
            readRequest.close();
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

/*
 * Exchanges XML request and response strings with a payment terminal over a USB serial port.
 * connect picks the first USB serial driver and requests permission if it is missing, returning
 * false and leaving UsbPermissionReceiver to reconnect once permission is granted. Otherwise it
 * opens the first port at 115200 baud, 8 data bits, 1 stop bit and no parity. sendTransaction
 * connects on demand and queues transmit on a single-thread executor, which drains stale input,
 * writes the request, reads until the closing tag or a 90 second limit, extracts the XML and
 * reports it through the callback. initialize must run before permission and attach events are
 * received, and destroy undoes it and ends the worker thread once queued transmits have run.
 */
package com.welrador.dejapay.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welrador.dejapay.ICallback;
import com.welrador.dejapay.IDejaPayLogger;
import com.welrador.dejapay.SpinApiLogger;
import com.welrador.dejapay.TransactionLog;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.transports.IJalvarioTransport;
import com.welrador.dejapay.transports.ITransportCallback;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbJalvarioTransport implements IUsbPosClient, IJalvarioTransport {

    private final Context context;
    private final UsbManager usbManager;

    private UsbDevice usbDevice;
    private UsbSerialPort serialPort;

    /**
     * Volatile because disconnect can run on the executor thread after an I/O error while other
     * threads read the flag.
     */
    private volatile boolean connected = false;
    private IUsbStatusListener statusListener;
    /**
     * One worker thread means queued transmits run one after another, so two exchanges never share
     * the port at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Status updates are posted here so listeners always run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UsbDeviceConnection usbConnection;
    private final String authKey;
    private final String registerId;
    private final String tpn;
    private final SpinApiLogger spinLogger = new SpinApiLogger();
    private final boolean debugMode;
    private final UsbPermissionReceiver permissionReceiver = new UsbPermissionReceiver(this);

    public UsbJalvarioTransport(Context context, String authKey, String registerId, String tpn) {
        this(context, authKey, registerId, tpn, false);
    }

    public UsbJalvarioTransport(Context context,
                               String authKey,
                               String registerId,
                               String tpn,
                               boolean debugMode) {
        this.context = context.getApplicationContext();
        this.authKey = authKey;
        this.registerId = registerId;
        this.tpn = tpn;
        this.debugMode = debugMode;

        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Appends UTF-8 text from reads of up to 3 seconds each until the buffer holds the closing tag
     * or 90 seconds have passed. It returns the trimmed text, which is empty if nothing arrived
     * and may lack the tag after a timeout.
     */
    private String readResponse(UsbSerialPort port) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] temp = new byte[4096];

        long start = System.currentTimeMillis();
        long timeout = 90000; // 90s hard maximum

        // The limit is checked only between reads, so a read started at 89 seconds can end near
        // 92.
        while (System.currentTimeMillis() - start < timeout) {

            int len = port.read(temp, 3000); // 3 sec per read

            if (len > 0) {
                sb.append(new String(temp, 0, len, StandardCharsets.UTF_8));

                // The whole buffer is searched because the closing tag can be split across two
                // reads.
                if (sb.toString().contains("</response></xmp>")) {
                    break;
                }
            }
        }

        return sb.toString().trim();
    }

    void notifyStatus(UsbConnectionState state, String msg) {
        if (statusListener != null)
            handler.post(() -> statusListener.onStatusChanged(state, msg));
    }

    private void transmit(String xml, ITransportCallback callback) {
        // A disconnect (I/O error, cancel, destroy, detach) may have closed the port while this
        // waited. One that comes later clears the field, so the port is read once; a closed port
        // then fails with an IOException.
        UsbSerialPort port = serialPort;
        if (port == null) {
            callback.onError(new JalvarioThrowable("USB not connected. Please check Register device."));
            return;
        }
        try {
            // 1) Clear any pre-existing bytes in RX buffer
            byte[] buf = new byte[1024];
            // Reads with a 200 ms timeout until one returns nothing, discarding bytes left from an
            // earlier exchange that would otherwise come before this response; a failure here is
            // ignored so the write still happens.
            while (port.read(buf, 200) > 0) {
                // discard
            }
        } catch (IOException ignored) {
            // try to ignore and continue
        }

        try {
            byte[] request = xml.getBytes(StandardCharsets.UTF_8);

            // 2) Write request with timeout
            port.write(request, 5000);

            // 3) Read response (timeout-handled)
            String response = readResponse(port);

            // 4) Handle empty result clearly
            if (response.isEmpty()) {
                // Empty means no bytes arrived before the 90 second limit.
                callback.onError(new JalvarioThrowable("No response from device"));
                return;
            }

            // 5) Extract XML safely
            int start = response.indexOf("<xmp>");
            // Keeps text from <xmp> through the end of the closing tag, so
            // noise<xmp>...</response></xmp> loses only the leading noise; if the tag never
            // arrived, end is -1 and the response is rejected.
            int end = response.indexOf("</response></xmp>");

            if (start >= 0 && end > start) {
                String cleaned = response.substring(start, end + "</response></xmp>".length());
                Log.d("[USB_POS]", "CLEAN XML RETURNED:\n" + cleaned);

                // The logged pair is the raw request and the cleaned reply, tagged with this TPN
                // and the transport name.
                spinLogger.uploadTransaction(new TransactionLog(tpn, "USB", xml, cleaned), debugMode);
                callback.onResponse(cleaned);
            } else {
                callback.onError(new JalvarioThrowable("Invalid or incomplete XML response"));
            }

        } catch (IOException e) {
            // Callbacks here run on the executor thread. After an I/O error the port is closed, so
            // the next sendTransaction reconnects first.
            Log.e("[USB_POS]", "Transaction failed: " + e.getMessage(), e);
            callback.onError(new JalvarioThrowable(e.getMessage()));

            // safe disconnect
            disconnect();
        }
    }

    /** Register USB permission and attach/detach receivers */
    @Override
    public void initialize() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbPermissionReceiver.ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From TIRAMISU on an export flag is required; not exported still lets system USB
        // broadcasts and the app's own permission intent through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(permissionReceiver, filter);
        }
    }

    public void destroy() {
        try {
            // Throws IllegalArgumentException if initialize never ran or destroy already did; that
            // case is only logged.
            context.unregisterReceiver(permissionReceiver);
        } catch (IllegalArgumentException e) {
            // Receiver was not registered or already unregistered
            Log.w("[USB_POS]", "BroadcastReceiver not registered or already unregistered.", e);
        }
        disconnect();
        executor.shutdown();
    }

    // Implement IJalvarioTransport from here

    @Override
    public void sendPacket(IJalvarioTransport.SPinType spInType, String xml, ITransportCallback callback) {
        sendTransaction(xml, callback);
    }

    @Override
    public void cancel() {
        disconnect();
    }

    @Override
    public void getState(String tpn, ICallback<IJalvarioTransport.State> callback) {
        // The tpn argument is not used; state comes from this USB link alone.
        if (isConnected()) {
            callback.call(IJalvarioTransport.State.Connected);
        } else {
            callback.call(IJalvarioTransport.State.Disconnected);
        }
    }

    @Override
    public void stop() {
        disconnect();
    }

    @Override
    public boolean connect() {
        // Find attached USB serial devices
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
        if (drivers.isEmpty()) {
            notifyStatus(UsbConnectionState.DISCONNECTED, "No USB device found");
            return false;
        }

        // With several devices attached, only the first driver and its first port are used.
        UsbSerialDriver driver = drivers.get(0);
        usbDevice = driver.getDevice();
        Log.d(
            "[USB_POS]",
            "Found device: "
                + usbDevice.getDeviceName()
                + " VID="
                + usbDevice.getVendorId()
                + " PID="
                + usbDevice.getProductId()
        );

        // If no permission, request it
        if (!usbManager.hasPermission(usbDevice)) {
            int flags = 0;
            // From S on a mutability flag is required; mutable lets the system add the device and
            // grant result that the receiver reads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            Intent intent = new Intent(UsbPermissionReceiver.ACTION_USB_PERMISSION);
            // Targeting this package makes the broadcast explicit, so the non-exported receiver
            // gets it.
            intent.setPackage(context.getPackageName());

            PendingIntent permissionIntent =
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            intent,
                            flags);
            usbManager.requestPermission(usbDevice, permissionIntent);
            // Returns before the user answers, and on grant the receiver calls connect again. A
            // send that needed permission therefore fails with the not-connected error.
            return false;
        }

        // Open connection
        try {
            usbConnection = usbManager.openDevice(usbDevice);
            if (usbConnection == null) {
                notifyStatus(UsbConnectionState.ERROR, "Failed to open device");
                return false;
            }

            serialPort = driver.getPorts().get(0);
            serialPort.open(usbConnection);
            // Typical POS settings
            serialPort.setParameters(115200, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);

            // Set only after the port is open and configured, so isConnected means the port is
            // usable.
            connected = true;
            notifyStatus(UsbConnectionState.CONNECTED, "USB device connected");
            return true;

        } catch (IOException e) {
            Log.e("[USB_POS]", "Error opening device: " + e.getMessage(), e);
            notifyStatus(UsbConnectionState.ERROR, e.getMessage());
            // Releases whatever was opened before the failure.
            disconnect();
            return false;
        }
    }

    @Override
    public void setLogger(IDejaPayLogger logger) {
        // Not used by this transport
    }

    @Override
    public void disconnect() {
        // Cleared first so isConnected turns false at once; the finally block drops the references
        // and reports DISCONNECTED even when closing fails or nothing was open.
        connected = false;
        try {
            if (serialPort != null) serialPort.close();
            if (usbConnection != null) usbConnection.close();
        } catch (IOException e) {
            Log.e("[USB_POS]", "Error closing USB device: " + e.getMessage(), e);
        } finally {
            serialPort = null;
            usbConnection = null;
            usbDevice = null;
            notifyStatus(UsbConnectionState.DISCONNECTED, "USB device disconnected");
        }
    }

    public void sendTransaction(String xml, ITransportCallback callback) {
        if (!isConnected()) {
            // Connecting happens on the caller's thread; a failure is reported at once, while
            // transmit reports later from the executor.
            if (!connect()) {
                callback.onError(new JalvarioThrowable("USB not connected. Please check Register device."));
                return;
            }
        }
        executor.submit(() -> transmit(xml, callback));
    }

    @Override
    public boolean isConnected() {
        return connected && serialPort != null;
    }

    @Override
    public void setStatusListener(IUsbStatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    public String getAuthKey() {
        return authKey;
    }

    @Override
    public String getRegisterId() {
        return registerId;
    }

    @Override
    public String getTpn() {
        return tpn;
    }
}

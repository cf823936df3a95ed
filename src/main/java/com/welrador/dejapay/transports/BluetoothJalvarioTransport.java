/*
 * Sends SPIN packets to one terminal, identified by its MAC address, over a Bluetooth service that
 * every instance in the process shares. Each sendPacket starts a background BluetoothSendTask with
 * the configured timeout. Only the latest task is tracked, and a new send cancels the previous
 * one. cancel signals the running task through its cancelled flag and latch, while stop tears down
 * every connection of the shared service.
 */
package com.welrador.dejapay.transports;

import android.content.Context;
import android.os.AsyncTask;

import com.welrador.dejapay.FakeLogger;
import com.welrador.dejapay.ICallback;
import com.welrador.dejapay.IDejaPayLogger;

public class BluetoothJalvarioTransport implements IJalvarioTransport {
    private final String macAddress, registerId, authKey, tpn;
    private final BluetoothTransport service;
    private final NoOpBluetoothListener connectListener = new NoOpBluetoothListener();
    private final int timeoutSeconds;
    BluetoothSendTask spinTask;
    private IDejaPayLogger logger;

    public BluetoothJalvarioTransport(Context context, String tpn, String macAddress, boolean security, String password) {
        // Defaults are register id "1", an empty auth key and a 120-second timeout.
        this(context, tpn, macAddress, security, password, "1", "", 120);
    }

    public BluetoothJalvarioTransport(Context context, String tpn, String macAddress, boolean security, String password, int timeoutSeconds) {
        this(context, tpn, macAddress, security, password, "1", "", timeoutSeconds);
    }

    public BluetoothJalvarioTransport(Context context, String tpn, String macAddress, boolean security, String password, String registerId, String authKey, int timeoutSeconds) {
        this.macAddress = macAddress;
        this.tpn = tpn;
        // Shared service instance, created lazily on first use
        BluetoothTransport sharedService;
        // Locking on the class means concurrent constructors create only one service; it keeps the
        // first caller's context and ignores later ones.
        synchronized (BluetoothTransport.class) {
            if (BluetoothTransport.instance == null)
                BluetoothTransport.instance = new BluetoothTransport(context);
            sharedService = BluetoothTransport.instance;
        }
        this.service = sharedService;
        this.registerId = registerId;
        this.authKey = authKey;
        this.logger = new FakeLogger();
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public void sendPacket(SPinType type, String packet, ITransportCallback callback) {
        // The packet is prefixed by its target, so a Printout packet P goes out as Printer=P and
        // every other type as TerminalTransaction=P.
        String spinType = type == SPinType.Printout ? "Printer" : "TerminalTransaction";
        String transportPacket = spinType + "=" + packet;
        // cancel() releases the old task's latch, then cancel(true) interrupts it, before the new
        // task replaces the reference.
        if (spinTask != null)
            cancel();
        if (spinTask != null)
            spinTask.cancel(true);
        spinTask = new BluetoothSendTask(logger, macAddress, service, callback, timeoutSeconds);
        spinTask.execute(transportPacket);
    }

    @Override
    public void setLogger(IDejaPayLogger logger) {
        this.logger = logger;
        // The logger is also set on the shared service, so it applies to every transport using
        // that service.
        service.logger = logger;
    }

    @Override
    public void cancel() {
        // Only a running task is signalled; counting down responseLatch wakes anything waiting on
        // it.
        if (spinTask != null && spinTask.getStatus() == AsyncTask.Status.RUNNING) {
            spinTask.cancelled = true;
            if (spinTask.responseLatch != null)
                spinTask.responseLatch.countDown();
        }
    }

    @Override
    public void stop() {
        // This disconnects every device in the shared service, not only this MAC address, while
        // holding the devices lock.
        synchronized (service.devices) {
            service.logger.d("Stop bluetooth service");
            for (BluetoothConnection connection : service.devices.values()) {
                connection.cancel();
            }
            service.devices.clear();
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, as on a second stop, and that case is ignored.
                service.context.unregisterReceiver(service.receiver);
            } catch (IllegalArgumentException ignore) {
            }
        }
        if (spinTask != null)
            spinTask.cancel(true);
    }

    @Override
    public void getState(String tpn, ICallback<State> callback) {
        State state;
        // The status is read for this transport's MAC address, not the tpn argument; any unlisted
        // status maps to None.
        switch (service.getStatus(macAddress)) {
            case None:
                state = State.Disconnected;
                break;
            case Connected:
                state = State.Connected;
                break;
            case Connecting:
                state = State.Connecting;
                break;
            default:
                state = State.None;
                break;
        }
        callback.call(state);
    }

    @Override
    public boolean connect() {
        if (service.getStatus(macAddress) == IBluetoothService.BluetoothStatus.Connected)
            return true;
        return service.connect(macAddress, connectListener);
    }

    @Override
    public String getRegisterId() {
        return registerId;
    }

    @Override
    public String getTpn() {
        return tpn != null ? tpn : "";
    }

    @Override
    public String getAuthKey() {
        return authKey;
    }
}

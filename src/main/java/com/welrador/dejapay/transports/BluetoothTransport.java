/*
 * Keeps one BluetoothConnection per MAC key and routes connect, status, write and removal to it. A
 * connection is created lazily on the first connect and reused afterwards. Every operation locks
 * the devices map, so listener swaps, writes and removals happen one at a time. The constructor
 * registers a BluetoothStateReceiver that cancels connections when the system reports an ACL
 * disconnect.
 */
package com.welrador.dejapay.transports;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.welrador.dejapay.FakeLogger;
import com.welrador.dejapay.IDejaPayLogger;

import java.util.concurrent.ConcurrentHashMap;

public final class BluetoothTransport implements BluetoothLink, IBluetoothService {

    public static BluetoothTransport instance;

    public final Context context;

    public final BluetoothAdapter adapter;

    public final BluetoothStateReceiver receiver;

    /**
     * Keyed by the MAC string exactly as passed to connect. Created only when the device has a
     * Bluetooth adapter.
     */
    public ConcurrentHashMap<String, BluetoothConnection> devices;

    public IDejaPayLogger logger;

    public BluetoothTransport(Context context) {
        this.receiver = new BluetoothStateReceiver(this);
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();

        // A FakeLogger until replaced; each connect copies the current logger into its connection.
        logger = new FakeLogger();

        if (adapter != null) {
            devices = new ConcurrentHashMap<>();

            IntentFilter deviceFoundFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            IntentFilter disconnectRequestFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            IntentFilter disconnectFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);

            // The same receiver instance is registered once per filter, so it gets all three ACL
            // actions.
            context.registerReceiver(receiver, deviceFoundFilter);
            context.registerReceiver(receiver, disconnectRequestFilter);
            context.registerReceiver(receiver, disconnectFilter);
        }
    }

    public boolean connect(String mac, IBluetoothService.IBluetoothListener listener) {
        synchronized (devices) {
            logger.d("[MAC=%s] Trying connect to Bluetooth device", mac);

            // A connection is created once per exact key and kept for later calls.
            if (!devices.containsKey(mac)) {
                logger.d("[MAC=%s] Bluetooth device not found, add to list", mac);
                BluetoothConnection connection = new BluetoothConnection(mac, adapter);
                devices.put(mac, connection);
            }

            // assign new listener
            BluetoothConnection connection = devices.get(mac);
            // The listener is replaced on every connect, so only the most recently connected task
            // receives events for this MAC.
            connection.listener = listener;
            connection.logger = logger;

            // The connection's own connect result tells BluetoothSendTask whether to send or to
            // report not connected.
            return connection.connect();
        }
    }

    public IBluetoothService.BluetoothStatus getStatus(String mac) {
        synchronized (devices) {
            // An unknown MAC reports None, the same status the task listener treats as a lost
            // link.
            if (!devices.containsKey(mac)) {
                return IBluetoothService.BluetoothStatus.None;
            }

            BluetoothConnection device = devices.get(mac);

            return device.status;
        }
    }

    public void write(String mac, byte[] data) throws InterruptedException {
        synchronized (devices) {
            logger.d("[MAC=%s] Write data to bluetooth", mac);

            // Precondition: connect must have run for this exact MAC first, since only connect
            // creates the entry.
            BluetoothConnection connection = devices.get(mac);
            connection.write(data);
        }
    }

    public void removeDevice(String mac) {
        synchronized (devices) {
            logger.d("Remove device: %s", mac);

            // Matches case-insensitively, unlike the exact-key lookups elsewhere, and stops after
            // the first match.
            for (BluetoothConnection conn : devices.values()) {
                if (conn.address.equalsIgnoreCase(mac)) {
                    conn.cancel();
                    // Removing the connection through the values view also deletes its map entry.
                    devices.values().remove(conn);
                    break;
                }
            }
        }
    }
}

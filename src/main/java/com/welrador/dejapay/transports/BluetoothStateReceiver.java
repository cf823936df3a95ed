/*
 * Handles system Bluetooth broadcasts for a BluetoothTransport and acts only on ACL disconnection.
 * When the disconnected device's address is a key in the transport's devices map, that
 * BluetoothConnection is cancelled. Every other action is logged and ignored. The handler locks
 * the same map object as the transport's connect, write and removeDevice, so cancellation never
 * interleaves with them.
 */
package com.welrador.dejapay.transports;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BluetoothStateReceiver extends BroadcastReceiver {

    public final BluetoothTransport owner;

    public BluetoothStateReceiver(BluetoothTransport owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // The transport registers this receiver only for ACL connected, disconnect-requested and
        // disconnected, so the found and discovery-finished branches are not reached through those
        // registrations.
        owner.logger.d("Received '%s' action from Bluetooth device %s", action, device.getAddress());

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // nothing...
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // nothing...
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // nothing...
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            // nothing...
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            synchronized (owner.devices) {
                // The lookup uses the exact address string from the broadcast. The entry stays in
                // the map after cancel, so a later connect for that key reuses the same cancelled
                // connection object and calls its connect again.
                if (owner.devices.containsKey(device.getAddress())) {
                    owner.logger.d("Device disconnected: %s", device.getAddress());
                    BluetoothConnection connection = owner.devices.get(device.getAddress());
                    connection.cancel();
                } else {
                    owner.logger.d("Device wasn't disconnected, not found in list");
                }
            }
        }
    }
}

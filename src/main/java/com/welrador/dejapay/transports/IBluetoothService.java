/*
 * Declares Bluetooth connection states and a listener that receives status changes and incoming
 * bytes for each MAC address.
 */
package com.welrador.dejapay.transports;

interface IBluetoothService {
    enum BluetoothStatus {
        None, Connecting, Connected
    }

    interface IBluetoothListener {
        void onUpdatedStatus(String macAddress, BluetoothStatus status);
        void onReadData(String macAddress, byte[] data);
    }
}

package com.welrador.dejapay.transports;

// Marker type of the Bluetooth service handed to BluetoothSendTask
public interface BluetoothLink {
}

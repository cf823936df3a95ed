/*
 * Listener that ignores both status changes and received data, for use where a listener must be
 * supplied but no reaction is wanted.
 */
package com.welrador.dejapay.transports;

public final class NoOpBluetoothListener implements IBluetoothService.IBluetoothListener {
    @Override
    public final void onUpdatedStatus(String address, IBluetoothService.BluetoothStatus status) {
    }

    @Override
    public final void onReadData(String address, byte[] data) {
    }
}

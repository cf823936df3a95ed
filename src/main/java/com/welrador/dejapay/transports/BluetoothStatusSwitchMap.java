/*
 * Maps each BluetoothStatus ordinal to a fixed case number (None 1, Connected 2, Connecting 3), so
 * code can switch on the status through stable integers. The table is filled once in the static
 * initializer, and any entry left unset stays 0.
 */
package com.welrador.dejapay.transports;

public abstract class BluetoothStatusSwitchMap {
    public static final int[] $SwitchMap$com$welrador$dejapay$transports$IBluetoothService$BluetoothStatus;

    static {
        int[] switchMap = $SwitchMap$com$welrador$dejapay$transports$IBluetoothService$BluetoothStatus =
                new int[IBluetoothService.BluetoothStatus.values().length];
        // Constants missing at runtime are skipped
        try {
            switchMap[IBluetoothService.BluetoothStatus.None.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[IBluetoothService.BluetoothStatus.Connected.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[IBluetoothService.BluetoothStatus.Connecting.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}

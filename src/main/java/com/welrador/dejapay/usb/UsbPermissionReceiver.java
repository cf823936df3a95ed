/*
 * Turns USB broadcasts into transport calls: a granted permission reconnects, a denial reports
 * ERROR status, an attach connects and a detach disconnects.
 */
package com.welrador.dejapay.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

public final class UsbPermissionReceiver extends BroadcastReceiver {

    public final UsbJalvarioTransport transport;

    public UsbPermissionReceiver(UsbJalvarioTransport transport) {
        this.transport = transport;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ACTION_USB_PERMISSION.equals(action)) {

            synchronized (this) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // A missing grant extra counts as denied; a grant with no device does nothing.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        transport.connect();
                    }
                } else {
                    Log.d("[USB_POS]", "permission denied for device " + device);
                    transport.notifyStatus(UsbConnectionState.ERROR, "USB permission denied");
                }
            }

        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // connect may itself start a permission request if the new device is not yet allowed.
            transport.connect();

        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            // Any detach disconnects, whichever device was removed.
            transport.disconnect();
        }
    }

    /**
     * The transport uses this action both in its filter and in the permission intent, so the two
     * always match.
     */
    public static final String ACTION_USB_PERMISSION = "com.welrador.dejapay.USB_PERMISSION";
}

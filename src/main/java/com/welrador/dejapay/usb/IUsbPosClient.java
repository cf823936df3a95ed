/*
 * Contract for a USB point-of-sale link: lifecycle, status reporting and the credentials stamped
 * onto requests.
 */
package com.welrador.dejapay.usb;

import com.welrador.dejapay.transports.ITransportCallback;

public interface IUsbPosClient {

    void initialize();

    boolean connect();

    void disconnect();

    boolean isConnected();

    void sendTransaction(String xml, ITransportCallback callback);

    void setStatusListener(IUsbStatusListener listener);

    String getAuthKey();

    String getRegisterId();

    String getTpn();
}

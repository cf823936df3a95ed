/*
 * Declares a transport that sends string packets tagged as transaction or printout data and
 * reports each outcome through an ITransportCallback.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.ICallback;
import com.welrador.dejapay.IDejaPayLogger;

public interface IJalvarioTransport {
    void sendPacket(SPinType type, String data, ITransportCallback callback);
    void setLogger(IDejaPayLogger logger);
    void cancel();
    void stop();

    /**
     * The state for the given tpn comes back through the callback rather than as a return value.
     */
    void getState(String tpn, ICallback<State> callback);
    boolean connect();

    String getAuthKey();
    String getRegisterId();
    String getTpn();

    enum SPinType {
        Transaction, Printout
    }

    enum State {
        None, Connected, Disconnected, Connecting
    }
}

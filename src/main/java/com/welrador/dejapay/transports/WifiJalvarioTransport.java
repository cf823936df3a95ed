/*
 * Sends SPIN packets to a terminal over HTTP: the constructors build a base URL from scheme, host
 * and port for a WifiWebPaymentApiClient, and sendPacket routes transactions and printouts through
 * it. The last WebRequest is kept so that cancel or stop can abort it, and getState checks the
 * terminal's index page through the inherited state-check client.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.ICallback;
import com.welrador.dejapay.IDejaPayLogger;

import java.util.Locale;

public class WifiJalvarioTransport extends BaseJalvarioTransport implements IJalvarioTransport {
    private final String tpn;
    private final String authKey;
    WebRequest pendingRequest;

    /**
     * The chained constructors default the timeout to 800 and the auth key to an empty string.
     */
    public WifiJalvarioTransport(String tpn, String scheme, String host, Integer port) {
        this(tpn, scheme, host, port, 800);
    }

    public WifiJalvarioTransport(String tpn, String scheme, String host, Integer port, String authKey){
        this(tpn, scheme, host, port, 800, authKey);
    }

    public WifiJalvarioTransport(String tpn, String scheme, String host, Integer port, int timeoutSec){
        this(tpn, scheme, host, port, timeoutSec, "");
    }

    public WifiJalvarioTransport(String tpn, String scheme, String host, Integer port, int timeoutSec, String authKey){
        super(
            String.format(Locale.getDefault(),"%s://%s:%d", scheme, host, port),
            new WifiWebPaymentApiClient(
                String.format(Locale.getDefault(),"%s://%s:%d", scheme, host, port),
                timeoutSec,
                timeoutSec));
        this.tpn = tpn;
        this.authKey = authKey;
    }

    /**
     * Nulls the held request once its reply has arrived.
     */
    void clearPendingRequest() {
        pendingRequest = null;
    }

    @Override
    public void sendPacket(SPinType type, String xml, ITransportCallback callback) {
        if (type == SPinType.Transaction) {
            // Newlines are stripped so the XML fits one query value; each call overwrites
            // pendingRequest, so only the newest request can be cancelled.
            pendingRequest = api.sendTransaction(xml.replace("\n", ""));
        } else {
            pendingRequest = api.printout(xml.replace("\n", ""));
        }
        pendingRequest.enqueue(new WifiResponseCallback(this, callback));
    }

    @Override
    public void cancel() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void stop() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public boolean connect() {
        return true;
    }

    @Override
    public void getState(String tpn, ICallback<State> callback) {
        // The tpn argument is ignored; the check fetches the index page with the short-timeout
        // client.
        apiCheckState.getIndex().enqueue(new ConnectionStateCallback(callback));
    }

    @Override
    public void setLogger(IDejaPayLogger logger) {
    }

    @Override
    public String getAuthKey() {
        return (authKey == null) ? "" : authKey;
    }

    @Override
    public String getRegisterId() {
        return "1";
    }

    @Override
    public String getTpn() {
        return (tpn == null) ? "" : tpn;
    }
}

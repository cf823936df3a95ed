/*
 * Sends SPIN packets to a terminal through a proxy web service. Each sendPacket posts through the
 * WebApi client and keeps the request in currentRequest, so cancel and stop can abort it;
 * ProxyResponseCallback handles the reply. getState asks the service for terminal status through
 * StatusCallback.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.FakeLogger;
import com.welrador.dejapay.ICallback;
import com.welrador.dejapay.IDejaPayLogger;

public class ProxyJalvarioTransport extends BaseJalvarioTransport implements IJalvarioTransport {
    private final String authKey, tpn, registerId;
    WebRequest currentRequest;
    IDejaPayLogger logger = new FakeLogger();

    public ProxyJalvarioTransport(String tpn, String path, String authKey, String registerId) {
        // The default timeout is 800 seconds, used for both connecting and reading.
        this(tpn, path, authKey, registerId, 800);
    }

    public ProxyJalvarioTransport(String tpn, String path, String authKey, String registerId, int timeoutSeconds) {
        super(path, new ProxyWebPaymentApiClient(path, timeoutSeconds, timeoutSeconds));
        this.authKey = authKey;
        this.registerId = registerId;
        this.tpn = tpn;
    }

    /**
     * Nulls the held request, after which cancel and stop do nothing until the next send.
     */
    static void clearPendingRequest(ProxyJalvarioTransport transport) {
        transport.currentRequest = null;
    }

    @Override
    public void sendPacket(SPinType type, String packet, ITransportCallback callback) {
        logger.v("[PROXY] Sending packet");
        // Line breaks are removed, so a multi-line packet is posted as one line.
        packet = packet.replace("\n", "");
        // Only Transaction goes to the transaction endpoint; every other type is sent as a
        // printout.
        if (type == SPinType.Transaction)
            currentRequest = api.sendTransaction(packet);
        else
            currentRequest = api.printout(packet);
        currentRequest.enqueue(new ProxyResponseCallback(this, callback));
    }

    @Override
    public void cancel() {
        logger.d("[PROXY] Cancel SPIN request");
        if (currentRequest != null)
            currentRequest.cancel();
    }

    @Override
    public void stop() {
        logger.d("[PROXY] Stop SPIN request");
        if (currentRequest != null)
            currentRequest.cancel();
    }

    @Override
    public boolean connect() {
        return true;
    }

    @Override
    public void getState(String tpn, ICallback<State> callback) {
        logger.v("[PROXY] Getting SPIN status from the backend");
        api.status(tpn).enqueue(new StatusCallback(callback));
    }

    @Override
    public void setLogger(IDejaPayLogger logger) {
        // A null logger falls back to FakeLogger, so logging calls never hit null.
        if (logger == null)
            this.logger = new FakeLogger();
        else
            this.logger = logger;
    }

    @Override
    public String getAuthKey() {
        // Null values fall back to defaults here and below: an empty auth key and tpn, and
        // register id "1".
        return authKey != null ? authKey : "";
    }

    @Override
    public String getRegisterId() {
        return registerId != null ? registerId : "1";
    }

    @Override
    public String getTpn() {
        return tpn != null ? tpn : "";
    }
}

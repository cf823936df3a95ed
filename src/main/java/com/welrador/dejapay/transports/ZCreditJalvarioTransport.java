/*
 * Sends SPIN packets through a ZCreditWebPaymentClient built from the given base URL, routing
 * transactions and printouts and keeping the last request so that cancel or stop can abort it.
 * Each step is logged through a logger that starts as a FakeLogger and can be swapped, and state
 * comes from the client's status request for a given tpn.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.FakeLogger;
import com.welrador.dejapay.ICallback;
import com.welrador.dejapay.IDejaPayLogger;

public class ZCreditJalvarioTransport extends BaseJalvarioTransport implements IJalvarioTransport {
    private final String tpn;
    private final String authKey;
    private final String registerId;

    WebRequest pendingRequest;
    /**
     * Never null, because setLogger replaces a null argument with a new FakeLogger.
     */
    IDejaPayLogger logger = new FakeLogger();

    public ZCreditJalvarioTransport(String tpn, String baseUrl, String authKey, String registerId, boolean isProduction) {
        this(tpn, baseUrl, authKey, registerId, 800, isProduction);
    }

    public ZCreditJalvarioTransport(String tpn, String baseUrl, String authKey, String registerId, int timeoutSec, boolean isProduction) {
        super(baseUrl, new ZCreditWebPaymentClient(baseUrl,
                timeoutSec,
                timeoutSec,
                isProduction));

        this.authKey = authKey;
        this.registerId = registerId;
        this.tpn = tpn;
    }

    /**
     * Nulls the held request once its reply has arrived, as the proxy transport does.
     */
    static void clearPendingRequest(ZCreditJalvarioTransport transport) {
        transport.pendingRequest = null;
    }

    @Override
    public void sendPacket(SPinType type, String xml, ITransportCallback callback) {
        logger.v("[ZCREDIT] Sending packet");
        if (type == SPinType.Transaction) {
            // Newlines are removed before the client URL-encodes the XML; each call overwrites
            // pendingRequest, so only the newest request can be cancelled.
            pendingRequest = api.sendTransaction(xml.replace("\n", ""));
        } else {
            pendingRequest = api.printout(xml.replace("\n", ""));
        }
        pendingRequest.enqueue(new ZCreditWebCallback(this, callback));
    }

    @Override
    public void cancel() {
        logger.d("[ZCREDIT] Cancel SPIN request");
        if (pendingRequest != null) {
            pendingRequest.cancel();
        }
    }

    @Override
    public void stop() {
        logger.d("[ZCREDIT] Stop SPIN request");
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
        logger.v("[ZCREDIT] Getting SPIN status from the backend");
        // Uses the tpn argument rather than the stored field, and the main client rather than the
        // inherited state-check client.
        api.status(tpn).enqueue(new StatusWebCallback(callback));
    }

    @Override
    public void setLogger(IDejaPayLogger logger) {
        if (logger == null) {
            this.logger = new FakeLogger();
        } else {
            this.logger = logger;
        }
    }

    @Override
    public String getAuthKey() {
        return (authKey == null) ? "" : authKey;
    }

    @Override
    public String getRegisterId() {
        // Unlike the other getters, a missing register id falls back to "1" rather than an empty
        // string.
        return (registerId == null) ? "1" : registerId;
    }

    @Override
    public String getTpn() {
        return (tpn == null) ? "" : tpn;
    }
}

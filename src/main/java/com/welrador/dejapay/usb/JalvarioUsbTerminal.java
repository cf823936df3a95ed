/*
 * Builds Jalvario transaction, settlement, parameter and card requests from simpler inputs and
 * serializes them to XML. Each request is stamped with the register ID and auth key, plus the TPN
 * where the request takes one, taken from the IUsbPosClient rather than from the caller. Sale and
 * settlement inputs are mapped onto a SPIN JalvarioTransactionRequest and passed through
 * sendTransactionRequest with a callback wrapper. Connection control is delegated to the client.
 */
package com.welrador.dejapay.usb;

import app.adapters.SaleResponseCallback;
import app.adapters.SettlementResponseCallback;

import com.welrador.dejapay.GetCardConvertor;
import com.welrador.dejapay.GetParamsConvertor;
import com.welrador.dejapay.IDejaPayLogger;
import com.welrador.dejapay.IRequestCallback;
import com.welrador.dejapay.SimpleLogger;
import com.welrador.dejapay.StringUtils;
import com.welrador.dejapay.TransactionConvertor;
import com.welrador.dejapay.models.JalvarioGetCardRequest;
import com.welrador.dejapay.models.JalvarioGetCardResponse;
import com.welrador.dejapay.models.JalvarioGetParamsRequest;
import com.welrador.dejapay.models.JalvarioGetParamsResponse;
import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionRequest;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.JalvarioTransactionType;
import com.welrador.dejapay.models.TerminalType;
import com.welrador.dejapay.models.requests.JalvarioRequestSale;
import com.welrador.dejapay.models.requests.JalvarioRequestSettlement;
import com.welrador.dejapay.models.requests.JalvarioResponseSale;
import com.welrador.dejapay.models.requests.JalvarioResponseSettlement;
import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.transports.ITransportCallback;

import java.util.function.Function;

public class JalvarioUsbTerminal {

    /**
     * Supplies both the connection and the credentials copied into every request.
     */
    private final IUsbPosClient client;

    private IDejaPayLogger logger;

    private final TransactionConvertor transactionConvertor = new TransactionConvertor();

    private final GetParamsConvertor getParamsConvertor = new GetParamsConvertor();

    private final GetCardConvertor getCardConvertor = new GetCardConvertor();

    public JalvarioUsbTerminal(IUsbPosClient transport, String logTag) {
        this.client = transport;
        this.logger = new SimpleLogger(logTag);
    }

    public void setLogger(IDejaPayLogger logger) {
        // Rejecting null keeps logger non-null, since every request method logs through it without
        // a check.
        if (logger == null) {
            throw new IllegalArgumentException("Logger cannot be null");
        }

        this.logger = logger;
    }

    public boolean connect() {

        return client.connect();
    }

    public void disconnect() {

        client.disconnect();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    // region Currently Supported requests

    public void sendTransactionRequest(JalvarioTransactionRequest request, IRequestCallback<JalvarioTransactionResponse> callback) {
        // The request is logged before the credentials below are set, so this entry lacks them.
        logger.d("[TERMINAL] sendTransactionRequest", request);

        // Values from the client overwrite whatever the caller put in these fields.
        request.setRegisterId(client.getRegisterId());
        request.setAuthenticationKey(client.getAuthKey());
        request.setTpn(client.getTpn());

        String xml = transactionConvertor.serialize(request);
        logger.d("[TERMINAL] Sending: %s", StringUtils.hideAuthKey(xml));
        logger.d("[TERMINAL] Sending: %s", request);
        client.sendTransaction(xml, new ReplyCallback<>(transactionConvertor::deserialize, callback));
    }

    public void processSaleRequest(JalvarioRequestSale request, IRequestCallback<JalvarioResponseSale> callback) {
        JalvarioTransactionRequest r;
        (r = new JalvarioTransactionRequest(TerminalType.SPIN)).setPaymentType(request.getPaymentType());
        r.setTransactionType(JalvarioTransactionType.Sale);
        r.setReferenceId(request.getRefId());
        // The transaction amount includes the tip, which is also sent on its own: amount 10.00
        // with tip 2.00 gives amount 12.00 and tip 2.0.
        r.setAmount(request.getAmount() + request.getTip());
        r.setTip((float) request.getTip());
        r.setInvoiceNumber(String.valueOf(request.getInvoiceId()));
        r.setSignatureCapable(true);

        // SaleResponseCallback wraps the caller's sale callback so it fits the
        // transaction-response callback that sendTransactionRequest takes.
        sendTransactionRequest(r, new SaleResponseCallback(callback));
    }

    public void getParam(String filename, String element, IRequestCallback<JalvarioGetParamsResponse> callback) {
        JalvarioGetParamsRequest r;
        (r = new JalvarioGetParamsRequest()).setRegisterId(client.getRegisterId());
        r.setAuthKey(client.getAuthKey());
        r.setFile(filename);
        r.setParams(element);
        client.sendTransaction(getParamsConvertor.serialize(r), new ReplyCallback<>(getParamsConvertor::deserialize, callback));
    }

    public void getCard(String input_type, int timeoutSeconds, IRequestCallback<JalvarioGetCardResponse> callback) {
        JalvarioGetCardRequest r;
        (r = new JalvarioGetCardRequest()).setRegisterId(client.getRegisterId());
        r.setAuthenticationKey(client.getAuthKey());
        r.setTpn(client.getTpn());
        // The input type string is sent as the prompt, and the timeout stays in seconds.
        r.setPrompt(input_type);
        r.setTimeout(timeoutSeconds);
        client.sendTransaction(getCardConvertor.serialize(r), new ReplyCallback<>(getCardConvertor::deserialize, callback));
    }

    public void processSettlementRequest(JalvarioRequestSettlement request, IRequestCallback<JalvarioResponseSettlement> callback) {
        JalvarioTransactionRequest r;
        (r = new JalvarioTransactionRequest(TerminalType.SPIN)).setPaymentType(JalvarioPaymentType.Batch);
        r.setTransactionType(JalvarioTransactionType.Settle);
        // A forced settlement sends the parameter Force; any other sends Close.
        if (request.isForce())
            r.setParameter("Force");
        else
            r.setParameter("Close");

        // Receipts of both types are requested, and whether they print follows
        // request.getReceipt().
        r.setReceiptType(JalvarioTransactionRequest.ReceiptType.Both);
        r.setPrintReceipt(request.getReceipt());
        r.setReferenceId(request.getRefId());

        sendTransactionRequest(r, new SettlementResponseCallback(callback));
    }

    // endregion

    /**
     * Turns the client's reply into the caller's type with the given convertor; a reply the
     * convertor cannot read becomes JalvarioInvalidResponseException.
     */
    private static final class ReplyCallback<T> implements ITransportCallback {
        private final Function<String, T> parser;
        private final IRequestCallback<T> callback;

        ReplyCallback(Function<String, T> parser, IRequestCallback<T> callback) {
            this.parser = parser;
            this.callback = callback;
        }

        @Override
        public void onResponse(String value) {
            T response = parser.apply(value);
            if (response != null) {
                callback.onResponse(response);
            } else {
                callback.onError(new JalvarioInvalidResponseException());
            }
        }

        @Override
        public void onError(JalvarioThrowable error) {
            callback.onError(error);
        }
    }
}

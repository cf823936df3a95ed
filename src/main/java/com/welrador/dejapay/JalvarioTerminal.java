/*
 * Front end for a payment terminal or cloud service. Each public method builds or fills a request
 * model, stamps it with credentials held by the injected transport, serializes it to XML with the
 * matching convertor, and hands the packet to the transport. A callback object goes with the
 * packet and turns the reply into the caller's response type. The process* methods turn sale, tip
 * adjust, void, settlement, pre-auth and capture requests into a JalvarioTransactionRequest and
 * send it through sendTransactionRequest, which validates before sending. The constructor starts
 * the tethering thread, so an instance is live once built; disconnect stops the transport and
 * finishes that thread.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioInvalidRequestException;
import com.welrador.dejapay.models.JalvarioGetCardRequest;
import com.welrador.dejapay.models.JalvarioGetCardResponse;
import com.welrador.dejapay.models.JalvarioGetParamsRequest;
import com.welrador.dejapay.models.JalvarioGetParamsResponse;
import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioPrintoutRequest;
import com.welrador.dejapay.models.JalvarioPrintoutResponse;
import com.welrador.dejapay.models.JalvarioTransactionRequest;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.JalvarioTransactionType;
import com.welrador.dejapay.models.JalvarioUserChoiceRequest;
import com.welrador.dejapay.models.JalvarioUserChoiceResponse;
import com.welrador.dejapay.models.JalvarioUserInputRequest;
import com.welrador.dejapay.models.JalvarioUserInputResponse;
import com.welrador.dejapay.models.TerminalType;
import com.welrador.dejapay.models.requests.JalvarioRequestPreAuth;
import com.welrador.dejapay.models.requests.JalvarioRequestSale;
import com.welrador.dejapay.models.requests.JalvarioRequestSettlement;
import com.welrador.dejapay.models.requests.JalvarioRequestTransactionRecord;
import com.welrador.dejapay.models.requests.JalvarioResponsePreAuth;
import com.welrador.dejapay.models.requests.JalvarioResponseSale;
import com.welrador.dejapay.models.requests.JalvarioResponseSettlement;
import com.welrador.dejapay.models.requests.JalvarioResponseTransactionRecords;
import com.welrador.dejapay.models.requests.JalvarioResponseVoid;
import com.welrador.dejapay.transports.IJalvarioTransport;

import java.util.ArrayList;

/**
 * The Class Jalvario Payment Terminal
 * <p>
 * Allows to initiate requests to payment terminal or cloud service
 */
public class JalvarioTerminal {

	/**
	 * Channel every request goes through and the source of register id, auth key and TPN; cancel
	 * and getState check it for null before use.
	 */
	private final IJalvarioTransport transport;

	/**
	 * Starts the tethering thread; the constructor already calls this, so a new instance has a
	 * running thread without any further call.
	 */
	public void init() {
		tetheringThread.start();
	}

	/**
	 *  Set logger for internal use;
	 * @param logger {@see IDejaPayLogger}
	 * @throws IllegalArgumentException if an argument is illegal
	 */
	@SuppressWarnings("WeakerAccess")
	public void setLogger(IDejaPayLogger logger) throws IllegalArgumentException {
		// A null logger is rejected with IllegalArgumentException and the current logger is kept;
		// otherwise the same logger is pushed to the transport (when present) and to the tethering
		// thread, so all three log to one place.
		if (logger != null) {
			this.logger = logger;
			if (this.transport != null) {
				this.transport.setLogger(logger);
			}
			this.tetheringThread.setLogger(logger);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Used by the send methods for debug and error output; it holds a SimpleLogger built from
	 * appId in the constructor until setLogger replaces it.
	 */
	IDejaPayLogger logger;

	/**
	 * Establish connection to terminal or cloud service
	 *
	 * @return the boolean
	 */
	@SuppressWarnings("UnusedReturnValue")
	public boolean connect() {
		// Delegates to the transport and returns its result unchanged.
		return transport.connect();
	}

	/**
	 * One convertor per message kind, each turning a request model into the XML packet text passed
	 * to transport.sendPacket.
	 */
	final TransactionConvertor transactionConvertor;
	final PrintoutConvertor printoutConvertor;
	final UserChoiceConvertor userChoiceConvertor;
	final UserInputConvertor userInputConvertor;
	final GetParamsConvertor getParamsConvertor;
	final GetTransactionRecordsConvertor getTransactionRecordsConvertor;
	final GetCardConvertor getCardConvertor;

	/**
	 * Background worker created with the constructor's logger, started by init and finished by
	 * disconnect.
	 */
	final TetheringThread tetheringThread;

	/**
	 * Disconnect from terminal or cloud service
	 */
	public void disconnect() {
		// The transport is stopped before the tethering thread is finished.
		transport.stop();
		tetheringThread.finish();
	}

	/**
	 * Cancel current operations
	 */
	@SuppressWarnings("unused")
	public void cancel() {
		// Does nothing when there is no transport.
		if (transport != null)
			transport.cancel();
	}

	/**
	 * Send transaction request to the payment terminal or cloud service
	 *
	 * @param request  {@link JalvarioTransactionRequest}
	 * @param callback a {@link IRequestCallback} instance to handle response
	 */
	@SuppressWarnings("SameParameterValue")
	public void sendTransactionRequest(JalvarioTransactionRequest request, IRequestCallback<JalvarioTransactionResponse> callback) {
		// Credentials come from the transport, overwriting any values already set on the request,
		// so callers of this method need not fill them; a TPN already set, as getTransaction sets
		// it, is kept.
		request.setRegisterId(transport.getRegisterId());
		request.setAuthenticationKey(transport.getAuthKey());
		if (isNullOrEmpty(request.getTpn())) request.setTpn(transport.getTpn());

		// Each entry's validator runs only when its accept check passes, and all problems are
		// collected into errs rather than stopping at the first; the list holds only the
		// transaction validator, and more checks can be added as further entries.
		ValidationErrors errs = new ValidationErrors();
		ArrayList<ValidationEntry> items = new ArrayList<>();
		TransactionRequestValidator transactionRequestValidator = new TransactionRequestValidator();
		items.add(new ValidationEntry(request, transactionRequestValidator));
		for (ValidationEntry validation : items) {
			if (validation.validator.accept(errs, validation.value)) {
				validation.validator.validate(errs, validation.value);
			}
		}

		// With no errors, the serialized packet is sent and TransactionCallback, given this
		// terminal and the request, handles the reply. Otherwise nothing is sent, and the caller
		// gets a JalvarioInvalidRequestException carrying the error list through onError.
		if (errs.errors.size() == 0) {
			String data = transactionConvertor.serialize(request);
			logger.d("[TERMINAL] Send transaction: %s", StringUtils.hideAuthKey(data));
			transport.sendPacket(IJalvarioTransport.SPinType.Transaction, data, new TransactionCallback(this, request, callback));
		} else {
			logger.e(new JalvarioInvalidRequestException(errs.errors), "[TERMINAL] SPIN request is invalid");
			callback.onError(new JalvarioInvalidRequestException(errs.errors));
		}
	}

	/**
	 * Send printout to payment terminal or cloud service
	 *
	 * @param request  {@link JalvarioPrintoutRequest}
	 * @param callback a {@link IRequestCallback} instance to handle response
	 */
	@SuppressWarnings("unused")
	public void sendPrintoutRequest(JalvarioPrintoutRequest request, IRequestCallback<JalvarioPrintoutResponse> callback) {
		// Printouts go out as SPinType.Printout, while every other request in this class uses
		// SPinType.Transaction.
		request.setRegisterId(transport.getRegisterId());
		request.setAuthenticationKey(transport.getAuthKey());
		request.setTpn(transport.getTpn());

		String data = printoutConvertor.serialize(request);
		logger.d("Send printout: %s", data);
		transport.sendPacket(IJalvarioTransport.SPinType.Printout, data, new PrintoutCallback(this, callback));
	}

	/**
	 * Send user choice to payment terminal or cloud service
	 *
	 * @param request  {@link JalvarioUserChoiceRequest}
	 * @param callback a {@link IRequestCallback} instance to handle response
	 */
	@SuppressWarnings("unused")
	public void sendUserChoiceRequest(JalvarioUserChoiceRequest request, IRequestCallback<JalvarioUserChoiceResponse> callback) {
		// Only the auth key and TPN are taken from the transport; no register id is set on a user
		// choice request.
		request.setAuthKey(transport.getAuthKey());
		request.setTpn(transport.getTpn());

		String data = userChoiceConvertor.serialize(request);
		logger.d("Send user choice: %s", data);
		transport.sendPacket(IJalvarioTransport.SPinType.Transaction, data, new UserChoiceCallback(this, callback));
	}

	/**
	 * Send user input to payment terminal or cloud service
	 *
	 * @param request  {@link JalvarioUserInputRequest}
	 * @param callback a {@link IRequestCallback} instance to handle response
	 */
	@SuppressWarnings("unused")
	public void sendUserInputRequest(JalvarioUserInputRequest request, IRequestCallback<JalvarioUserInputResponse> callback) {
		// The request is serialized as given; no register id, auth key or TPN is added from the
		// transport.
		String data = userInputConvertor.serialize(request);
		logger.d("Send user choice: %s", data);
		transport.sendPacket(IJalvarioTransport.SPinType.Transaction, data, new UserInputCallback(this, callback));
	}

	/**
	 * Get transport state;
	 * @param tpn a TPN
	 * @param callback a {@link ICallback<IJalvarioTransport.State>} instance to handle response
	 */
	@SuppressWarnings("unused")
	public void getState(String tpn, ICallback<IJalvarioTransport.State> callback) {
		// Without a transport, the callback is answered at once with State.None instead of
		// querying anything.
		if (transport != null) {
			transport.getState(tpn, callback);
		} else {
			callback.call(IJalvarioTransport.State.None);
		}
	}

	/**
	 * Get setting from payment terminal app or cloud service
	 *
	 * @param file     a file
	 * @param params   a params
	 * @param callback a {@link IRequestCallback} instance to handle response
	 */
	@SuppressWarnings({"SameParameterValue", "unused"})
	public void getParam(final String file, final String params, final IRequestCallback<JalvarioGetParamsResponse> callback) {
		// Register id and auth key come from the transport; no TPN is set on this request.
		JalvarioGetParamsRequest request = new JalvarioGetParamsRequest();
		request.setRegisterId(transport.getRegisterId());
		request.setAuthKey(transport.getAuthKey());
		request.setFile(file);
		request.setParams(params);

		String packet = getParamsConvertor.serialize(request);
		logger.d("Send GetParams request: %s", packet);
		transport.sendPacket(IJalvarioTransport.SPinType.Transaction, packet, new GetParamsCallback(this, callback));
	}

	/**
	 * Get TPN directly from payment terminal or cloud service
	 *
	 * @param callback a {@link IRequestCallback} instance to handle response
	 */
	@SuppressWarnings("unused")
	public void getTpn(final IRequestCallback<String> callback) {
		// Reads parameter MMS_TPN from file DVCoreAdParm.xml through getParam; TpnCallback wraps
		// the caller's String callback to receive that reply.
		getParam("DVCoreAdParm.xml", "MMS_TPN", new TpnCallback(callback));
	}

	/**
	 * Get card from payment terminal app or cloud service
	 *
	 * @param prompt      prompt to print
	 * @param timeout     operation timeout
	 * @param getCardCall {@link IRequestCallback<JalvarioGetCardResponse>}
	 */
	@SuppressWarnings("unused")
	public void getCard(String prompt, int timeout, IRequestCallback<JalvarioGetCardResponse> getCardCall) {
		JalvarioGetCardRequest request = new JalvarioGetCardRequest();
		request.setRegisterId(transport.getRegisterId());
		request.setAuthenticationKey(transport.getAuthKey());
		request.setTpn(transport.getTpn());
		request.setPrompt(prompt);
		request.setTimeout(timeout);

		// Prompt and timeout pass straight through; the convertor leaves out an empty prompt and
		// any timeout not above zero.
		String packet = getCardConvertor.serialize(request);
		logger.d("[TERMINAL] Send GetCard request: %s", packet);
		transport.sendPacket(IJalvarioTransport.SPinType.Transaction, packet, new GetCardCallback(this, getCardCall));
	}

	/**
	 * Process sale request
	 *
	 * @param request      a request
	 * @param saleResponse request callback
	 */
	public void processSaleRequest(JalvarioRequestSale request, IRequestCallback<JalvarioResponseSale> saleResponse) {
		// Builds a SPIN Sale from the high-level request, asking for signature capture and
		// returning both receipt kinds.
		final JalvarioTransactionRequest payRequest = new JalvarioTransactionRequest(TerminalType.SPIN);
		payRequest.setPaymentType(request.getPaymentType());
		payRequest.setTransactionType(JalvarioTransactionType.Sale);
		payRequest.setReferenceId(request.getRefId());
		// The amount sent includes the tip: an amount of 10.00 with a tip of 2.00 sends 12.00, and
		// the tip is also sent on its own as a float.
		payRequest.setAmount(request.getAmount() + request.getTip());
		payRequest.setRegisterId(transport.getRegisterId());
		payRequest.setAuthenticationKey(transport.getAuthKey());
		payRequest.setSignatureCapable(true);
		payRequest.setInvoiceNumber(String.valueOf(request.getInvoiceId()));
		payRequest.setTip((float) request.getTip());
		payRequest.setReceiptType(JalvarioTransactionRequest.ReceiptType.Both);
		payRequest.setPrintReceipt(request.getReceipt());
		// Signature and card data are copied only when present, so absent values leave the
		// request's own defaults.
		if (request.getSignature() != null)
			payRequest.setSignature(request.getSignature());
		if (request.getCardData() != null)
			payRequest.setCardData(request.getCardData());

		// SaleRequestCallback receives the original request along with the caller's callback.
		sendTransactionRequest(payRequest, new SaleRequestCallback(request, saleResponse));
	}

	/**
	 * Process tip adjust request
	 *
	 * @param request  a request
	 * @param tipValue a amount of tip
	 * @param callback request callback
	 */
	@SuppressWarnings("unused")
	public void processTipAdjustRequest(JalvarioResponseSale request, double tipValue, IRequestCallback<JalvarioResponseSale> callback) {
		// Tip adjust reuses the original sale's payment type, amount, reference id, last four
		// digits and invoice id (sent as ticket number); only the tip is new, and here the amount
		// is not increased by it as it is in processSaleRequest.
		final JalvarioTransactionRequest payRequest = new JalvarioTransactionRequest(TerminalType.SPIN);
		payRequest.setPaymentType(request.getType());
		payRequest.setTransactionType(JalvarioTransactionType.TipAdjust);
		payRequest.setAmount(request.getAmount());
		payRequest.setTip((float) tipValue);
		payRequest.setReferenceId(request.getReferenceId());
		payRequest.setAcntLast4(request.getAcntLast4());
		payRequest.setTickerNumber(request.getInvoiceId());

		// SaleResponseCallback is handed the original sale as well as the caller's callback.
		sendTransactionRequest(payRequest, new SaleResponseCallback(request, callback));
	}

	/**
	 * Process void request
	 *
	 * @param request  a request
	 * @param callback request callback
	 */
	public void processVoidRequest(JalvarioResponseSale request, IRequestCallback<JalvarioResponseVoid> callback) {
		// A void names the sale to cancel by its payment type, amount and reference id.
		final JalvarioTransactionRequest payRequest = new JalvarioTransactionRequest(TerminalType.SPIN);
		payRequest.setPaymentType(request.getType());
		payRequest.setTransactionType(JalvarioTransactionType.Void);
		payRequest.setAmount(request.getAmount());
		payRequest.setReferenceId(request.getReferenceId());

		sendTransactionRequest(payRequest, new VoidResponseCallback(request, callback));
	}

	/**
	 * Process settlement request;
	 *
	 * @param request  request data
	 * @param callback request callback
	 */
	public void processSettlementRequest(JalvarioRequestSettlement request, IRequestCallback<JalvarioResponseSettlement> callback) {
		// Settlement always uses the Batch payment type; parameter Force is sent when
		// request.isForce() is true and Close otherwise.
		final JalvarioTransactionRequest payRequest = new JalvarioTransactionRequest(TerminalType.SPIN);
		payRequest.setPaymentType(JalvarioPaymentType.Batch);
		payRequest.setTransactionType(JalvarioTransactionType.Settle);
		if (request.isForce()) {
			payRequest.setParameter("Force");
		} else {
			payRequest.setParameter("Close");
		}
		payRequest.setReceiptType(JalvarioTransactionRequest.ReceiptType.Both);
		payRequest.setPrintReceipt(request.getReceipt());
		payRequest.setReferenceId(request.getRefId());

		sendTransactionRequest(payRequest, new SettlementResponseCallback(callback));
	}

	/**
	 * Process pre-auth request
	 *
	 * @param request  request data
	 * @param callback request callback
	 */
	public void processPreAuthRequest(JalvarioRequestPreAuth request, IRequestCallback<JalvarioResponsePreAuth> callback) {
		// Pre-auth sends the amount with no tip added and passes the hide-amount flag through.
		final JalvarioTransactionRequest payRequest = new JalvarioTransactionRequest(TerminalType.SPIN);
		payRequest.setPaymentType(request.getType());
		payRequest.setTransactionType(JalvarioTransactionType.Auth);
		payRequest.setAmount(request.getAmount());
		payRequest.setReferenceId(request.getRefId());
		payRequest.setSignatureCapable(true);
		payRequest.setReceiptType(JalvarioTransactionRequest.ReceiptType.Both);
		payRequest.setPrintReceipt(request.getReceipt());
		payRequest.setInvoiceNumber(String.valueOf(request.getInvoiceId()));
		payRequest.setHideAmount(request.getHideAmount());
		sendTransactionRequest(payRequest, new PreAuthCallback(request, callback));
	}

	/**
	 * Capture pre-auth as a sale
	 *
	 * @param preAuthRequest pre-auth data request
	 * @param amount         amount
	 * @param tip            tip
	 * @param receipt        receipt data request
	 * @param callback       result request callback
	 */
	public void processCapturePreAuthRequest(
		JalvarioResponsePreAuth preAuthRequest,
		double amount, double tip,
		JalvarioTransactionRequest.ReceiptType receipt,
		IRequestCallback<JalvarioResponseSale> callback
	) {
		// Capture takes payment type, reference id, invoice id, authentication code and last four
		// digits from the earlier pre-auth response.
		final JalvarioTransactionRequest payRequest = new JalvarioTransactionRequest(TerminalType.SPIN);
		payRequest.setPaymentType(preAuthRequest.getType());
		payRequest.setTransactionType(JalvarioTransactionType.Sale);
		payRequest.setTransactionType(JalvarioTransactionType.Capture);
		payRequest.setReferenceId(preAuthRequest.getReferenceId());
		// Amount plus tip is sent as the total: 50.0 and 5.0 give 55.0, with the tip also sent
		// separately.
		payRequest.setAmount(amount + tip);
		payRequest.setSignatureCapable(true);
		payRequest.setInvoiceNumber(String.valueOf(preAuthRequest.getInvoiceId()));
		payRequest.setAuthenticationCode(preAuthRequest.getAuthenticationCode());
		payRequest.setAcntLast4(preAuthRequest.getAcntLast4());
		payRequest.setTip((float) tip);
		payRequest.setReceiptType(JalvarioTransactionRequest.ReceiptType.Both);
		// The receipt argument only controls printing; the returned receipt type is fixed to Both.
		payRequest.setPrintReceipt(receipt);

		sendTransactionRequest(payRequest, new PreAuthToSaleCallback(preAuthRequest, callback));
	}

	/**
	 * Get transaction records from payment terminal or cloud service
	 *
	 * @param paymentType {@link JalvarioPaymentType}
	 * @param startIndex  start index
	 * @param count       record count
	 * @param callback    a {@link IRequestCallback} instance to handle response
	 */
	@SuppressWarnings({"unused"})
	public void getTransactions(JalvarioPaymentType paymentType, int startIndex, int count, IRequestCallback<JalvarioResponseTransactionRecords> callback) {
		// The record range is inclusive, with the end index at startIndex + count - 1, so start 20
		// with count 10 asks for records 20 through 29.
		String request = getTransactionRecordsConvertor.serialize(
			transport.getTpn(), paymentType, transport.getRegisterId(),
			transport.getAuthKey(), startIndex, startIndex + count - 1
		);
		logger.d("[TERMINAL] Get transactions: %s", request);
		// SpinRecordsCallback receives startIndex along with the caller's callback.
		transport.sendPacket(
			IJalvarioTransport.SPinType.Transaction,
			request,
			new SpinRecordsCallback(this, startIndex, callback)
		);
	}

	/**
	 * Get transaction status from payment terminal or cloud service
	 *
	 * @param tpn      a TPN
	 * @param request  request data
	 * @param callback a {@link IRequestCallback} instance to handle response
	 */
	@SuppressWarnings("SameParameterValue")
	public void getTransaction(final String tpn, JalvarioRequestTransactionRecord request, IRequestCallback<JalvarioTransactionResponse> callback) {
		// Queries the status of an earlier transaction, identified by reference id, invoice id
		// and, when positive, transaction number, with signature bypass switched on.
		final JalvarioTransactionRequest payRequest = new JalvarioTransactionRequest(TerminalType.SPIN);
		payRequest.setPaymentType(request.getPaymentType());
		payRequest.setTransactionType(JalvarioTransactionType.Status);
		payRequest.setReferenceId(request.getRefId());
		payRequest.setSignatureCapable(true);
		payRequest.setInvoiceNumber(request.getInvoiceId());
		payRequest.setReceiptType(request.getReturnReceipt());
		payRequest.setPrintReceipt(request.getPrintReceipt());
		payRequest.setOnBypassSignature();
		// A transaction number of zero or less is treated as absent and not set.
		if (request.getTransNum() > 0) {
			payRequest.setTransNum(request.getTransNum());
		}
		payRequest.setTpn(tpn);

		sendTransactionRequest(payRequest, callback);
	}

	/**
	 * Instantiates a new Jalvario payment terminal
	 *
	 * @param transport jalvario external transport
	 * @param appId     application id used by the default logger
	 */
	public JalvarioTerminal(IJalvarioTransport transport, String appId) {
		// Builds every convertor and the default logger before the tethering thread, which takes
		// that logger, and calls init last so the thread starts only after all fields are
		// assigned.
		this.transport = transport;
		this.transactionConvertor = new TransactionConvertor();
		this.printoutConvertor = new PrintoutConvertor();
		this.userChoiceConvertor = new UserChoiceConvertor();
		this.userInputConvertor = new UserInputConvertor();
		this.getParamsConvertor = new GetParamsConvertor();
		this.getTransactionRecordsConvertor = new GetTransactionRecordsConvertor();
		this.getCardConvertor = new GetCardConvertor();
		this.logger = new SimpleLogger(appId);
		this.tetheringThread = new TetheringThread(logger);
		init();
	}

	/**
	 * Check string is null or empty
	 * @param val a {@link String} value
	 * @return true if string value is null or empty
	 */
	static boolean isNullOrEmpty(String val) {
		// True for null or an empty string; a string of only spaces counts as non-empty.
		return val == null || val.isEmpty();
	}
}

/*
 * Handles the terminal's reply to a transaction request and routes it one of three ways. A
 * tethering reply is passed to the terminal's tethering thread along with the request's payment
 * type. A reply carrying an error becomes a JalvarioInternalTerminalException. Any other reply is
 * completed from the original request and forwarded. Unparseable messages and transport failures
 * are logged as errors and reported to the caller.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioInternalTerminalException;
import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionRequest;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.transports.ITransportCallback;

public final class TransactionCallback
  implements ITransportCallback
{
  public final IRequestCallback callback;
  /**
   * Original request. It supplies the payment type for tethering and fills in payment and
   * transaction type when the reply leaves them null.
   */
  public final JalvarioTransactionRequest request;
  public final JalvarioTerminal terminal;
  
  public TransactionCallback(JalvarioTerminal terminal, JalvarioTransactionRequest request, IRequestCallback callback)
  {
    this.terminal = terminal;
    this.request = request;
    this.callback = callback;
  }
  
  @Override
  public final void onError(JalvarioThrowable throwable)
  {
    this.terminal.logger.e(throwable, "[TERMINAL] SPIN request failed");
    this.callback.onError(throwable);
  }
  
  @Override
  public final void onResponse(String message)
  {
    this.terminal.logger.d("[TERMINAL] Received response: %s", message);
    JalvarioTransactionResponse response = this.terminal.transactionConvertor.deserialize(message);
    if (response != null)
    {
      if (response.isTethering())
      {
        // The terminal asks for its message to be relayed; the relay's answer comes back through CallbackWrapper
        this.terminal.logger.d("[TERMINAL] Processing tethering request");
        // A connection is opened only when the socket is not already open, so later tethering
        // replies in the same exchange reuse it. Host, port and security settings all come from
        // the terminal's reply.
        if (!this.terminal.tetheringThread.isOpenedSocket())
        {
          this.terminal.logger.d("[TERMINAL] Socket closed, try to open socket");
          this.terminal.tetheringThread.processConnect(response.getTetheringHost(), response.getTetheringPort(), response.getTetheringSecurity());
        }
        this.terminal.tetheringThread.process(response.getTetheringProtocol(), response.getTetheringMessage(), this.request.getPaymentType(), new CallbackWrapper(this));
      }
      else
      {
        // Every non-tethering reply, whether success or error, first tells the tethering thread to
        // disconnect, then reports its outcome.
        this.terminal.tetheringThread.processDisconnect();
        // A reply counts as successful when JalvarioTerminal.isNullOrEmpty accepts its error text.
        // Otherwise that text and the error code are wrapped in the exception sent to the caller.
        if (JalvarioTerminal.isNullOrEmpty(response.getError()))
        {
          // Values the terminal sent are kept; the request's values only fill gaps. Example: a
          // reply with no payment type takes the request's payment type, while its own transaction
          // type stays.
          if (response.getPaymentType() == null) {
            response.setPaymentType(this.request.getPaymentType());
          }
          if (response.getTransactionType() == null) {
            response.setTransactionType(this.request.getTransactionType());
          }
          this.callback.onResponse(response);
        }
        else
        {
          this.terminal.logger.e(new JalvarioInternalTerminalException(response.getError(), response.getErrorCode()), "[TERMINAL] SPIN internal error");
          this.callback.onError(new JalvarioInternalTerminalException(response.getError(), response.getErrorCode()));
        }
      }
    }
    else
    {
      this.terminal.logger.e(new JalvarioInvalidResponseException(), "[TERMINAL] SPIN response is invalid");
      this.callback.onError(new JalvarioInvalidResponseException());
    }
  }
}

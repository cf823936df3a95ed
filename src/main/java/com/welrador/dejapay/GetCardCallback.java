/*
 * Parses the terminal's card-read reply with the terminal's card convertor and forwards the
 * resulting JalvarioGetCardResponse. Transport failures and unparseable replies are both written to
 * the error log before the caller's onError runs. Every failure therefore shows up in the log as
 * well as reaching the caller.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioGetCardResponse;
import com.welrador.dejapay.transports.ITransportCallback;

public final class GetCardCallback
  implements ITransportCallback
{
  public final IRequestCallback callback;
  public final JalvarioTerminal terminal;
  
  public GetCardCallback(JalvarioTerminal terminal, IRequestCallback callback)
  {
    this.terminal = terminal;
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
    this.terminal.logger.d("[TERMINAL] Received GetCard response: %s", message);
    JalvarioGetCardResponse response = this.terminal.getCardConvertor.deserialize(message);
    // A null result from the convertor is the only sign of a bad reply. No fields of a parsed
    // response are checked here.
    if (response != null) {
      this.callback.onResponse(response);
    }
    else
    {
      this.terminal.logger.e(new JalvarioInvalidResponseException(), "[TERMINAL] SPIN response is invalid");
      this.callback.onError(new JalvarioInvalidResponseException());
    }
  }
}

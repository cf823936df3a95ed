/*
 * Parses the terminal's reply to a printout request with the terminal's printout convertor and
 * forwards the parsed response. If parsing returns null, a JalvarioInvalidResponseException goes to
 * the caller instead. Only the raw message is logged, at debug level; neither failure path writes
 * an error log.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioPrintoutResponse;
import com.welrador.dejapay.transports.ITransportCallback;

public final class PrintoutCallback
  implements ITransportCallback
{
  public final IRequestCallback callback;
  public final JalvarioTerminal terminal;
  
  public PrintoutCallback(JalvarioTerminal terminal, IRequestCallback callback)
  {
    this.terminal = terminal;
    this.callback = callback;
  }
  
  @Override
  public final void onError(JalvarioThrowable throwable)
  {
    // Transport errors reach the caller unchanged and are not logged here.
    this.callback.onError(throwable);
  }
  
  @Override
  public final void onResponse(String message)
  {
    this.terminal.logger.d("Received response: %s", message);
    JalvarioPrintoutResponse response = this.terminal.printoutConvertor.deserialize(message);
    if (response != null) {
      this.callback.onResponse(response);
    }
    else
    {
      this.callback.onError(new JalvarioInvalidResponseException());
    }
  }
}

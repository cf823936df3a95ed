/*
 * Parses the terminal's parameter reply with the terminal's params convertor and forwards the
 * whole JalvarioGetParamsResponse. When the convertor returns null, the caller gets a
 * JalvarioInvalidResponseException instead. The raw message is logged at debug level only, and
 * errors are not logged.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioGetParamsResponse;
import com.welrador.dejapay.transports.ITransportCallback;

public final class GetParamsCallback
  implements ITransportCallback
{
  public final IRequestCallback callback;
  public final JalvarioTerminal terminal;
  
  public GetParamsCallback(JalvarioTerminal terminal, IRequestCallback callback)
  {
    this.terminal = terminal;
    this.callback = callback;
  }
  
  @Override
  public final void onError(JalvarioThrowable throwable)
  {
    // Transport failures are forwarded as they are, without logging.
    this.callback.onError(throwable);
  }
  
  @Override
  public final void onResponse(String message)
  {
    this.terminal.logger.d("Received response: %s", message);
    JalvarioGetParamsResponse response = this.terminal.getParamsConvertor.deserialize(message);
    if (response != null) {
      this.callback.onResponse(response);
    }
    else
    {
      this.callback.onError(new JalvarioInvalidResponseException());
    }
  }
}

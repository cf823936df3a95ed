/*
 * Parses the terminal's reply to a user-choice prompt with the terminal's user-choice convertor
 * and forwards the resulting JalvarioUserChoiceResponse. A null parse result becomes a
 * JalvarioInvalidResponseException. The raw reply is logged at debug level first, and no path
 * writes an error log.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioUserChoiceResponse;
import com.welrador.dejapay.transports.ITransportCallback;

public final class UserChoiceCallback
  implements ITransportCallback
{
  public final IRequestCallback callback;
  public final JalvarioTerminal terminal;
  
  public UserChoiceCallback(JalvarioTerminal terminal, IRequestCallback callback)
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
    JalvarioUserChoiceResponse response = this.terminal.userChoiceConvertor.deserialize(message);
    if (response != null) {
      this.callback.onResponse(response);
    }
    else
    {
      this.callback.onError(new JalvarioInvalidResponseException());
    }
  }
}

/*
 * Parses the terminal's reply to a user-input prompt with the terminal's user-input convertor and
 * passes the JalvarioUserInputResponse on. A message the convertor cannot turn into a response is
 * reported as a JalvarioInvalidResponseException. Only a debug log of the raw text is written.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioUserInputResponse;
import com.welrador.dejapay.transports.ITransportCallback;

public final class UserInputCallback
  implements ITransportCallback
{
  public final IRequestCallback callback;
  public final JalvarioTerminal terminal;
  
  public UserInputCallback(JalvarioTerminal terminal, IRequestCallback callback)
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
    JalvarioUserInputResponse response = this.terminal.userInputConvertor.deserialize(message);
    if (response != null) {
      this.callback.onResponse(response);
    }
    else
    {
      this.callback.onError(new JalvarioInvalidResponseException());
    }
  }
}

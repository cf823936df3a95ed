/*
 * Reduces a parameters response to the single value stored under the "MMS_TPN" key. It passes that
 * value, not the whole response, to the wrapped callback. Errors pass straight through.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioGetParamsResponse;

public final class TpnCallback
  implements IRequestCallback
{
  public final IRequestCallback callback;
  
  public TpnCallback(IRequestCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void onError(JalvarioThrowable throwable)
  {
    this.callback.onError(throwable);
  }
  
  @Override
  public final void onResponse(Object result)
  {
    // Assumes the wrapped request delivers a JalvarioGetParamsResponse; any other type throws
    // ClassCastException.
    JalvarioGetParamsResponse response = (JalvarioGetParamsResponse)result;
    this.callback.onResponse(response.getValue("MMS_TPN"));
  }
}

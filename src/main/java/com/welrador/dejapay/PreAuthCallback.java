/*
 * Turns the raw transaction result of a pre-authorization into a JalvarioResponsePreAuth and hands
 * it to the caller's callback. Errors pass through unchanged.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.requests.JalvarioRequestPreAuth;
import com.welrador.dejapay.models.requests.JalvarioResponsePreAuth;

public final class PreAuthCallback
  implements IRequestCallback
{
  /**
   * Receives either the converted pre-auth result or the forwarded error, once for each call into
   * this wrapper.
   */
  public final IRequestCallback callback;
  public final JalvarioRequestPreAuth request;
  
  public PreAuthCallback(JalvarioRequestPreAuth request, IRequestCallback callback)
  {
    this.request = request;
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
    // The cast assumes the wrapped request always delivers a JalvarioTransactionResponse. Any other
    // type throws ClassCastException before the caller is told anything.
    JalvarioTransactionResponse response = (JalvarioTransactionResponse)result;
    // The type comes from the original request, not the response. Amount, tip, card digits, codes
    // and reference come from the terminal. The invoice number text is parsed as an int.
    JalvarioResponsePreAuth preAuth = JalvarioResponsePreAuth.builder().setAmount(response.getTotalAmount("")).setTip(response.getTip("")).setAcntLast4(response.getAcntLast4("")).setAuthenticationCode(response.getAuthenticationCode()).setType(this.request.getType()).setReferenceId(response.getReferenceId()).setInvoiceId(Integer.parseInt(response.getInvoiceNumber())).build();
    this.callback.onResponse(preAuth);
  }
}

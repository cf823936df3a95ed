/*
 * Converts the transaction result of a follow-up to an earlier pre-authorization into a
 * JalvarioResponseSale. It keeps the payment type recorded in that earlier pre-auth result, and
 * errors go straight to the caller.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.requests.JalvarioResponsePreAuth;
import com.welrador.dejapay.models.requests.JalvarioResponseSale;

public final class PreAuthToSaleCallback
  implements IRequestCallback
{
  public final IRequestCallback callback;
  /**
   * Earlier pre-auth result. Only its type is read; every other sale field is taken from the new
   * response.
   */
  public final JalvarioResponsePreAuth preAuthResponse;
  
  public PreAuthToSaleCallback(JalvarioResponsePreAuth preAuthResponse, IRequestCallback callback)
  {
    this.preAuthResponse = preAuthResponse;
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
    JalvarioTransactionResponse response = (JalvarioTransactionResponse)result;
    // Unlike PreAuthCallback, the invoice number is passed to the builder as the response returns
    // it, as text.
    JalvarioResponseSale sale = JalvarioResponseSale.builder().setAmount(response.getTotalAmount("")).setTip(response.getTip("")).setAcntLast4(response.getAcntLast4("")).setAuthenticationCode(response.getAuthenticationCode()).setType(this.preAuthResponse.getType()).setReferenceId(response.getReferenceId()).setInvoiceId(response.getInvoiceNumber()).build();
    this.callback.onResponse(sale);
  }
}

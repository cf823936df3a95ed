/*
 * Turns the transaction result of a sale into a JalvarioResponseSale. The sale carries card and
 * amount details, receipts, the raw response, terminal identifiers and a success flag derived from
 * the result code. Errors from the request pass straight through.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.requests.JalvarioRequestSale;
import com.welrador.dejapay.models.requests.JalvarioResponseSale;

public final class SaleRequestCallback
  implements IRequestCallback
{
  public final IRequestCallback callback;
  public final JalvarioRequestSale request;
  
  public SaleRequestCallback(JalvarioRequestSale request, IRequestCallback callback)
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
    JalvarioTransactionResponse response = (JalvarioTransactionResponse)result;
    // The type comes from the sale request's payment type. The full response is attached too, so
    // callers can still reach fields not copied into the sale.
    JalvarioResponseSale.Builder builder = JalvarioResponseSale.builder().setAmount(response.getTotalAmount("")).setTip(response.getTip("")).setAcntLast4(response.getAcntLast4("")).setAuthenticationCode(response.getAuthenticationCode()).setType(this.request.getPaymentType()).setReferenceId(response.getReferenceId()).setInvoiceId(response.getInvoiceNumber()).setReceipts(response.getRawReceipts()).setTransactionResponse(response);
    boolean success;
    // Only ResultCode.Succeded counts as success; every other code, null included, sets success to
    // false. The response message is stored as the error message whatever the result code.
    if (response.getResultCode() == JalvarioTransactionResponse.ResultCode.Succeded)
    {
      success = true;
    }
    else
    {
      success = false;
    }
    JalvarioResponseSale sale = builder.setSuccess(success).setErrorMessage(response.getMessage()).setTerminalId(response.getTerminalId()).setMerchantId(response.getMerchantId()).setSerialNumber(response.getSerialNumber()).setHostSpecific(response.getHostSpecific()).build();
    this.callback.onResponse(sale);
  }
}

/*
 * Refreshes an existing sale with the result of a later transaction. Amount, tip, receipts, result
 * and terminal details come from the new response. Card digits, authentication code, type,
 * reference and invoice are carried over from the stored sale.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.models.JalvarioTransactionResponse;
import com.welrador.dejapay.models.requests.JalvarioResponseSale;

public final class SaleResponseCallback
  implements IRequestCallback
{
  public final IRequestCallback callback;
  /**
   * The previous sale result. Its identifying fields are copied unchanged into the rebuilt sale.
   */
  public final JalvarioResponseSale sale;
  
  public SaleResponseCallback(JalvarioResponseSale sale, IRequestCallback callback)
  {
    this.sale = sale;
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
    JalvarioResponseSale.Builder builder = JalvarioResponseSale.builder().setAmount(response.getTotalAmount("")).setTip(response.getTip("")).setAcntLast4(this.sale.getAcntLast4()).setAuthenticationCode(this.sale.getAuthenticationCode()).setType(this.sale.getType()).setReferenceId(this.sale.getReferenceId()).setInvoiceId(this.sale.getInvoiceId()).setReceipts(response.getRawReceipts()).setTransactionResponse(response);
    boolean success;
    // Success follows only the new response's result code, not the stored sale's flag. Any code
    // other than Succeded, null included, yields false.
    if (response.getResultCode() == JalvarioTransactionResponse.ResultCode.Succeded)
    {
      success = true;
    }
    else
    {
      success = false;
    }
    JalvarioResponseSale updatedSale = builder.setSuccess(success).setErrorMessage(response.getMessage()).setTerminalId(response.getTerminalId()).setMerchantId(response.getMerchantId()).setSerialNumber(response.getSerialNumber()).setHostSpecific(response.getHostSpecific()).build();
    this.callback.onResponse(updatedSale);
  }
}

/*
 * Turns the outcome of a web request into transport callback calls for ZCreditJalvarioTransport.
 * Both success and failure first call clearPendingRequest on the transport, then log and report
 * exactly once to the ITransportCallback.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.exception.JalvarioInvalidResponseException;
import com.welrador.dejapay.exception.JalvarioRequestFailedException;

public final class ZCreditWebCallback implements IWebCallback<WebResponse<String>> {
   public final ITransportCallback callback;
   public final ZCreditJalvarioTransport transport;

   @Override
   public final void success(WebResponse<String> response) {
      ZCreditJalvarioTransport.clearPendingRequest(this.transport);
      // Only status 200 with a non-empty body counts as a response. A 200 with a null or empty
      // body becomes JalvarioInvalidResponseException, and any other status, such as 500, becomes
      // JalvarioRequestFailedException.
      if(response.getStatus() == 200) {
         if(response.getData() != null && !response.getData().isEmpty()) {
            this.transport.logger.d("[ZCREDIT] 200 OK status code received, the response is valid");
            this.callback.onResponse(response.getData());
            return;
         }

         this.transport.logger.e(new JalvarioInvalidResponseException(), "[ZCREDIT] 200 OK status code received, the response is not valid");
         this.callback.onError(new JalvarioInvalidResponseException());
      } else {
         this.transport.logger.e(new JalvarioRequestFailedException(), "[ZCREDIT] Failed status code %d received", response.getStatus());
         this.callback.onError(new JalvarioRequestFailedException());
      }

   }

   @Override
   public final void failure(Throwable error) {
      ZCreditJalvarioTransport.clearPendingRequest(this.transport);
      this.transport.logger.e(error, "[ZCREDIT] SPIN request failed");
      // Transport errors are passed through ExceptionMapper before they reach the callback.
      this.callback.onError(ExceptionMapper.toJalvarioThrowable(error));
   }

   public ZCreditWebCallback(ZCreditJalvarioTransport transport, ITransportCallback callback) {
      super();
      this.transport = transport;
      this.callback = callback;
   }
}

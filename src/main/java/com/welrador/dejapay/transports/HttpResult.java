/*
 * Result of a background HTTP call: the body and status on success, or the exception with status 0
 * and an empty body.
 */
package com.welrador.dejapay.transports;

public final class HttpResult {
   public final int status;
   public final String data;
   public final Exception exception;

   public HttpResult(String data, int status) {
      this.exception = null;
      this.status = status;
      this.data = data;
   }

   public HttpResult(Exception exception) {
      this.status = 0;
      this.data = "";
      this.exception = exception;
   }
}

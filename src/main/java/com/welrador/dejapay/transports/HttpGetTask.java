/*
 * Performs one HTTP GET on a background thread and reports the outcome to an IWebCallback.
 * execute(cb) stores the callback and starts the task. doInBackground captures either the body and
 * status or the exception in an HttpResult, and onPostExecute hands that to success or failure.
 */
package com.welrador.dejapay.transports;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpGetTask extends AsyncTask<Void, Void, HttpResult> implements IWebClientRequest<String> {
   public IWebCallback callback;
   public final int connectTimeoutSeconds;
   public HttpURLConnection connection;
   public final int readTimeoutSeconds;
   public final String url;

   @Override
   public void execute(IWebCallback callback) {
      this.callback = callback;
      execute(new Void[0]);
   }

   @Override
   public final HttpResult doInBackground(Void... params) {
      try {
         this.connection = (HttpURLConnection)(new URL(this.url)).openConnection();
         this.connection.setRequestMethod("GET");
         // Timeouts are given in seconds and converted to milliseconds, so 15 becomes 15000.
         this.connection.setConnectTimeout(this.connectTimeoutSeconds * 1000);
         this.connection.setReadTimeout(this.readTimeoutSeconds * 1000);

         try {
            this.connection.connect();
            // The body is read before the status. HttpURLConnection.getInputStream throws for
            // error statuses such as 404, so those arrive as a failure rather than as a success
            // with that status.
            String data = ZCreditWebPaymentClient.readFullyAsString(this.connection.getInputStream(), "UTF-8");
            int responseCode = this.connection.getResponseCode();
            return new HttpResult(data, responseCode);
         } catch (Exception e) {
            return new HttpResult(e);
         } finally {
            this.connection.disconnect();
         }
      } catch (Exception e) {
         return new HttpResult(e);
      }
   }

   @Override
   public final void onPostExecute(HttpResult result) {
      // A null callback, left by cancel, means nothing is delivered.
      if (this.callback != null) {
         if (result.exception == null) {
            this.callback.success(new WebResponse<>(result.status, result.data));
         } else {
            this.callback.failure(result.exception);
         }

      }
   }

   @Override
   public void cancel() {
      this.callback = null;
      super.cancel(true);
      // Disconnecting closes the connection the background read may still be using.
      if (this.connection != null) {
         this.connection.disconnect();
      }
   }

   public HttpGetTask(String url, int connectTimeoutSeconds, int readTimeoutSeconds) {
      super();
      this.url = url;
      this.connectTimeoutSeconds = connectTimeoutSeconds;
      this.readTimeoutSeconds = readTimeoutSeconds;
   }
}

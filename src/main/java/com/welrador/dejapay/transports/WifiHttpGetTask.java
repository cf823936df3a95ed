/*
 * Performs one HTTP GET on an AsyncTask background thread and hands the body and status code to an
 * IWebCallback. execute(callback) stores the callback and starts the task. doInBackground
 * connects, reads the body as UTF-8 and wraps either the result or any exception in a
 * ResponseResult. onPostExecute then routes that result to failure or success. cancel clears the
 * callback and disconnects the connection the background thread is using, so no result is
 * delivered.
 */
package com.welrador.dejapay.transports;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public final class WifiHttpGetTask extends AsyncTask<Void, Void, ResponseResult> implements IWebClientRequest<String> {

    public final String url;
    public final int connectTimeoutSeconds;
    public final int readTimeoutSeconds;

    public IWebCallback callback;
    public HttpURLConnection connection;

    public WifiHttpGetTask(String url, int connectTimeoutSeconds, int readTimeoutSeconds) {
        this.url = url;
        this.connectTimeoutSeconds = connectTimeoutSeconds;
        this.readTimeoutSeconds = readTimeoutSeconds;
    }

    // region IWebClientRequest

    @Override
    public void execute(IWebCallback callback) {
        this.callback = callback;

        // AsyncTask allows only one execute per instance, so each request needs a new
        // WifiHttpGetTask.
        execute(new Void[0]);
    }

    @Override
    public void cancel() {
        this.callback = null;
        cancel(true);

        if (connection != null) {
            connection.disconnect();
        }
    }

    // endregion

    // region AsyncTask overrides

    @Override
    public ResponseResult doInBackground(Void... voids) {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            // Seconds become milliseconds, e.g. 15 gives 15000.
            connection.setConnectTimeout(connectTimeoutSeconds * 1000);
            connection.setReadTimeout(readTimeoutSeconds * 1000);

            try {
                connection.connect();
                // HttpURLConnection throws from getInputStream for error statuses such as 404, so
                // those arrive as failures without their status.
                String response = WifiWebPaymentApiClient.readFullyAsString(connection.getInputStream(), "UTF-8");
                int status = connection.getResponseCode();
                return new ResponseResult(response, status);
            } catch (Exception exception) {
                return new ResponseResult(exception);
            } finally {
                connection.disconnect();
            }
        } catch (Exception exception) {
            // Catches failures that happen before connecting, such as a malformed URL.
            return new ResponseResult(exception);
        }
    }

    @Override
    public void onPostExecute(ResponseResult result) {
        IWebCallback callback = this.callback;
        if (callback != null) {
            if (result.exception != null) {
                callback.failure(result.exception);
            } else {
                callback.success(new WebResponse<>(result.status, result.data));
            }
        }
    }

    // endregion
}

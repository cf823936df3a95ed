/*
 * Runs one HTTP GET on an AsyncTask background thread and delivers the result to an IWebCallback
 * on the main thread. execute stores the callback and starts the task. doInBackground returns an
 * HttpRequestResult holding either the body and status code or the exception. onPostExecute turns that
 * into success or failure. cancel drops the callback first, then interrupts the task and
 * disconnects.
 */
package com.welrador.dejapay.transports;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpGetRequest extends AsyncTask<Void, Void, HttpRequestResult> implements IWebClientRequest<String> {

    public final String url;
    /**
     * Both timeouts are in seconds and are multiplied by 1000 for HttpURLConnection; 0 means no
     * timeout.
     */
    public final int connectTimeout;
    public final int readTimeout;

    /**
     * Kept in a field so cancel, called on another thread, can disconnect a request that is still
     * running.
     */
    public HttpURLConnection connection;

    public IWebCallback callback;

    public HttpGetRequest(String url, int connectTimeout, int readTimeout) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public void cancel() {
        // With the callback nulled first, onPostExecute stays silent even if the background work
        // has already finished.
        callback = null;

        super.cancel(true);

        if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public HttpRequestResult doInBackground(Void... params) {
        HttpRequestResult result;

        try {
            URL connectUrl = new URL(this.url);

            connection = (HttpURLConnection)connectUrl.openConnection();

            connection.setRequestMethod("GET");
            connection.setConnectTimeout(connectTimeout * 1000);
            connection.setReadTimeout(readTimeout * 1000);

            try {
                // HttpURLConnection's getInputStream throws for status 400 and above, so error
                // statuses reach the callback as failure, not as success with a code.
                connection.connect();
                String data = ProxyWebPaymentApiClient.readFullyAsString(connection.getInputStream(), "UTF-8");
                result = new HttpRequestResult(data, connection.getResponseCode());
            } catch (Exception e) {
                result = new HttpRequestResult(e);
            } finally {
                // The connection is disconnected whether reading succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Reached when the URL is malformed or openConnection fails, before a connection
            // exists.
            result = new HttpRequestResult(e);
        }

        return result;
    }

    @Override
    public void onPostExecute(HttpRequestResult result) {
        if (callback != null) {
            if (result.exception != null) {
                callback.failure(result.exception);
            } else {
                callback.success(new WebResponse(result.responseCode, result.data));
            }
        }
    }

    @Override
    public void execute(IWebCallback callback) {
        // The callback is stored before the task starts, so onPostExecute can find it.
        this.callback = callback;
        super.execute();
    }
}

/*
 * Runs one HTTP POST with a string body on an AsyncTask background thread and reports the result
 * to an IWebCallback on the main thread. execute stores the callback and starts the task.
 * doInBackground writes the body as UTF-8, reads the reply, and packs the body and status code, or
 * the exception, into an HttpRequestResult. onPostExecute maps that to success or failure. cancel clears
 * the callback before interrupting and disconnecting, so a cancelled request never reports.
 */
package com.welrador.dejapay.transports;

import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPostRequest extends AsyncTask<Void, Void, HttpRequestResult> implements IWebClientRequest<String> {

    public final String url;
    public final String body;
    public final int connectTimeout;
    public final int readTimeout;

    public HttpURLConnection connection;
    /**
     * Kept in a field only so it can be closed after the body is written.
     */
    public OutputStream outputStream;

    public IWebCallback callback;


    public HttpPostRequest(int connectTimeout, int readTimeout, String url, String body) {
        this.url = url;
        this.body = body;

        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public void cancel() {
        this.callback = null;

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

            connection.setRequestMethod("POST");
            // The timeouts are given in seconds, so a value of 30 becomes 30000 ms; 0 waits
            // indefinitely.
            connection.setConnectTimeout(connectTimeout * 1000);
            connection.setReadTimeout(readTimeout * 1000);

            connection.setDoInput(true);
            // setDoOutput must be true before getOutputStream, or sending a body fails.
            connection.setDoOutput(true);

            try {
                outputStream = connection.getOutputStream();
                // The body is encoded as UTF-8; nothing here sets a content type.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                writer.write(this.body);
                writer.flush();
                writer.close();
                // getOutputStream already opens the connection, so the body is fully sent and
                // closed first, and the later connect call has no further effect.
                outputStream.close();

                connection.connect();
                // Statuses of 400 and above make getInputStream throw, so they are reported
                // through failure.
                String data = ProxyWebPaymentApiClient.readFullyAsString(connection.getInputStream(), "UTF-8");
                result = new HttpRequestResult(data, connection.getResponseCode());
            } catch (Exception e) {
                // Write, read and status errors all end up here; the connection is still
                // disconnected in the finally block.
                result = new HttpRequestResult(e);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Catches a malformed URL or a failure in openConnection or in setting the method.
            result = new HttpRequestResult(e);
        }

        return result;
    }

    @Override
    public void onPostExecute(HttpRequestResult result) {
        // The callback is null after cancel, so no result is delivered then.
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
        // AsyncTask allows execute only once, so each instance serves one request.
        this.callback = callback;
        super.execute();
    }
}

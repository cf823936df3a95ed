/*
 * Builds HTTP GET requests against a base URL: each method turns it into a full address, wraps
 * that in an WifiHttpGetTask with the stored timeouts and returns an unstarted WebRequest, so the
 * caller decides when to enqueue or cancel. Transactions and printouts both go to /cgi.html under
 * different query keys, and status adds the tpn as a query parameter.
 */
package com.welrador.dejapay.transports;

import android.net.Uri;

import com.welrador.dejapay.StringAppend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WifiWebPaymentApiClient implements WebApi {
    private final String baseUrl;
    private final int connectionTimeout;
    private final int readTimeout;

    public WifiWebPaymentApiClient(String baseUrl, int connectionTimeout, int readTimeout) {
        this.baseUrl = baseUrl;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Reads to the end of the stream in 1024-byte chunks and decodes only once, so a multi-byte
     * character split across chunks still decodes correctly; the stream is left open for its
     * owner.
     */
    static public String readFullyAsString(InputStream inputStream, String encoding) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
     
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
     
        return byteArrayOutputStream.toString(encoding);
    }

    /**
     * Same loop as readFullyAsString, but it returns the raw bytes; an empty stream yields an
     * empty array.
     */
    static public byte[] readFullyAsBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
     
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
     
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public WebRequest<String> getIndex() {
        String url = StringAppend.appendAll(new StringBuilder(), baseUrl, "/index.html");
        WifiHttpGetTask task = new WifiHttpGetTask(url, connectionTimeout, readTimeout);
        return new WebRequest<>(task);
    }

    @Override
    public WebRequest<String> sendTransaction(String xml) {
        // appendQueryParameter encodes the XML, so characters such as <, > and & are escaped
        // inside the query value.
        String url = Uri.parse(baseUrl + "/cgi.html")
                .buildUpon()
                .appendQueryParameter("TerminalTransaction", xml)
                .build()
                .toString();

        WifiHttpGetTask task = new WifiHttpGetTask(url, connectionTimeout, readTimeout);
        return new WebRequest<>(task);
    }

    @Override
    public WebRequest<String> printout(String xml) {
        String url = Uri.parse(baseUrl + "/cgi.html")
                .buildUpon()
                .appendQueryParameter("Printer", xml)
                .build()
                .toString();

        WifiHttpGetTask task = new WifiHttpGetTask(url, connectionTimeout, readTimeout);
        return new WebRequest<>(task);
    }

    @Override
    public WebRequest<String> status(String tpn) {
        String url = Uri.parse(baseUrl + "/GetTerminalStatus")
                .buildUpon()
                .appendQueryParameter("tpn", tpn)
                .build()
                .toString();

        WifiHttpGetTask task = new WifiHttpGetTask(url, connectionTimeout, readTimeout);
        return new WebRequest<>(task);
    }
}

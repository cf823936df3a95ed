/*
 * Builds web requests for the proxy service by appending endpoint paths to a base path. The index
 * page and terminal status use GET, while transactions and printouts POST the packet as the body.
 * Every request carries the same connect and read timeouts given at construction.
 */
package com.welrador.dejapay.transports;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProxyWebPaymentApiClient implements WebApi {

    private final String baseUrl;
    private final int connectionTimeout;
    private final int readTimeout;

    public ProxyWebPaymentApiClient(String path, int connectionTimeout,
                                      int readTimeout) {
        this.baseUrl = path;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    public static String readFullyAsString(InputStream inputStream, String encoding)
            throws IOException {
        return new String(readFullyAsBytes(inputStream), encoding);
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then returns everything collected; the
     * stream is not closed here.
     */
    public static byte[] readFullyAsBytes(InputStream inputStream)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readLength;
        while ((readLength = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, readLength);
        }
        return bos.toByteArray();
    }

    @Override
    public WebRequest<String> getIndex() {
        // HttpGetRequest takes the URL first, while HttpPostRequest takes the timeouts first.
        return new WebRequest<>(new HttpGetRequest(this.baseUrl + "/index.html", this.connectionTimeout, this.readTimeout));
    }

    @Override
    public WebRequest<String> sendTransaction(String data) {
        // Transactions post to the base path plus /Transaction, and printouts to /Printer.
        String url = Uri.parse(this.baseUrl + "/Transaction").buildUpon().build().toString();
        return new WebRequest<>(new HttpPostRequest(this.connectionTimeout, this.readTimeout, url, data));
    }

    @Override
    public WebRequest<String> printout(String data) {
        String url = Uri.parse(this.baseUrl + "/Printer").buildUpon().build().toString();
        return new WebRequest<>(new HttpPostRequest(this.connectionTimeout, this.readTimeout, url, data));
    }

    @Override
    public WebRequest<String> status(String tpn) {
        // The tpn is added as an encoded query parameter, giving the base path plus
        // /GetTerminalStatus?tpn=value.
        String url = Uri.parse(this.baseUrl + "/GetTerminalStatus").buildUpon().appendQueryParameter("tpn", tpn).build().toString();
        return new WebRequest<>(new HttpGetRequest(url, this.connectionTimeout, this.readTimeout));
    }
}

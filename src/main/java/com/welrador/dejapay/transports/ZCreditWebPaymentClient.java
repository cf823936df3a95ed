/*
 * Builds HTTP GET requests for transactions and printouts under the given base URL, and for status
 * at one of two fixed hosts chosen by the production flag. Each method returns an unstarted
 * WebRequest around an HttpGetTask that uses the stored timeouts, while getIndex yields no request
 * at all.
 */
package com.welrador.dejapay.transports;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ZCreditWebPaymentClient implements WebApi {
    private final String baseUrl;
    private final int connectionTimeout;
    private final int readTimeout;
    private final boolean production;

    public ZCreditWebPaymentClient(String baseUrl, int connectionTimeout, int readTimeout, boolean production) {
        this.baseUrl = baseUrl;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.production = production;
    }

    /**
     * Buffers the whole stream and decodes it once with the given charset; the stream is left
     * open.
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

    @Override
    public WebRequest<String> getIndex() {
        // not supported on zcredit api
        return null;
    }

    @Override
    public WebRequest<String> sendTransaction(String xml) {
        // The XML is encoded with URLEncoder before the URL is parsed, so spaces become + rather
        // than %20.
        String url = Uri.parse(baseUrl + "/cgi.html?TerminalTransaction=" + urlEncode(xml))
                .buildUpon()
                .build()
                .toString();

        HttpGetTask task = new HttpGetTask(url, connectionTimeout, readTimeout);
        return new WebRequest<>(task);
    }

    @Override
    public WebRequest<String> printout(String xml) {
        String url = Uri.parse(baseUrl + "/cgi.html?Printer=" + urlEncode(xml))
                .buildUpon()
                .build()
                .toString();

        HttpGetTask task = new HttpGetTask(url, connectionTimeout, readTimeout);
        return new WebRequest<>(task);
    }

    @Override
    public WebRequest<String> status(String tpn) {
        String url;
        // Status ignores baseUrl and goes to a fixed host chosen by the production flag; the tpn
        // is then added as an encoded query parameter.
        if (production) {
            url = "http://terminal-gateway.example/spin/GetTerminalStatus";
        } else {
            url = "http://test.terminal-gateway.example/spin/GetTerminalStatus";
        }

        url = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("tpn", tpn)
                .build()
                .toString();

        HttpGetTask task = new HttpGetTask(url, connectionTimeout, readTimeout);
        return new WebRequest<>(task);
    }

    /**
     * Encodes as form data in UTF-8; if that charset were rejected, the value would be sent
     * unencoded.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}

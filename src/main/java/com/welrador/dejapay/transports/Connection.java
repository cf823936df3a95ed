/*
 * Abstracts a two-way byte link that can be opened and closed, so plain and reflectively created
 * sockets share the same calls.
 */
package com.welrador.dejapay.transports;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void connect() throws IOException;

    void close() throws IOException;
}

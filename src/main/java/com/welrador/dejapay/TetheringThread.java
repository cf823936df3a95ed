/*
 * Relays a terminal's tethering messages to the host the terminal names. Work arrives as
 * TetheringMessage items on a queue and runs in order on this thread: OpenSocket connects to the
 * host (over TLS when the terminal's security setting asks for it), SendData writes the bytes and
 * reads the host's answer through ByteReadTask with a time limit, then sends that answer back to
 * the terminal as the msg of the next request of the same exchange. CloseSocket ends the
 * connection and Finish ends the thread.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioTetheringFailedException;
import com.welrador.dejapay.models.JalvarioPaymentType;
import com.welrador.dejapay.models.JalvarioTransactionResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * Commands queued before start wait in the queue and run in the order they were added once run
 * takes them.
 */
public final class TetheringThread extends Thread {

    static final int CONNECT_TIMEOUT_MS = 30000;
    /**
     * After 60 s Future.get throws TimeoutException, reply stays null and the request fails with
     * onError.
     */
    static final int READ_TIMEOUT_SECONDS = 60;
    /**
     * 16 * 1024 = 16384 bytes; the reply is cut to the count the read returns.
     */
    static final int BUFFER_SIZE = 16 * 1024;

    public enum QueueCommand {
        OpenSocket, SendData, CloseSocket, Finish
    }

    private final LinkedBlockingQueue<TetheringMessage> queue = new LinkedBlockingQueue<>();
    private final ExecutorService reader = Executors.newSingleThreadExecutor();
    private volatile IDejaPayLogger logger;
    /**
     * Volatile because isOpenedSocket may be called from other threads; null whenever no
     * connection is open.
     */
    private volatile Socket socket;
    /**
     * Set by openSocket together with socket but not cleared by closeSocket, so sendData writes
     * only after isOpenedSocket passes.
     */
    InputStream input;
    OutputStream output;

    public TetheringThread(IDejaPayLogger logger) {
        super("TetheringThread");
        this.logger = logger;
    }

    public void setLogger(IDejaPayLogger logger) {
        this.logger = logger;
    }

    /**
     * One read of the field, so all three checks see the same socket even if closeSocket nulls it
     * meanwhile.
     */
    public boolean isOpenedSocket() {
        Socket current = socket;
        return current != null && current.isConnected() && !current.isClosed();
    }

    public void processConnect(String host, Integer port, String security) {
        queue.add(new TetheringMessage(host, port == null ? 0 : port, security));
    }

    public void process(JalvarioTransactionResponse.TetheringProtocol protocol, byte[] data, JalvarioPaymentType paymentType, CallbackWrapper callback) {
        queue.add(new TetheringMessage(protocol, data, paymentType, callback));
    }

    public void processDisconnect() {
        queue.add(new TetheringMessage(QueueCommand.CloseSocket));
    }

    public void finish() {
        queue.add(new TetheringMessage(QueueCommand.Finish));
    }

    /**
     * Whether Finish or an interrupt ends the loop, finally closes any open socket and stops the
     * reader.
     */
    @Override
    public void run() {
        try {
            while (true) {
                TetheringMessage message = queue.take();
                if (message.command == QueueCommand.Finish) {
                    break;
                } else if (message.command == QueueCommand.OpenSocket) {
                    openSocket(message.host, message.port, message.security);
                } else if (message.command == QueueCommand.SendData) {
                    sendData(message);
                } else {
                    closeSocket();
                }
            }
        } catch (InterruptedException e) {
            logger.w("[TETHERING] Interrupted");
        } finally {
            closeSocket();
            reader.shutdownNow();
        }
    }

    private void openSocket(String host, int port, String security) {
        closeSocket();
        try {
            // Case-insensitive prefix test: "tls1.2" gives TLS, while "None" or null gives a plain
            // socket.
            boolean secure = security != null
                    && (security.toUpperCase().startsWith("SSL") || security.toUpperCase().startsWith("TLS"));
            Socket plain = new Socket();
            plain.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            // TLS wraps the already connected socket with autoClose true, so closing it closes the
            // TCP socket too; the handshake begins with the first read or write.
            Socket opened = secure
                    ? ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain, host, port, true)
                    : plain;
            input = opened.getInputStream();
            output = opened.getOutputStream();
            // Assigned last, so isOpenedSocket turns true only once both streams are set.
            socket = opened;
            logger.d("[TETHERING] Connected to %s:%d", host, port);
        } catch (IOException | RuntimeException e) {
            logger.e(e, "[TETHERING] Cannot connect to %s:%d", host, port);
        }
    }

    private void sendData(TetheringMessage message) {
        TransactionCallback callback = message.callback.delegate;
        byte[] reply = null;
        if (isOpenedSocket()) {
            try {
                logger.d("[TETHERING] Sending %d bytes (%s)", message.data.length, message.protocol);
                output.write(message.data);
                output.flush();
                byte[] buffer = new byte[BUFFER_SIZE];
                Future<?> read = reader.submit(new ByteReadTask(this, buffer));
                // TimeoutException, ExecutionException and InterruptedException all land in the
                // catch below with reply still null.
                int count = (Integer) read.get(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                // A count of 0 or less leaves reply null; a count of 5 copies the buffer's first 5
                // bytes.
                if (count > 0) {
                    reply = Arrays.copyOf(buffer, count);
                }
            } catch (Exception e) {
                logger.e(e, "[TETHERING] Exchange with the host failed");
            }
        }
        // Every failed exchange drops the connection, so the next one needs a new OpenSocket
        // first.
        if (reply == null) {
            closeSocket();
            callback.callback.onError(new JalvarioTetheringFailedException());
            return;
        }
        // The request object is reused: its tethering message becomes the host's bytes and it goes
        // back with the original callback.
        callback.request.setTetheringMessage(reply);
        callback.terminal.sendTransactionRequest(callback.request, callback.callback);
    }

    /**
     * The field is cleared before close so other threads stop seeing an open socket at once; with
     * no socket nothing happens.
     */
    private void closeSocket() {
        Socket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                logger.w(e, "[TETHERING] Cannot close socket");
            }
        }
    }
}

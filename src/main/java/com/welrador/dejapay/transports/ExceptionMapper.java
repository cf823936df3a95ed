/*
 * Translates network and concurrency exceptions into JalvarioThrowable subtypes, so transport
 * callbacks report failures in one family of errors.
 */
package com.welrador.dejapay.transports;

import com.welrador.dejapay.exception.JalvarioRequestCancelledException;
import com.welrador.dejapay.exception.JalvarioRequestTimeoutExpiredException;
import com.welrador.dejapay.exception.JalvarioThrowable;
import com.welrador.dejapay.exception.JalvarioTransportNotConnectedException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

public abstract class ExceptionMapper {

    public static JalvarioThrowable toJalvarioThrowable(Throwable throwable) {
        // The order matters: NoRouteToHostException and ConnectException both extend
        // SocketException, so they must be tested before the SocketException branch, which would
        // otherwise turn them into timeouts.
        if (throwable instanceof NoRouteToHostException) {
            return new JalvarioTransportNotConnectedException(throwable);
        } else if (throwable instanceof ConnectException) {
            return new JalvarioTransportNotConnectedException(throwable);
        } else if (throwable instanceof SocketException) {
            // Any other SocketException, such as a reset connection, is reported as a timeout.
            // SocketTimeoutException is not a SocketException, so a read timeout falls through to
            // the generic branch.
            return new JalvarioRequestTimeoutExpiredException(throwable);
        } else if (throwable instanceof UnknownHostException) {
            return new JalvarioTransportNotConnectedException(throwable);
        } else if (throwable instanceof CancellationException) {
            return new JalvarioRequestCancelledException(throwable);
        } else {
            // Anything unmatched is wrapped as a plain JalvarioThrowable with the original as its
            // cause.
            return new JalvarioThrowable(throwable);
        }
    }
}

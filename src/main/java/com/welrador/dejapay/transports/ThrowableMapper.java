/*
 * Translates a network or concurrency failure into a Jalvario exception, passing the original
 * throwable to each constructor; any unmatched type falls back to a plain JalvarioThrowable.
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

final class ThrowableMapper {

    static JalvarioThrowable toJalvarioThrowable(Throwable throwable) {
        // NoRouteToHostException and ConnectException both extend SocketException, so they must be
        // tested before the SocketException branch or they would be reported as timeouts.
        if (throwable instanceof NoRouteToHostException) {
            return new JalvarioTransportNotConnectedException(throwable);
        }
        if (throwable instanceof ConnectException) {
            return new JalvarioTransportNotConnectedException(throwable);
        }
        // Any other SocketException, such as a reset connection, is reported as an expired
        // timeout.
        if (throwable instanceof SocketException) {
            return new JalvarioRequestTimeoutExpiredException(throwable);
        }
        if (throwable instanceof UnknownHostException) {
            return new JalvarioTransportNotConnectedException(throwable);
        }
        if (throwable instanceof CancellationException) {
            return new JalvarioRequestCancelledException(throwable);
        }
        return new JalvarioThrowable(throwable);
    }
}

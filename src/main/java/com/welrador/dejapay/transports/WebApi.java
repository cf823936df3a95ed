/*
 * Declares the remote calls a web transport makes, each of which yields a WebRequest.
 */
package com.welrador.dejapay.transports;

public interface WebApi {

    WebRequest getIndex();

    WebRequest sendTransaction(String request);

    WebRequest printout(String request);

    WebRequest status(String tpn);
}

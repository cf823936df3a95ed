/*
 * Gives every transport a main request client plus a ProxyWebPaymentApiClient with timeouts of 4
 * for state checks.
 */
package com.welrador.dejapay.transports;

public abstract class BaseJalvarioTransport {
    protected WebApi api;
    protected WebApi apiCheckState;

    public BaseJalvarioTransport(String baseUrl, WebApi api) {
        this.api = api;
        this.apiCheckState = new ProxyWebPaymentApiClient(baseUrl, 4, 4);
    }
}

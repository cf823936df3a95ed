/*
 * Declares four web requests with String results; three send XML for status, sale and printout.
 */
package com.welrador.dejapay.transports;

interface JalvarioApi {

    WebRequest<String> getIndex();

    WebRequest<String> status(String xmlStatusRequest);

    WebRequest<String> sendTransaction(String xmlSale);

    WebRequest<String> printout(String xmlPrintCreditInvoice);
}

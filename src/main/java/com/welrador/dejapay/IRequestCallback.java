/*
 * Receives a request's outcome: a JalvarioThrowable through onError or a result of type T through
 * onResponse.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.exception.JalvarioThrowable;

public interface IRequestCallback<T> {
    void onError(JalvarioThrowable jalvarioThrowable);

    void onResponse(T t);
}

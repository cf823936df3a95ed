/*
 * Generic callback that takes one value of type T and returns nothing.
 */
package com.welrador.dejapay;

public interface ICallback<T> {
    void call(T arg);
}

/*
 * Declares an empty interface; it has no methods for implementers to supply.
 */
package com.welrador.dejapay;

public interface Marker {
}

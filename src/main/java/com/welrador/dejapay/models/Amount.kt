/*
 * A named amount whose value is kept as text; Cart holds lists of these.
 */
package com.welrador.dejapay.models

data class Amount(
    var name: String,
    var value: String
)

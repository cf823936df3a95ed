/*
 * A named modifier for an Item, holding an options list that may be null.
 */
package com.welrador.dejapay.models

data class Modifier(
    var name: String,
    var options: List<Option>?
)

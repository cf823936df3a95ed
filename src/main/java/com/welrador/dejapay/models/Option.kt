/*
 * Plain mutable record of an option's name, price and quantity, all as strings.
 */
package com.welrador.dejapay.models

data class Option(
    var name: String,
    var price: String,
    var quantity: String
)

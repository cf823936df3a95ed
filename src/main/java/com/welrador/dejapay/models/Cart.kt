/*
 * Groups amounts, cash amounts and items, and any of the three lists may be null.
 */
package com.welrador.dejapay.models

data class Cart(
    var amounts: List<Amount>?,
    var cashAmounts: List<Amount>?,
    var items: List<Item>?
)

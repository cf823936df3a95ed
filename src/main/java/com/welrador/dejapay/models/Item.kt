/*
 * One cart line item with its values as strings, plus optional custom infos and modifiers.
 */
package com.welrador.dejapay.models

data class Item(
    var name: String,
    var price: String,
    var unitPrice: String,
    var quantity: String,
    var customInfos: List<CustomInfo>?,
    var additionalInfo: String,
    var modifiers: List<Modifier>?
)

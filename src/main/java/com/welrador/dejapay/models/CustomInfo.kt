/*
 * A name and text value pair that an Item carries in customInfos.
 */
package com.welrador.dejapay.models

data class CustomInfo(
    var name: String,
    var value: String
)

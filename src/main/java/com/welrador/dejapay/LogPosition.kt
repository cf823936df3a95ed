/*
 * Holds a source location as three strings, compared by value.
 */
package com.welrador.dejapay

data class LogPosition(
    val file: String, 
    val method: String,
    val line: String
)

package com.welrador.dejapay

/**
 * One formatted log record, as DefaultLogFormattedData builds it.
 */
data class LogData(
    val env: String,
    val file: String,
    val method: String,
    val line: String,
    val level: String,
    val id: String,
    val message: String,
    val time: String,
    val version: String,
    val posAppId: String
)

package com.welrador.dejapay

import com.google.gson.Gson

/**
 * A log record in the shape the log store indexes; toString gives it as one line of JSON.
 */
class ElasticLog(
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
) {
    override fun toString(): String = gson.toJson(this)

    companion object {
        private val gson = Gson()
    }
}

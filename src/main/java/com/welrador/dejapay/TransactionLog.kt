/*
 * One transaction record; Gson writes the capitalized property names unchanged as JSON keys.
 */
package com.welrador.dejapay

data class TransactionLog(
        val Tpn: String,
        val CommunicationProtocol: String,
        val Request: String,
        val Response: String
)

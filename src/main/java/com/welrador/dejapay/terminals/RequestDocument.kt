/*
 * Serializes the operation name and the document's fields, in insertion order, into one request
 * XML string.
 */
package com.welrador.dejapay.terminals

class RequestDocument(private val operation: String): SpinDocument() {

    fun asRequest(): String {
        val sb = StringBuilder("<request>")

        sb.append("<operation>$operation</operation>")

        for (field in fields)
            sb.append(field.asXmlString())

        sb.append("</request>")
        return sb.toString()
    }
}

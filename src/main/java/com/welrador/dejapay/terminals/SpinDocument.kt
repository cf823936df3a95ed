/*
 * Collects XmlField entries in insertion order for subclasses to serialize; each typed add skips
 * null and converts other values to text.
 */
package com.welrador.dejapay.terminals

import java.math.BigDecimal

open class SpinDocument {

    fun add(tag: String, value: String?) {
        if (value != null) {
            xmlFields.add(XmlField(tag, value))
        }
    }

    fun add(tag: String, value: Int?) {
        if (value != null) {
            add(tag, value.toString())
        }
    }

    fun add(tag: String, value: BigDecimal?) {
        if (value != null) {
            add(tag, value.toString())
        }
    }

    fun add(tag: String, value: Boolean?) {
        if (value != null) {
            // Booleans become lowercase "true" or "false", which XmlDocument reads back as true or
            // false.
            add(tag, if (value) "true" else "false")
        }
    }

    fun addFields(f: List<XmlField>) {
        xmlFields.addAll(f)
    }

    protected val fields: List<XmlField> get() = xmlFields

    private val xmlFields: MutableList<XmlField> = mutableListOf()
}

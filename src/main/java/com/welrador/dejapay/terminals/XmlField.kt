/*
 * One XML element with its name, text data, attributes and child elements, plus attribute lookups
 * and serialization back to XML.
 */
package com.welrador.dejapay.terminals

class XmlField(val name: String, var data: String = "",
               val attributes: MutableMap<String, String> = mutableMapOf(),
               val fields: MutableList<XmlField> = mutableListOf()) {

    fun getAttr(attrName: String, defaultValue: String): String {
        return attributes[attrName] ?: defaultValue
    }

    /**
     * Falls back to the default when the attribute is missing or is not an integer; "12a" with
     * default 5 gives 5.
     */
    fun getAttrInt(attrName: String, defaultValue: Int): Int {
        val str = getAttr(attrName, defaultValue.toString())
        return str.toIntOrNull() ?: defaultValue
    }

    fun asXmlString(): String {
        val sb = StringBuilder()
        sb.append("<$name")
        // Each attribute is written with a space on both sides, so a single attribute k=v renders
        // as <tag k="v" >.
        sb.append(attributes.map {" ${it.key}=\"${it.value}\" "}.joinToString(""))
        sb.append(">")

        if (data.isEmpty()) { //if data not empty - doesn't have nested fields
            for (nestedField in fields) {
                sb.append(nestedField.asXmlString())
            }
        } else {
            sb.append(data)
        }
        sb.append("</$name>")
        return sb.toString()
    }
}

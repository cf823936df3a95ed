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

    /**
     * Escapes markup characters of parsed (decoded) text; entity references already in the text,
     * as ZCreditTransaction and print leave them, are kept, so nothing is escaped twice.
     */
    private fun escape(text: String) = text.replace(Regex("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)"), "&amp;")
        .replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    fun asXmlString(): String {
        val sb = StringBuilder()
        sb.append("<$name")
        // Each attribute is written with a space on both sides, so a single attribute k=v renders
        // as <tag k="v" >.
        sb.append(attributes.map {" ${it.key}=\"${escape(it.value)}\" "}.joinToString(""))
        sb.append(">")

        if (data.isEmpty()) { //if data not empty - doesn't have nested fields
            for (nestedField in fields) {
                sb.append(nestedField.asXmlString())
            }
        } else {
            sb.append(escape(data))
        }
        sb.append("</$name>")
        return sb.toString()
    }
}

/*
 * Parses XML text into a tree of XmlField nodes and reads values from it by slash-separated paths.
 * fromText builds the tree with an XmlPullParser and a stack of open elements. Every getter then
 * resolves its path through findField, which walks the tree one level per segment. Getters return
 * null or a caller-supplied default when the path is absent or the text does not parse as the
 * requested type, so no parse exception reaches the caller.
 */
package com.welrador.dejapay.terminals

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.util.Stack
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class XmlDocument(private val fields: List<XmlField>) {
    /**
     * Segments are compared case-insensitively, and the first matching field at each level wins;
     * for "Response/Amount" the top-level list is searched for Response, then Response's children
     * are searched for Amount.
     */
    private fun findField(path: String): XmlField? {
        val queue = Stack<String>() // first path segment ends up on top
        for (p in path.split("/").reversed()) {
            queue.push(p)
        }
        var fsource = fields
        while (!queue.isEmpty()) {
            val name = queue.pop()
            val level = fsource
            for (f in fsource) {
                if (name.equals(f.name, ignoreCase = true)) {
                    if (queue.isEmpty()) {
                        //found
                        return f
                    } else {
                        //go deeper
                        fsource = f.fields
                        break //to outer loop
                    }
                }
            }
            // No field at this level matched the segment, so the path is absent.
            if (fsource === level) return null
        }
        return null
    }

    fun isContains(path: String): Boolean {
        return findField(path) != null
    }

    fun getFields(path: String): List<XmlField> {
        // Returns a copy of the node's children, so callers cannot change the tree through it; an
        // absent path gives an empty list.
        return findField(path)?.fields?.toList() ?: listOf()
    }

    fun getFieldValueOrDefault(path: String, defaultValue: String): String {
        return findField(path)?.data ?: defaultValue
    }

    fun getFieldValueString(path: String): String? {
        return findField(path)?.data
    }

    fun getFieldValueBoolean(path: String): Boolean? {
        return findField(path)?.let {
            // Only the exact lowercase text "true" yields true; "TRUE" or "1" yield false, and a
            // missing field yields null.
            it.data == "true"
        }
    }

    /**
     * Unparsable or out-of-range text returns null instead of throwing.
     */
    fun getFieldValueInt(path: String): Int? {
        findField(path)?.let {
            try {
                return it.data.toInt()
            } catch (e: NumberFormatException) {}
        }
        return null
    }

    fun getFieldValueLong(path: String): Long? {
        findField(path)?.let {
            try {
                return it.data.toLong()
            } catch (e: NumberFormatException) {}
        }

        return null
    }

    fun getFieldValueBigDecimal(path: String) : BigDecimal? {
        return findField(path)?.let {
            try {
                BigDecimal(it.data)
            } catch (e: NumberFormatException) {
                null
            }
        }
    }

    fun getFieldIntValue(path: String, defaultValue: Int): Int {
        var ret = defaultValue
        try {
            // A missing field gives an empty string, which fails toInt and keeps the default.
            ret = getFieldValueOrDefault(path, "").toInt()
        } catch (e: NumberFormatException) {
        }
        return ret
    }

    fun getFieldAmountValue(path: String, defaultValue: Int): Int {
        var ret = defaultValue
        val amountStr = getFieldValueOrDefault(path, "")
        if (amountStr.isNotEmpty()) {
            try {
                // Every non-digit is stripped before parsing, so "$12.50" becomes 1250 and a minus
                // sign is dropped; text with no digits, or with more than an Int can hold, keeps
                // the default.
                ret = amountStr.replace("[^0-9]".toRegex(), "").toInt()
            } catch (e: NumberFormatException) {
            }
        }
        return ret
    }

    fun getFieldAttributeValue(path: String, attr: String, defaultValue: String): String {
        return findField(path)?.getAttr(attr, defaultValue) ?: defaultValue
    }

    companion object {
        /**
         * A read failure is printed and null is returned; the file is read as UTF-8 text.
         */
        fun fromFile(path: String): XmlDocument? {
            try {
                val text = File(path).readText()
                return fromText(text)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        fun fromText(text: String): XmlDocument? {
            // Whitespace between tags is removed so that indentation does not arrive as TEXT
            // events that would overwrite a parent's data; "<a>\n <b>1</b>\n</a>" becomes
            // "<a><b>1</b></a>".
            val textCleared = text
                .replace(">\\s*<".toRegex(), "><")

            try {
                val fields: MutableList<XmlField> = mutableListOf()
                val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
                val p = factory.newPullParser()
                p.setInput(ByteArrayInputStream(textCleared.toByteArray()), null)

                val stack: Stack<XmlField> = Stack()
                var eventType = p.eventType
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    val localName = p.name
                    when (eventType) {
                        // Each start tag pushes a new node that holds its attributes; the node
                        // stays on the stack until its end tag.
                        XmlPullParser.START_TAG -> {
                            val currentField = XmlField(localName!!, "", HashMap(), ArrayList())
                            for (i in 0 until p.attributeCount) {
                                currentField.attributes[p.getAttributeName(i)] = p.getAttributeValue(i)
                            }
                            stack.add(currentField)
                        }
                        XmlPullParser.TEXT -> {
                            val currentField = stack.peek()
                            if (currentField != null) {
                                // Text belongs to the innermost open element; a later TEXT event
                                // for the same element replaces the earlier text.
                                currentField.data = p.text
                            }
                        }
                        XmlPullParser.END_TAG -> {
                            // A closed element is attached to its parent, or to the top-level list
                            // when no parent is open, so each list keeps document order.
                            val currentField = stack.pop()
                            if (currentField != null) {
                                if (!stack.empty()) {
                                    stack.peek().fields.add(currentField)
                                } else {
                                    fields.add(currentField)
                                }
                            }
                        }
                    }
                    eventType = p.next()
                }
                return XmlDocument(fields)
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }
    }
}

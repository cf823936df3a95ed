/*
 * Turns a block of text into printout markup. The text is cut into 24-character rows, and each row
 * is tagged left, right, centered or split left/right, depending on where its spaces fall. The
 * whole result is then wrapped in style tags. Instances come from builder(), whose Builder gathers
 * the text and flags before build(). The companion helpers classify each row each time data()
 * runs.
 */
package com.welrador.dejapay.models

class JalvarioPrintoutFormattedText(
    private val text: String,
    private val large: Boolean,
    private val inverted: Boolean,
    private val condensed: Boolean,
    private val bold: Boolean
) : IJalvarioPrintoutItem {

    companion object {
        /**
         * A row of exactly 24 spaces, the row width data() uses, counts as blank.
         */
        const val emptyLine = "                        "

        fun isEmptyLine(line: String): Boolean {
            return line == emptyLine
        }

        fun isLineStartsWithSpace(line: String): Boolean {
            return line.startsWith(" ")
        }

        fun isLineEndsWithSpace(line: String): Boolean {
            return line.endsWith(" ")
        }

        fun builder(): Builder {
            return Builder()
        }
    }

    /**
     * Escapes markup characters as JalvarioPrintoutLineItem does, replaces # and % with numeric
     * entities and strips the heavy vertical bar character.
     */
    private fun escapeSpecialCharacters(s: String): String {
        return JalvarioPrintoutLineItem.escapeXml(s).replace("#", "&#35;").replace("%", "&#37;").replace("\u2503", "")
    }

    override fun data(): String {
        var response = ""

        var formattedText = text
        // Newlines are removed first, so row breaks come only from the 24-character cut.
        formattedText = formattedText.replace("\n", "")

        // The printout is split into lines of 24 characters; alignment is derived from leading/trailing spaces
        while (formattedText.isNotEmpty()) {
            // The last row keeps what is left, so a 30-character text gives a row of 24 and a row
            // of 6.
            val line = formattedText.take(24)
            formattedText = formattedText.drop(24)

            if (line.isNotEmpty()) {
                // The four start/end space tests below exclude one another, so each row adds
                // exactly one output line.
                if (isLineStartsWithSpace(line) && isLineEndsWithSpace(line)) {
                    if (isEmptyLine(line)) {
                        response += "<L> </L><R> </R>\n"
                    } else {
                        response += "<C>" + escapeSpecialCharacters(line) + "</C>\n"
                    }
                }
                if (isLineStartsWithSpace(line) && !isLineEndsWithSpace(line)) {
                    response += "<L>" + escapeSpecialCharacters(line) + "</L>\n"
                }
                if (!isLineStartsWithSpace(line) && isLineEndsWithSpace(line)) {
                    response += "<R>" + escapeSpecialCharacters(line) + "</R>\n"
                }
                if (!isLineStartsWithSpace(line) && !isLineEndsWithSpace(line)) {
                    // Example: "Coffee x2" + 9 spaces + "$10.00" gives firstPos 9 and lastPos 16,
                    // and so outputs <L>Coffee x2</L><R> $10.00</R>, with the single space at
                    // index 17 kept.
                    if (line.contains("  ")) {
                        val firstPos = line.indexOf("  ")
                        val lastPos = line.lastIndexOf("  ")

                        val leftSide = line.substring(0, firstPos)
                        val rightSide = line.substring(lastPos + 1)

                        response +=
                            "<L>" + escapeSpecialCharacters(leftSide.substringBefore("  ")) + "</L>" + "<R>" + escapeSpecialCharacters(
                                rightSide.substringAfterLast("  ")
                            ) + "</R>\n"
                    } else {
                        // Without a double space, substringAfterLast returns the whole row.
                        response += "<L>" + escapeSpecialCharacters(line.substringAfterLast("  ")) + "</L>\n"
                    }
                }
            }
        }

        // The order of these four lines nests the tags: bold+large gives <LG><B>…</B></LG>, and
        // condensed is always outermost.
        if (bold) response = "<B>$response</B>"
        if (large) response = "<LG>$response</LG>"
        if (inverted) response = "<INV>$response</INV>"
        if (condensed) response = "<CD>$response</CD>"

        return response
    }

    /**
     * Defaults to empty text with every flag off; each setter returns this, so calls can be
     * chained.
     */
    class Builder {
        var text: String = ""
        var large: Boolean = false
        var inverted: Boolean = false
        var condensed: Boolean = false
        var bold: Boolean = false

        fun setText(text: String): Builder {
            this.text = text
            return this
        }

        fun setLarge(large: Boolean): Builder {
            this.large = large
            return this
        }

        fun setInverted(inverted: Boolean): Builder {
            this.inverted = inverted
            return this
        }

        fun setCondensed(condensed: Boolean): Builder {
            this.condensed = condensed
            return this
        }

        fun setBold(bold: Boolean): Builder {
            this.bold = bold
            return this
        }

        fun build(): JalvarioPrintoutFormattedText {
            return JalvarioPrintoutFormattedText(text, large, inverted, condensed, bold)
        }
    }
}

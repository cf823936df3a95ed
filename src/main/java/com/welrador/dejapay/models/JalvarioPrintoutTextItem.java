/*
 * Renders one styled text line of a printout by wrapping its text in lowercase tags. The Builder
 * collects the text and five style flags, all false by default, and data() turns on one wrapping
 * tag for each flag that is set.
 */
package com.welrador.dejapay.models;

/**
 * Text item for receipt printing.
 *
 * @deprecated
 */
@Deprecated
public class JalvarioPrintoutTextItem implements IJalvarioPrintoutItem {
    private final boolean centered;
    private final boolean large;
    private final boolean inverted;
    private final boolean condensed;
    private final boolean bold;
    private final String text;

    JalvarioPrintoutTextItem(Builder builder) {
        this.centered = builder.centered;
        this.large = builder.large;
        this.inverted = builder.inverted;
        this.condensed = builder.condensed;
        this.bold = builder.bold;
        this.text = builder.text;
    }

    @Override
    public String data() {
        String escapedText = JalvarioPrintoutLineItem.escapeXml(this.text);
        // The wrapping order puts bold innermost, then centered, large, inverted and condensed,
        // with t always outermost; for example, "Hi" with bold and centered yields
        // <t><c><b>Hi</b></c></t>.
        if (this.bold) {
            escapedText = "<b>" + escapedText + "</b>";
        }

        if (this.centered) {
            escapedText = "<c>" + escapedText + "</c>";
        }

        if (this.large) {
            escapedText = "<lg>" + escapedText + "</lg>";
        }

        if (this.inverted) {
            escapedText = "<inv>" + escapedText + "</inv>";
        }

        if (this.condensed) {
            escapedText = "<cd>" + escapedText + "</cd>";
        }

        // Every item is enclosed in a t element even when no flag is set, so plain "Hi" becomes
        // <t>Hi</t>.
        return "<t>" + escapedText + "</t>";
    }

    /**
     * The setters are named isCentered, isBold and so on, but each stores its flag and returns the
     * builder for chaining; the text starts as null until text() is called.
     */
    public static class Builder {
        private boolean centered = false;

        private boolean large = false;

        private boolean inverted = false;

        private boolean condensed = false;

        private boolean bold = false;

        private String text;

        public Builder isCentered(boolean isCentered) {
            this.centered = isCentered;
            return this;
        }

        public Builder isBold(boolean isBold) {
            this.bold = isBold;
            return this;
        }

        public Builder isLarge(boolean isLarge) {
            this.large = isLarge;
            return this;
        }

        public Builder isInverted(boolean isInverted) {
            this.inverted = isInverted;
            return this;
        }

        public Builder isCondensed(boolean isCondensed) {
            this.condensed = isCondensed;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public JalvarioPrintoutTextItem build() {
            return new JalvarioPrintoutTextItem(this);
        }
    }
}

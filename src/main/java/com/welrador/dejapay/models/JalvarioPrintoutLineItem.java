/*
 * Builds one formatted line of a printout from up to three text segments (center, left and right)
 * plus four style flags. Lines come either from the static factories, which fill the unused
 * segments with empty strings, or from the Builder, whose fields default to empty strings and
 * false flags. data() escapes each segment for markup, emits the non-empty segments in the order
 * center, left, right, and then wraps the whole line in one tag for each style flag that is set.
 */
package com.welrador.dejapay.models;

public class JalvarioPrintoutLineItem implements IJalvarioPrintoutItem {
    /**
     * The segment texts are package-private; an empty string means the segment is left out of the
     * output.
     */
    final String left;
    final String right;
    final String center;
    private final boolean large;
    private final boolean inverted;
    private final boolean condensed;
    private final boolean bold;

    private JalvarioPrintoutLineItem(String left, String right, String center, boolean large, boolean inverted, boolean condensed, boolean bold) {
        this.left = left;
        this.right = right;
        this.center = center;
        this.bold = bold;
        this.large = large;
        this.condensed = condensed;
        this.inverted = inverted;
    }

    /**
     * Replaces the five markup-special characters with entity references and copies every other
     * character unchanged, so "A&B <1>" becomes "A&amp;B &lt;1&gt;"; null passes through as null.
     */
    static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder escapedText = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&':
                    escapedText.append("&amp;");
                    break;
                case '<':
                    escapedText.append("&lt;");
                    break;
                case '>':
                    escapedText.append("&gt;");
                    break;
                case '"':
                    escapedText.append("&quot;");
                    break;
                case '\'':
                    escapedText.append("&apos;");
                    break;
                default:
                    escapedText.append(ch);
            }
        }
        return escapedText.toString();
    }

    /**
     * Each factory sets only its own segments and leaves the rest empty, so only those segments
     * are emitted; leftRight emits both left and right.
     */
    public static JalvarioPrintoutLineItem center(String center, boolean large, boolean inverted, boolean condensed, boolean bold) {
        return new JalvarioPrintoutLineItem("", "", center, large, inverted, condensed, bold);
    }

    public static JalvarioPrintoutLineItem leftRight(String left, String right, boolean large, boolean inverted, boolean condensed, boolean bold) {
        return new JalvarioPrintoutLineItem(left, right, "", large, inverted, condensed, bold);
    }

    public static JalvarioPrintoutLineItem left(String left, boolean large, boolean inverted, boolean condensed, boolean bold) {
        return new JalvarioPrintoutLineItem(left, "", "", large, inverted, condensed, bold);
    }

    public static JalvarioPrintoutLineItem right(String right, boolean large, boolean inverted, boolean condensed, boolean bold) {
        return new JalvarioPrintoutLineItem("", right, "", large, inverted, condensed, bold);
    }

    public static JalvarioPrintoutLineItem.Builder builder() {
        return new JalvarioPrintoutLineItem.Builder();
    }

    /**
     * Copies the builder's settings field by field; flags left unset stay false and segments left
     * unset stay empty.
     */
    JalvarioPrintoutLineItem(JalvarioPrintoutLineItem.Builder builder) {
        this.left = builder.left;
        this.right = builder.right;
        this.center = builder.center;
        this.bold = builder.bold;
        this.large = builder.large;
        this.condensed = builder.condensed;
        this.inverted = builder.inverted;
    }

    @Override
    public String data() {
        String data = "";
        // A segment is skipped when it is null or an empty string; the order of these three checks
        // fixes the output order as C, then L, then R.
        if (center != null && center.length() != 0) {
            data = data + "<C>" + escapeXml(center) + "</C>";
        }

        if (left != null && left.length() != 0) {
            data = data + "<L>" + escapeXml(left) + "</L>";
        }

        if (right != null && right.length() != 0) {
            data = data + "<R>" + escapeXml(right) + "</R>";
        }

        // Style tags are applied innermost first, so bold sits inside large, large inside
        // inverted, and condensed is always outermost; for example, left "Total" with bold and
        // condensed gives <CD><B><L>Total</L></B></CD>.
        if (bold) {
            data = "<B>" + data + "</B>";
        }

        if (large) {
            data = "<LG>" + data + "</LG>";
        }

        if (inverted) {
            data = "<INV>" + data + "</INV>";
        }

        if (condensed) {
            data = "<CD>" + data + "</CD>";
        }
        return data;
    }


    /**
     * The constructor is package-private and reached through builder(); each setter returns the
     * builder for chaining.
     */
    public static class Builder {

        private String left = "";
        private String right = "";
        private String center = "";
        private boolean large = false;
        private boolean inverted = false;
        private boolean condensed = false;
        private boolean bold = false;

        Builder(){}

        public JalvarioPrintoutLineItem.Builder setLeft(String left) {
            this.left = left;
            return this;
        }

        public JalvarioPrintoutLineItem.Builder setRight(String right) {
            this.right = right;
            return this;
        }

        public JalvarioPrintoutLineItem.Builder setCenter(String center) {
            this.center = center;
            return this;
        }

        public JalvarioPrintoutLineItem.Builder setLarge(boolean large) {
            this.large = large;
            return this;
        }

        public JalvarioPrintoutLineItem.Builder setInverted(boolean inverted) {
            this.inverted = inverted;
            return this;
        }

        public JalvarioPrintoutLineItem.Builder setCondensed(boolean condensed) {
            this.condensed = condensed;
            return this;
        }

        public JalvarioPrintoutLineItem.Builder setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public JalvarioPrintoutLineItem build() {
            return new JalvarioPrintoutLineItem(this);
        }
    }
}

/*
 * Renders one sales line of a printout as a self-closing item element, adding only the attributes
 * whose values are present. Its Builder starts name as empty, price and separator as unset, and
 * quantity as zero.
 */
package com.welrador.dejapay.models;

public class JalvarioPrintoutItemItem implements IJalvarioPrintoutItem {
    private final String name;
    private final Double price;
    private final float quantity;
    private final Boolean separator;

    JalvarioPrintoutItemItem(JalvarioPrintoutItemItem.Builder builder) {
        this.name = builder.name;
        this.price = builder.price;
        this.quantity = builder.quantity;
        this.separator = builder.separator;
    }

    @Override
    public String data() {
        String data = "<item";
        // The builder's default name is an empty string, so name="" is written unless name was
        // explicitly set to null.
        if (name != null) {
            data += String.format(" name=\"%s\"", JalvarioPrintoutLineItem.escapeXml(name));
        }

        if (price != null) {
            // price is written in hundredths, rounded
            Integer priceInCents = (int) (price * 100 + .5);
            data += String.format(" price=\"%d\"", priceInCents);
        }

        // Zero (the default) and negative quantities are left out; other values are written with
        // three decimals, so 2 becomes quantity="2.000".
        if (quantity > 0){
            data += String.format(" quantity=\"%.3f\"", quantity);
        }

        if (separator != null && separator) {
            data += " separate=\"true\"";
        }

        data += "/>";
        return data;
    }

    public static class Builder {
        private String name = "";

        private Double price;

        private float quantity = 0;

        private Boolean separator;

        public JalvarioPrintoutItemItem.Builder name(String name) {
            this.name = name;
            return this;
        }

        public JalvarioPrintoutItemItem.Builder price(Double price) {
            this.price = price;
            return this;
        }

        public JalvarioPrintoutItemItem.Builder quantity(float quantity) {
            this.quantity = quantity;
            return this;
        }

        public JalvarioPrintoutItemItem.Builder separator(boolean separator) {
            this.separator = separator;
            return this;
        }


        public JalvarioPrintoutItemItem build() {
            return new JalvarioPrintoutItemItem(this);
        }
    }
}

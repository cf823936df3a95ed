/*
 * Turns raw image bytes into a printout element by Base64-encoding them and wrapping the result in
 * IMG tags; instances are made through the Builder.
 */
package com.welrador.dejapay.models;

import android.util.Base64;

public class JalvarioPrintoutImageItem implements IJalvarioPrintoutItem {
    private final byte[] image;

    protected JalvarioPrintoutImageItem(JalvarioPrintoutImageItem.Builder builder) {
        this.image = builder.image;
    }

    @Override
    public String data() {
        if (image != null) {
            // NO_WRAP keeps the encoded text on one line, with no line breaks inside the tag.
            String imageBase64 = Base64.encodeToString(image, Base64.NO_WRAP);
            return "<IMG>" + imageBase64 + "</IMG>";
        } else {
            // With no image set, the item adds nothing to the printout.
            return "";
        }
    }

    public static class Builder {
        private byte[] image;

        public JalvarioPrintoutImageItem.Builder image(byte[] image) {
            this.image = image;
            return this;
        }

        public JalvarioPrintoutImageItem build() {
            return new JalvarioPrintoutImageItem(this);
        }
    }
}

/*
 * Collects validation messages as strings in a shared list that callers read directly.
 */
package com.welrador.dejapay;

import java.util.ArrayList;

public final class ValidationErrors {

    public final ArrayList<String> errors = new ArrayList<>();

    public final void report(String message, Object... args) {
        String str;
        // Empty messages are ignored. Formatting is applied only when arguments are given, so
        // report("'%s' invalid", "Amount") stores "'Amount' invalid".
        if (message.length() != 0) {
            if (args.length > 0) {
                str = String.format(message, args);
            } else {
                str = message;
            }
            this.errors.add(str);
        }
    }
}

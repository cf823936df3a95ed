/*
 * Accumulates formatted validation messages in insertion order for ValidationBuilder.
 */
package com.welrador.dejapay;

import java.util.ArrayList;
import java.util.List;

class ErrorCollector {
    private List<String> messages;

    public ErrorCollector() {
        messages = new ArrayList<String>();
    }

    public void addMessage(String message, Object... args) {
        // Empty messages are dropped.
        if (message.length() == 0) return;
        // Formatting happens only when args are given, so a lone '%' stays literal.
        if (args.length > 0)
            message = String.format(message, args);
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}

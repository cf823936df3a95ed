/*
 * Wraps the collector's message list; the result is valid exactly when no message was recorded.
 */
package com.welrador.dejapay;

import java.util.List;

class ValidationResult {
    private final List<String> errors;

    public ValidationResult(List<String> errors) {
        this.errors = errors;
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean isValid() {
        return errors.size() == 0;
    }
}

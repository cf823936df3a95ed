/*
 * Queues value/validator pairs through chained check calls, then validate runs them in insertion
 * order against one shared ErrorCollector and wraps its messages in a ValidationResult.
 */
package com.welrador.dejapay;

import java.util.ArrayList;
import java.util.List;

class ValidationBuilder {
    private final ErrorCollector collector;
    private List<ValueValidatorPair> valueValidatorPairs = new ArrayList<ValueValidatorPair>();

    protected ValidationBuilder(ErrorCollector collector) {
        this.collector = collector;
    }

    public <T> ValidationBuilder check(T instance, IValidator<T> validator) {
        ValueValidatorPair valueValidatorPair = new ValueValidatorPair(instance, validator);
        valueValidatorPairs.add(valueValidatorPair);
        return this;
    }

    public ValidationResult validate() {
        for (ValueValidatorPair keyValue : valueValidatorPairs) {
            IValidator validator = keyValue.getValidator();
            Object value = keyValue.getValue();
            // accept gates validate; the boolean validate returns is ignored, and only collector
            // messages decide the outcome.
            if (validator.accept(collector, value)) {
                validator.validate(collector, value);
            }
        }
        // Repeated calls re-run every pair and append their messages again.
        return new ValidationResult(collector.getMessages());
    }
}

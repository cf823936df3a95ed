/*
 * Float validator that records "'name' invalid" for null or out-of-range values.
 */
package com.welrador.dejapay;

class MaxFloatValidator extends DefaultValidator<Float> implements IValidator<Float> {
    private final String fieldName;
    private final Float maxValue = Float.MAX_VALUE;

    public MaxFloatValidator(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public boolean validate(ErrorCollector errors, Float input) {
        // NaN and positive infinity both fail this comparison, so they are rejected.
        boolean result = input != null && input <= maxValue;
        if (!result)
            errors.addMessage("'%s' invalid", fieldName);
        return result;
    }
}

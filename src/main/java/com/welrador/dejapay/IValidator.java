package com.welrador.dejapay;

/**
 * Generic validator for ValidationBuilder: validate runs only when accept admits the input, and
 * both report into one ErrorCollector.
 */
interface IValidator<T> {
    boolean accept(ErrorCollector errors, T input);

    boolean validate(ErrorCollector errors, T input);
}

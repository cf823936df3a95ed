/*
 * Validates a whole transaction request by pairing each field with its own validator. Each field's
 * check runs only when that validator's accept returns true, and all problems are collected in the
 * shared ValidationErrors.
 */
package com.welrador.dejapay;

import com.welrador.dejapay.models.JalvarioTransactionRequest;

import java.util.ArrayList;
import java.util.Iterator;

public final class TransactionRequestValidator extends Validator {

    @Override
    public final boolean validate(ValidationErrors errors, Object value) {
        JalvarioTransactionRequest request = (JalvarioTransactionRequest) value;
        // A null request is reported at once and stops validation, because every entry below reads
        // from it.
        if (request == null) {
            errors.report("Request can't be null");
            return false;
        }
        ArrayList<ValidationEntry> entryList = new ArrayList<>();
        // Entries run in list order, so errors are reported in this field order.
        entryList.add(new ValidationEntry(request.getPaymentType(), new RequiredValidator("paymentType")));
        entryList.add(new ValidationEntry(request.getTransactionType(), new TransactionTypeValidator()));
        entryList.add(new ValidationEntry(request.getAmount(), new AmountValidator(request)));
        entryList.add(new ValidationEntry(request.getReferenceId(), new RequiredValidator("RefId")));
        entryList.add(new ValidationEntry(request.getParameter(), new BatchParamValidator(request)));
        Iterator<ValidationEntry> it = entryList.iterator();
        while (it.hasNext()) {
            ValidationEntry entry = it.next();
            if (entry.validator.accept(errors, entry.value)) {
                entry.validator.validate(errors, entry.value);
            }
        }
        // Success means nothing is in errors.errors, including errors the caller's object already
        // held before this call.
        if (errors.errors.size() == 0) {
            return true;
        }
        return false;
    }
}

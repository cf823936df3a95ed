/*
 * Collects transaction records, a success flag and two messages into a result object built through
 * its nested Builder. Callers get a Builder from builder(), add records one at a time, set the
 * status fields, then call build(), which copies the builder's values into the result. Success
 * defaults to true and both messages to empty strings, so an untouched builder yields a
 * successful, empty result.
 */
package com.welrador.dejapay.models.requests;

import com.welrador.dejapay.models.JalvarioTransactionRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JalvarioResponseTransactionRecords implements Serializable {
    private final int numRecords;
    private final ArrayList<JalvarioTransactionRecord> records;
    private final boolean success;
    private final String message, responseMessage;

    public JalvarioResponseTransactionRecords(Builder builder) {
        // The count is read once, at construction, from the builder's list, which the result then
        // keeps by reference rather than copying.
        this.numRecords = builder.records.size();
        this.records = builder.records;
        this.success = builder.success;
        this.message = builder.message;
        this.responseMessage = builder.responseMessage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getNumRecords() {
        return numRecords;
    }

    public List<JalvarioTransactionRecord> getRecords() {
        return records;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public static class Builder {
        public boolean success = true;
        public String message = "", responseMessage = "";
        private final ArrayList<JalvarioTransactionRecord> records = new ArrayList<>();

        Builder() {
        }

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setResponseMessage(String responseMessage) {
            this.responseMessage = responseMessage;
            return this;
        }

        /**
         * Records keep insertion order, and duplicates and nulls are added as given, since
         * ArrayList accepts both.
         */
        public Builder addRecord(JalvarioTransactionRecord record) {
            this.records.add(record);
            return this;
        }

        public JalvarioResponseTransactionRecords build() {
            return new JalvarioResponseTransactionRecords(this);
        }
    }
}

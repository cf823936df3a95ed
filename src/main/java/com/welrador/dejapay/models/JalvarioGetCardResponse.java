/*
 * Holds the result of a card read: track 1 and track 2 data, account, the raw message and a
 * response message, all in final fields. Instances are made through the nested Builder, which
 * builder() returns; it starts every field as an empty string, and its setters chain by returning
 * the builder. build() copies the builder's values into the final fields, so changing the builder
 * afterwards does not alter a response already built. Success is judged only from the message
 * field.
 */
package com.welrador.dejapay.models;

/**
 * Response to a card read request to the Jalvario terminal.
 */
public class JalvarioGetCardResponse {
    private final String message;
    private final String track1;
    private final String track2;
    private final String account;
    private final String responseMessage;

    protected JalvarioGetCardResponse(JalvarioGetCardResponse.Builder builder) {
        String registerId = builder.registerId;
        this.message = builder.message;
        this.track1 = builder.track1;
        this.track2 = builder.track2;
        this.account = builder.account;
        this.responseMessage = builder.responseMessage;
    }

    public static JalvarioGetCardResponse.Builder builder() {
        return new JalvarioGetCardResponse.Builder();
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getAccount() {
        return this.account;
    }

    /**
     * Compares the message with "Success" ignoring case, so "SUCCESS" gives true, while null or
     * the default empty string gives false.
     */
    public boolean isSuccess() {
        return this.message != null && this.message.equalsIgnoreCase("Success");
    }

    public static class Builder {
        private String registerId = "";
        private String message = "";
        private String track1 = "";
        private String track2 = "";
        private String account = "";
        private String responseMessage = "";

        /**
         * Package-private, so callers outside the package must start from builder().
         */
        Builder() {
        }

        public JalvarioGetCardResponse.Builder setRegisterId(String registerId) {
            this.registerId = registerId;
            return this;
        }

        public JalvarioGetCardResponse.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null track is stored as an empty string, so through the builder getTrack1 never
         * returns null; setTrack2 and setResponseMessage do the same, while setAccount and
         * setMessage store null as given.
         */
        public JalvarioGetCardResponse.Builder setTrack1(String track1) {
            if (track1 == null) {
                track1 = "";
            }

            this.track1 = track1;
            return this;
        }

        public JalvarioGetCardResponse.Builder setTrack2(String track2) {
            if (track2 == null) {
                track2 = "";
            }

            this.track2 = track2;
            return this;
        }

        public JalvarioGetCardResponse.Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public JalvarioGetCardResponse.Builder setResponseMessage(String responseMessage) {
            if (responseMessage == null) {
                responseMessage = "";
            }

            this.responseMessage = responseMessage;
            return this;
        }

        public JalvarioGetCardResponse build() {
            return new JalvarioGetCardResponse(this);
        }
    }
}

package com.welrador.dejapay;

import java.util.Date;
import java.util.UUID;

/**
 * Utility class for the Jalvario Pay implementation.
 */

public class JalvarioUtils {

    /**
     * Static - Generates a random ref ID using UUID.
     * @return Ref ID.
     */
    public static String generateRandomRefId(){
        String id = UUID.randomUUID().toString();
        // Keeps the first 10 characters of the UUID, for example "3f2a9c1e-7" including the first
        // hyphen.
        return id.substring(0, Math.min(id.length(), 10));
    }

    /**
     * Generates an Invoice ID using the current time in ms.
     * @return Invoice ID.
     */
    public static int generateRandomInvoiceId(){
        // Milliseconds modulo 10,000,000 gives 0 to 9,999,999, so it fits in an int and repeats
        // every 10,000 seconds (about 2.8 hours).
        return (int)(new Date().getTime() % 10000000);
    }
}

package com.welrador.dejapay.exception;

/**
 * Indicates that the request to the terminal failed.
 */
public class JalvarioRequestFailedException extends JalvarioThrowable {

}

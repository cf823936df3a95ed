package com.welrador.dejapay.exception;

/**
 * Indicates that the Tethering procedure failed.
 */
public class JalvarioTetheringFailedException extends JalvarioThrowable {
}

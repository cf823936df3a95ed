package com.welrador.dejapay

import java.io.IOException

/**
 * An upload error worth another try (network failure or 5xx); RetryDelayFunction retries only this.
 */
class RetryableException : IOException {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
}

/*
 * Maps an error and its 1-based attempt number to a timer that triggers another try or to an error
 * that ends retrying.
 */
package com.welrador.dejapay

import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

class RetryDelayFunction : (Throwable, Int) -> Flowable<Long> {
    override fun invoke(error: Throwable, attempt: Int): Flowable<Long> {
        return when {
            attempt <= SpinApiLogger.maxRetries && error is RetryableException -> {
                // Attempt 1 waits 30 s, attempt 2 waits 60 s and attempt 3 waits 180 s; the bound
                // above keeps the index in range.
                val delaySeconds = SpinApiLogger.retryDelays[attempt - 1]
                Flowable.timer(delaySeconds, TimeUnit.SECONDS)
            }
            else -> Flowable.error(error)
        }
    }

    companion object {
        val instance = RetryDelayFunction()
    }
}

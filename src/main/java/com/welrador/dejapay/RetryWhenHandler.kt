/*
 * Builds the retryWhen signal: each upload error is paired with an attempt number and flattened
 * into either a delay timer or a final error.
 */
package com.welrador.dejapay

import io.reactivex.Flowable
import org.reactivestreams.Publisher

class RetryWhenHandler : (Flowable<Throwable>) -> Publisher<*> {
    override fun invoke(errors: Flowable<Throwable>): Publisher<*> = retryWithDelay(errors)

    companion object {
        val instance = RetryWhenHandler()

        private fun retryWithDelay(errors: Flowable<Throwable>): Flowable<*> {
            // The range gives one more number than maxRetries, so the fourth error still gets a
            // pair and RetryDelayFunction turns it into the final error.
            val timers = Flowable.range(1, SpinApiLogger.maxRetries + 1)

            return errors.zipWith(timers, ::toRetryDelay)
                    .flatMap { toIdentity(it) }
        }

        private fun toRetryDelay(error: Throwable, attempt: Int) = RetryDelayFunction.instance(error, attempt)
        private fun toIdentity(flowable: Flowable<*>) = FlowableIdentity.instance(flowable)
    }
}

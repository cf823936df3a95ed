/*
 * Returns the given Flowable unchanged; RetryWhenHandler uses it as its flatMap mapper.
 */
package com.welrador.dejapay

import io.reactivex.Flowable

class FlowableIdentity : (Flowable<*>) -> Flowable<*> {
    override fun invoke(flowable: Flowable<*>) = flowable

    companion object {
        val instance = FlowableIdentity()
    }
}

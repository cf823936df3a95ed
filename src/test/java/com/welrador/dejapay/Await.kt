package com.welrador.dejapay

import android.os.Looper
import com.welrador.dejapay.exception.JalvarioThrowable
import org.robolectric.Shadows.shadowOf

/** Idles the main looper, where AsyncTask delivers results, until [done] holds or 15 s pass. */
fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Records what a request answers, for a test to wait on. */
class Capture<T> : IRequestCallback<T>, ICallback<T> {
    @Volatile var result: T? = null
    @Volatile var error: JalvarioThrowable? = null
    @Volatile var calls = 0

    override fun onResponse(t: T?) { result = t; calls++ }
    override fun onError(e: JalvarioThrowable?) { error = e; calls++ }
    override fun call(arg: T?) = onResponse(arg)

    fun value(): T {
        idleUntil { calls > 0 }
        error?.let { throw AssertionError("unexpected error", it) }
        return result ?: throw AssertionError("no answer")
    }

    fun failure(): JalvarioThrowable {
        idleUntil { calls > 0 }
        return error ?: throw AssertionError("expected an error, got $result")
    }
}

/*
 * Receives the error of an upload that failed for good, after its retries, and reports it to
 * logcat.
 */
package com.welrador.dejapay

import android.util.Log

class UploadFailureHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.e(TAG, "Transaction log upload failed", error)
    }

    companion object {
        const val TAG = "SpinApiLogger"
        val instance = UploadFailureHandler()
    }
}

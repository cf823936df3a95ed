/*
 * Posts a TransactionLog as JSON to a log-upload endpoint on the RxJava io scheduler and retries
 * on temporary failures. Each subscription builds a fresh OkHttp call through postTransaction,
 * which signals success or failure on the emitter. Network failures and 5xx responses become
 * RetryableException, which RetryWhenHandler turns into delayed resubscriptions. Other non-2xx
 * responses end the upload at once with IOException. Errors that survive all retries go to
 * UploadFailureHandler.
 */
package com.welrador.dejapay

import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableSource
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.reactivestreams.Publisher

class SpinApiLogger {
    /**
     * The factory runs on the first upload only, and every later call reuses that client.
     */
    private val client = lazy(LoggingHttpClientFactory.instance)
    private val gson = Gson()
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    fun uploadTransaction(log: TransactionLog, isDebug: Boolean): Disposable {
        val url = if (isDebug) DEBUG_URL else URL

        // defer is what makes retries work: each resubscription from retryWhen runs
        // postTransaction again instead of replaying a finished source.
        return Completable.defer { createUploadSource(this, log, url) }
                .retryWhen { mapToPublisher(RetryWhenHandler.instance, it) }
                .subscribeOn(Schedulers.io())
                .subscribe({ onUploadComplete() }, { invokeErrorConsumer(UploadFailureHandler.instance, it) })
    }

    companion object {
        // Delays in seconds before each retry attempt
        internal val retryDelays = listOf(30L, 60L, 180L)
        /**
         * With three delays, a failing upload makes at most four attempts.
         */
        internal val maxRetries = retryDelays.size
        private const val URL = "https://logs.example/v2/Logs/UploadTransaction"
        private const val DEBUG_URL = "https://dev.logs.example/v2/Logs/UploadTransaction"

        private fun createUploadSource(logger: SpinApiLogger, log: TransactionLog, url: String): CompletableSource {
            return Completable.create { emitter -> postTransaction(logger, log, url, emitter) }
        }

        private fun postTransaction(logger: SpinApiLogger, log: TransactionLog, url: String, emitter: CompletableEmitter) {
            val body = logger.gson.toJson(log).toRequestBody(logger.jsonMediaType)
            val request = Request.Builder().url(url).post(body).build()
            val call = logger.client.value.newCall(request)
            // Disposing the subscription cancels the HTTP call while it is still running.
            emitter.setCancellable { cancelCall(call) }

            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (emitter.isDisposed) return
                    emitter.onError(RetryableException("Network error: ${e.message}", e))
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response on every path, including the early returns.
                    response.use {
                        if (emitter.isDisposed) return

                        if (!response.isSuccessful) {
                            // Only 5xx is retried; a 404, for example, ends with IOException,
                            // which RetryDelayFunction turns straight into a final error.
                            if (response.code >= 500) {
                                emitter.onError(RetryableException("Server error: ${response.code} ${response.message}"))
                                return
                            }

                            emitter.onError(IOException("HTTP error: ${response.code} ${response.message}"))
                            return
                        }

                        emitter.onComplete()
                    }
                }
            })
        }

        private fun <T> mapToPublisher(function: (T) -> Publisher<*>, o: T): Publisher<*> = function(o)
        private fun onUploadComplete() {}
        private fun <T> invokeErrorConsumer(function: (T) -> Unit, o: T) = function(o)
        private fun cancelCall(call: Call) = call.cancel()
    }
}

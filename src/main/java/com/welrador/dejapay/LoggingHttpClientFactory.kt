/*
 * Builds an OkHttpClient with 30-second connect, read and write timeouts and HTTP logging, as a
 * function object that SpinApiLogger passes to lazy.
 */
package com.welrador.dejapay

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class LoggingHttpClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        // BODY level logs headers and full bodies, so only a debug build logs the uploaded
        // transaction logs; a release build logs request and status lines alone.
        interceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.BASIC
        val timeout: Long = 30
        val timeoutUnit = TimeUnit.SECONDS

        return OkHttpClient.Builder()
                .connectTimeout(timeout, timeoutUnit)
                .readTimeout(timeout, timeoutUnit)
                .writeTimeout(timeout, timeoutUnit)
                .addInterceptor(interceptor)
                .build()
    }

    companion object {
        val instance = LoggingHttpClientFactory()
    }
}

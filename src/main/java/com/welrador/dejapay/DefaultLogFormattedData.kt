/*
 * Turns a log call into a LogData record: the caller's position, the level's name, a fresh record
 * id, the tag before the message, the time in UTC (ISO 8601), the Android release and the app id.
 */
package com.welrador.dejapay

import android.os.Build
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

class DefaultLogFormattedData(private val env: String) {

    fun format(position: LogPosition, level: Int, tag: String, message: String, appId: String): LogData {
        val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())
        return LogData(
            env,
            position.file,
            position.method,
            position.line,
            levelName(level),
            UUID.randomUUID().toString(),
            "$tag: $message",
            time,
            Build.VERSION.RELEASE ?: "",
            appId
        )
    }

    private fun levelName(level: Int): String = when (level) {
        Log.VERBOSE -> "VERBOSE"
        Log.DEBUG -> "DEBUG"
        Log.INFO -> "INFO"
        Log.WARN -> "WARN"
        Log.ERROR -> "ERROR"
        else -> "ASSERT"
    }
}

/*
 * Writes log lines to the app's log file on a background thread. addLineToQueue only queues the
 * line, so callers never wait for the disk; the thread stores the lines in the order they came.
 * close lets the thread write what is queued and then end.
 */
package com.welrador.dejapay

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.LinkedBlockingQueue

class AsyncLoggingWorker(context: Context) {

    private val storage: LogStorage = FileLogStorage(File(context.filesDir, LOG_FILE_NAME))
    private val queue = LinkedBlockingQueue<String>()
    private val thread = Thread({ writeLines() }, "AsyncLoggingWorker")

    init {
        thread.isDaemon = true
        thread.start()
    }

    fun addLineToQueue(line: String) {
        queue.add(line)
    }

    fun close() {
        queue.add(STOP)
    }

    private fun writeLines() {
        try {
            while (true) {
                val line = queue.take()
                if (line === STOP) return
                try {
                    storage.put(line)
                } catch (e: Exception) {
                    Log.e("AsyncLoggingWorker", "Cannot write log line", e)
                }
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    companion object {
        const val LOG_FILE_NAME = "dejapay.log"
        private val STOP = String(charArrayOf('\u0000'))
    }
}

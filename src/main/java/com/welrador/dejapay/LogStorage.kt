/*
 * Declares a contract for storing log messages and reading them back as a Queue of strings.
 */
package com.welrador.dejapay

import java.io.IOException
import java.util.Queue

interface LogStorage {
    /**
     * Callers must handle IOException or RuntimeException, and message may be null.
     */
    @Throws(IOException::class, RuntimeException::class)
    fun put(message: String?)
    fun getAllLogs(removeFile: Boolean): Queue<String>
    @Throws(IOException::class)
    fun removeLogs()
    @Throws(IOException::class)
    fun recreateLogFile()
}

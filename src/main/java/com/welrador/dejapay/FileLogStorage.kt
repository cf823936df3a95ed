/*
 * LogStorage kept in one text file, a message a line.
 */
package com.welrador.dejapay

import java.io.File
import java.io.IOException
import java.util.LinkedList
import java.util.Queue

class FileLogStorage(private val file: File) : LogStorage {

    @Throws(IOException::class, RuntimeException::class)
    override fun put(message: String?) {
        // A null message writes nothing, not even an empty line.
        if (message == null) return
        file.parentFile?.mkdirs()
        file.appendText(message + "\n")
    }

    override fun getAllLogs(removeFile: Boolean): Queue<String> {
        // Reads the whole file at once; a missing file gives an empty queue.
        val logs: Queue<String> = LinkedList(if (file.exists()) file.readLines() else emptyList())
        if (removeFile) file.delete()
        return logs
    }

    @Throws(IOException::class)
    override fun removeLogs() {
        // A file that does not exist counts as removed; only a failed delete throws.
        if (file.exists() && !file.delete()) throw IOException("Cannot delete $file")
    }

    @Throws(IOException::class)
    override fun recreateLogFile() {
        removeLogs()
        file.parentFile?.mkdirs()
        // After removeLogs the file is absent, so createNewFile returning false means it could not
        // be made.
        if (!file.createNewFile()) throw IOException("Cannot create $file")
    }
}

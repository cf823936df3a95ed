/*
 * Builds a LogPosition from the frame that called SimpleLogger in a captured stack trace, keeping
 * class, method and line number as text.
 */
package com.welrador.dejapay

class LogPositionDetermination(private val stacktrace: Array<StackTraceElement>) {
    // The first frame after SimpleLogger's own, whatever the runtime puts above them.
    private val frameIndex = stacktrace.indexOfLast { it.className == SimpleLogger::class.java.name } + 1

    fun determine(): LogPosition {
        return LogPosition(
                stacktrace[frameIndex].className,
                stacktrace[frameIndex].methodName,
                "${stacktrace[frameIndex].lineNumber}"
        )
    }
}

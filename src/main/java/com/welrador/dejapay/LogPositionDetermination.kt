/*
 * Builds a LogPosition from one fixed frame of a captured stack trace, keeping class, method and
 * line number as text.
 */
package com.welrador.dejapay

class LogPositionDetermination(private val stacktrace: Array<StackTraceElement>) {
    private val frameIndex = 5

    fun determine(): LogPosition {
        // A trace with fewer than six frames makes this throw ArrayIndexOutOfBoundsException.
        return LogPosition(
                stacktrace[frameIndex].className,
                stacktrace[frameIndex].methodName,
                "${stacktrace[frameIndex].lineNumber}"
        )
    }
}

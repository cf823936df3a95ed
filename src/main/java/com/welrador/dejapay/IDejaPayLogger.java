/*
 * Logging sink with debug, error, verbose and warning levels, each taking a format string with
 * arguments and optionally a Throwable.
 */
package com.welrador.dejapay;

public interface IDejaPayLogger {
    void d(Throwable th, String format, Object... args);

    void d(String format, Object... args);

    void e(Throwable th, String format, Object... args);

    void e(String format, Object... args);

    void v(Throwable th, String format, Object... args);

    void v(String format, Object... args);

    void w(Throwable th, String format, Object... args);

    void w(String format, Object... args);
}

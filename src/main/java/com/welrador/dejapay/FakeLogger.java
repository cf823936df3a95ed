/*
 * Null-object logger: all eight overrides, two per level for d, e, v and w, have empty bodies, so
 * no format string is ever expanded.
 */
package com.welrador.dejapay;

/**
 * IDejaPayLogger that drops everything; the default logger of the transports until one is set.
 */
public class FakeLogger implements IDejaPayLogger {
    /**
     * An exception passed to the Throwable overloads is neither logged nor rethrown.
     */
    @Override
    public void d(Throwable th, String format, Object... args) {
    }

    @Override
    public void d(String format, Object... args) {
    }

    @Override
    public void e(Throwable th, String format, Object... args) {
    }

    @Override
    public void e(String format, Object... args) {
    }

    @Override
    public void v(Throwable th, String format, Object... args) {
    }

    @Override
    public void v(String format, Object... args) {
    }

    @Override
    public void w(Throwable th, String format, Object... args) {
    }

    @Override
    public void w(String format, Object... args) {
    }
}

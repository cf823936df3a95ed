/*
 * Writes log messages to Android logcat and forwards each one as a structured record to a shared
 * AndroidLogger. Every context-taking level method funnels into logMessage, which builds the text
 * from a format string and an optional throwable, reads the caller's position from the current
 * stack trace, and passes everything to log. log writes the text to logcat, then formats it with
 * the shared formatter and appId. The one-letter interface methods have empty bodies and drop
 * their input.
 */
package com.welrador.dejapay;

import android.content.Context;
import android.util.Log;

import java.util.IllegalFormatException;

import org.jetbrains.annotations.NotNull;

public class SimpleLogger implements IDejaPayLogger {
    /**
     * Caps both the stack frames printed per throwable and the throwables followed down the cause
     * chain, so with 3 a chain of five exceptions shows only the first three.
     */
    public static final int MAX_LEVEL_EXCEPTIONS = 3;
    private final DefaultLogFormattedData formatter = new DefaultLogFormattedData("");
    private final String appId;

    public SimpleLogger(String appId) {
        this.appId = appId;
    }

    /**
     * Returns without logging when both the message and the throwable are absent. String.format
     * runs only when args are given, so a lone '%' in a message without args is logged as written.
     * A bad format is caught and reported under the LOGGER tag instead of reaching the caller.
     */
    private void logMessage(Context context, String tag, int level, Throwable ex, String messageFormat, Object... args) {
        LogPosition position;
        try {
            boolean noMessage = messageFormat == null || messageFormat.length() == 0;
            String message;
            if (noMessage) {
                if (ex == null) return;
                message = formatThrowable(ex);
            } else {
                message = args.length > 0
                        ? String.format(messageFormat, args)
                        : messageFormat;
                if (ex != null)
                    message += "\n" + formatThrowable(ex);
            }
            Thread currentThread = Thread.currentThread();
            // The stack trace is captured here, so its frames include this method, the public
            // level method and that method's caller.
            LogPositionDetermination posDetermine = new LogPositionDetermination(currentThread.getStackTrace());
            position = posDetermine.determine();
            log(context, position, level, tag, message);
        } catch (IllegalFormatException e) {
            Log.e("LOGGER", "Mistake in log format", e);
        }
    }

    /**
     * Debug builds print each throwable with up to three frames. Other builds join only the
     * throwables' toString values with " / ". For example, an exception with one cause gives "A /
     * B / ". A null throwable yields an empty string in both branches.
     */
    private static String formatThrowable(Throwable ex) {
        if (com.denovo.app.invokeiposgo.BuildConfig.DEBUG) {
            StringBuilder exceptionBuf = new StringBuilder();
            int countException = 1;
            while (ex != null) {
                StackTraceElement[] els = ex.getStackTrace();

                exceptionBuf.append(ex).append("\n");
                int countLevel = 0;
                for (StackTraceElement traceElement : els) {
                    exceptionBuf.append(" ").append(traceElement.toString()).append("\n");
                    countLevel++;
                    if (countLevel >= MAX_LEVEL_EXCEPTIONS) break;
                }

                ex = ex.getCause();
                // The limit is checked after stepping to the cause, so the loop ends once the
                // third throwable has been written.
                if (countException >= MAX_LEVEL_EXCEPTIONS) break;
                countException++;
            }
            return exceptionBuf.toString();
        } else {
            if (ex != null) {
                StringBuilder exceptionBuf = new StringBuilder();
                int countException = 1;
                while (ex != null) {
                    exceptionBuf.append(ex).append(" / ");

                    ex = ex.getCause();
                    if (countException >= MAX_LEVEL_EXCEPTIONS) break;
                    countException++;
                }
                return exceptionBuf.toString();
            }
        }
        return "";
    }

    public void debug(Context context, @NotNull String tag, @NotNull String message, Object... args) {
        logMessage(context, tag, Log.DEBUG, null, message, args);
    }

    public void info(Context context, @NotNull String tag, @NotNull String message, Object... args) {
        logMessage(context, tag, Log.INFO, null, message, args);
    }

    public void warn(Context context, @NotNull String tag, @NotNull String message, Object... args) {
        logMessage(context, tag, Log.WARN, null, message, args);
    }

    public void verbose(Context context, @NotNull String tag, @NotNull String message, Object... args) {
        logMessage(context, tag, Log.VERBOSE, null, message, args);
    }

    public void error(Context context, @NotNull String tag, @NotNull String message, Object... args) {
        logMessage(context, tag, Log.ERROR, null, message, args);
    }

    /**
     * Only debug and error have variants that take a throwable.
     */
    public void debug(Context context, @NotNull String tag, Throwable ex, @NotNull String message, Object... args) {
        logMessage(context, tag, Log.DEBUG, ex, message, args);
    }

    public void error(Context context, @NotNull String tag, Throwable ex, @NotNull String message, Object... args) {
        logMessage(context, tag, Log.ERROR, ex, message, args);
    }

    @Override
    public void d(String message, Object... args) {
    }

    @Override
    public void d(Throwable ex, String message, Object... args) {
    }

    @Override
    public void e(String message, Object... args) {
    }

    @Override
    public void e(Throwable ex, String message, Object... args) {
    }

    @Override
    public void w(String message, Object... args) {
    }

    @Override
    public void w(Throwable ex, String message, Object... args) {
    }

    @Override
    public void v(String message, Object... args) {
    }

    @Override
    public void v(Throwable ex, String message, Object... args) {
    }

    protected void log(Context context, LogPosition position, int level, String tag, String messageForLog) {
        // Logcat truncates long entries, so messages of 4000 characters or more are written in
        // pieces, one line at a time.
        if (messageForLog.length() >= 4000) {
            // Split long messages at line breaks into chunks of at most 4000 chars
            int length = messageForLog.length();
            for (int i = 0; i < length; i++) {
                int newLine = messageForLog.indexOf('\n', i);
                int end = newLine == -1 ? length : newLine;
                // Writes a line in slices of at most 4000 characters; a 9000-character line gives
                // slices of 4000, 4000 and 1000. Afterwards i sits on the newline, and the for
                // loop's increment skips it, so line breaks are never printed.
                do {
                    int start = i;
                    int max = Math.min(end, start + 4000);
                    String part = messageForLog.substring(start, max);
                    // ASSERT is routed to wtf rather than println.
                    if (level == Log.ASSERT) Log.wtf(tag, part);
                    else Log.println(level, tag, part);
                    i = max;
                } while (i < end);
            }
        } else {
            if (level == Log.ASSERT) Log.wtf(tag, messageForLog);
            else Log.println(level, tag, messageForLog);
        }
        // The whole unsplit message is forwarded; nothing is sent when getInstance returns null.
        AndroidLogger androidLogger = AndroidLogger.getInstance(context);
        if(androidLogger != null){
            LogData data = formatter.format(position, level, tag, messageForLog, appId);
            androidLogger.log(
                    new ElasticLog(data.getEnv(), data.getFile(), data.getMethod(), data.getLine(), data.getLevel(), data.getId(), data.getMessage(), data.getTime(), data.getVersion(), data.getPosAppId()).toString()
            );
        }
    }
}

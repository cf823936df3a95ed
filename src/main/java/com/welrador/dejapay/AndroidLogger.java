/*
 * Keeps one process-wide logger that hands lines to an AsyncLoggingWorker. getInstance builds it
 * on first use, while createInstance replaces it and closes the previous worker.
 */
package com.welrador.dejapay;

import android.content.Context;

public class AndroidLogger {

    private static AndroidLogger instance;
    private final AsyncLoggingWorker worker;

    private AndroidLogger(Context context) {
        worker = new AsyncLoggingWorker(context);
    }

    /**
     * Always builds a new instance, so callers still holding the old one keep a closed worker.
     */
    public static synchronized AndroidLogger createInstance(Context context) {
        if (instance != null) {
            instance.worker.close();
        }

        instance = new AndroidLogger(context);
        return instance;
    }

    public static synchronized AndroidLogger getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            return createInstance(context);
        }
    }

    public void log(String str) {
        worker.addLineToQueue(str);
    }
}

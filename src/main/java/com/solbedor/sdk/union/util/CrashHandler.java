package com.solbedor.sdk.union.util;

import android.app.Application;
import android.content.Context;

import com.solbedor.sdk.union.common.Log;

/**
 * The default uncaught-exception handler: logs the crash, then hands it to the handler that was
 * installed before. It also keeps the application for code that has no context of its own.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Application application;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Keeps the application of context and installs this handler; later calls only refresh the
     * application.
     */
    public synchronized void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            if (app instanceof Application) {
                application = (Application) app;
            }
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * null until init has run with a context.
     */
    public Application getApplication() {
        return application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("uncaught exception in " + thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

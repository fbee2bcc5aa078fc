/*
 * A singleton default handler for uncaught exceptions. init records the handler already in place
 * and installs this one. Each crash is then written as a timestamped file under files/crash and
 * passed on to that earlier handler.
 */
package com.calrito.app.sys.exception;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to a log file in the app's files, then hands it on to the handler
 * that was installed before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final MyCrashHandler INSTANCE = new MyCrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private File logDir;

    public static MyCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        logDir = new File(context.getFilesDir(), "crash");
        // This check stops a second init from saving this handler as its own predecessor, which
        // would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // init must have run first, because logDir is null until then.
        logDir.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, "crash-" + System.currentTimeMillis() + ".log")))) {
            out.println("Thread: " + thread.getName());
            ex.printStackTrace(out);
        } catch (IOException ignored) {
        }
        // A failure to write the log is ignored, so the earlier handler still runs.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

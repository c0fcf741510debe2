/*
 * Uses one shared instance, and init must run to record the application context and the previous
 * default handler before installing itself. On a crash it logs the exception and writes the stack
 * trace to a file. Only after that does it hand the same thread and exception to the previous
 * handler, which may end the process.
 */
package com.welmelor.app.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to files/crash/crash-TIME.log, then lets the previous handler
 * (the system's) end the app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // This is read before the replacement below, so the chain keeps the handler that was in
        // place.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
        try {
            File dir = new File(context.getFilesDir(), "crash");
            if (dir.isDirectory() || dir.mkdirs()) {
                // The name has one-second resolution, so two crashes within the same second write
                // to the same file.
                String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
                PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
                ex.printStackTrace(out);
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "could not write the crash log", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}

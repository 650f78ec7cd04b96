/*
 * Sends each log line by level: d, i and e print to logcat when showLog is set, then hand the same
 * line to save, which appends it with a timestamp when logFile is set. Both values are static and
 * written only by init, so every later call in the process sees the last init's choice.
 */
package com.android.lanvofen.blecorelib.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The library's log. init decides whether lines go to logcat and whether they are also appended
 * to debug_log.txt in the app's files folder. Until init is called nothing is logged.
 */
public class DebugLogger {
    private static boolean showLog;
    private static File logFile;

    public static void init(Context context, boolean show, boolean save) {
        showLog = show;
        // When save is false the file from an earlier init is dropped, so later lines stop being
        // appended there.
        logFile = save ? new File(context.getFilesDir(), "debug_log.txt") : null;
    }

    public static void d(String tag, String msg) {
        if (showLog) {
            Log.d(tag, msg);
        }
        save("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        if (showLog) {
            Log.i(tag, msg);
        }
        save("I", tag, msg);
    }

    public static void e(String tag, String msg) {
        if (showLog) {
            Log.e(tag, msg);
        }
        save("E", tag, msg);
    }

    /**
     * synchronized keeps lines from different threads whole in the file. The writer is opened in
     * append mode and closed after each line, so d("Ble", "scan") adds one line like "<time>
     * D/Ble: scan".
     */
    private static synchronized void save(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write is reported only to logcat, not through save, so it cannot loop back
            // into another write.
            Log.e("DebugLogger", "cannot write " + logFile, e);
        }
    }
}

/*
 * Debug logging switched on by a flag in external storage. If a "Debug" entry exists in the
 * storage root, logcat sends messages to the Android log and writeLogcat appends lines to
 * Debug/logcat.txt. The existence check runs on first use, and its result is cached for the life
 * of the process.
 */
package com.alvilin.plugincenter.carousel.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class Logcat {

    private Logcat(){};

    private static final String TAG = "carousel";

    private static Boolean sDebug = null;

    /**
     * The result is cached after the first call, so creating or deleting the Debug entry later has
     * no effect until the process restarts. Any exception during the check counts as not debug.
     */
    private static boolean isDebugModel() {
        if (sDebug == null) {
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ "/Debug");
                if (file.exists() ) {
                    sDebug = true;
                    Log.i(TAG, "is debug model >>>>>>>>>>>>>.");
                } else {
                    sDebug = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                sDebug = false;
            }
        }
        return sDebug.booleanValue();
    }

    public static void logcat(String info) {
        if (isDebugModel()) {
            Log.i(TAG, info);
        }
    }

    public static void logcat(String tag, String info) {
        if (isDebugModel()) {
            Log.i(tag, info);
        }
    }

    /**
     * Synchronized so appends made through this method do not interleave. Each call opens the file
     * in append mode, adds a newline and writes the bytes in the platform default charset. Errors,
     * such as Debug being a plain file rather than a folder, are printed and the line is lost.
     */
    public static synchronized void writeLogcat(String error) {
        if (isDebugModel()) {
            FileOutputStream outStream = null;
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+ "/Debug/logcat.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                outStream = new FileOutputStream(file, true);
                error += "\n";
                outStream.write(error.getBytes());
                outStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                HttpUtil.safeClose(outStream);
            }
        }
    }

}

package com.vc.utils.log;

import android.util.Log;

/**
 * Debug logs that name the method they are called from.
 */
public class TraceHelper {
    private static final String TAG = "TraceHelper";

    public static void print() {
        Log.d(TAG, getCaller());
    }

    public static void print(String message) {
        Log.d(TAG, getCaller() + ": " + message);
    }

    /**
     * Logs the calling method only when show is true.
     */
    public static void printTraceMethodName(boolean show) {
        if (show) {
            Log.d(TAG, getCaller());
        }
    }

    public static void printTraceMethodName(String message) {
        Log.d(TAG, getCaller() + ": " + message);
    }

    /**
     * "Class.method" of the first frame outside this class.
     */
    private static String getCaller() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : trace) {
            String className = element.getClassName();
            if (!className.equals(TraceHelper.class.getName()) && !className.equals(Thread.class.getName())
                    && !className.startsWith("dalvik.")) {
                return className.substring(className.lastIndexOf('.') + 1) + "." + element.getMethodName();
            }
        }
        return "";
    }
}

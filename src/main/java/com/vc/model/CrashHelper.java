/*
 * Detects whether an earlier run crashed and supplies the crash text for reporting. It combines
 * three sources: native crash dump files in the app files directory, an uncaught-exception record
 * in crash preferences, and an email and crash pair held in memory. clearCrashInfo wipes all
 * three, plus crash log files in the cache directory.
 */
package com.vc.model;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.utils.file.CrashDumpFilenameFilter;
import com.vc.utils.file.CrashFileNameFilter;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class CrashHelper {
    public static final String CRASH_HANDLING_TAG = "UncaughtExcHandler";

    /**
     * Holds the Pair passed to setCrashInfo, whose first is an email and second the crash text. It
     * is read and written through an AtomicReference so other threads see updates.
     */
    private final AtomicReference mCrashInfo = new AtomicReference<>(null);
    private final CrashInfoPreferencesManager cpm = new CrashInfoPreferencesManager();

    /**
     * When dumps exist, it also stores the name of the last file in listing order as the JNI
     * failure. listFiles guarantees no order, so "last" is whatever the filesystem returns last.
     */
    public boolean haveJniCrashDumps(Context context) {
        File[] dumpFiles = getCrashDumpFileList(context);

        boolean haveCrashDumpFiles = dumpFiles != null && dumpFiles.length > 0;

        if (haveCrashDumpFiles) {
            File lastCrashDump = dumpFiles[dumpFiles.length - 1];
            cpm.putJniFailure(lastCrashDump.getName());
        }

        return haveCrashDumpFiles;
    }

    /**
     * Returns null when the files directory is unavailable; listFiles may also return null on an
     * I/O error.
     */
    private File[] getCrashDumpFileList(Context context) {
        File filesDir = context.getFilesDir();

        if (filesDir == null) {
            return null;
        }

        return filesDir.listFiles(new CrashDumpFilenameFilter());
    }

    /**
     * The dump check runs first, so calling this may record a JNI failure name as a side effect.
     */
    public boolean isCrashed(Context context) {
        return haveJniCrashDumps(context) || cpm.haveLastUncaughtException() || mCrashInfo.get() != null;
    }

    /**
     * The in-memory pair takes precedence over the stored uncaught-exception text.
     */
    public String getCrashInfo() {
        String lastString;

        Pair emailAndCrash = (Pair) mCrashInfo.get();
        if (emailAndCrash != null) {
            lastString = (String) emailAndCrash.second;
        } else {
            lastString = cpm.getLastUncaughtException();
        }

        Log.i(CRASH_HANDLING_TAG, lastString);
        return lastString;
    }

    /**
     * Both parts must be Strings, or the casts throw ClassCastException. The pair is persisted
     * before it is cached in memory.
     */
    public void setCrashInfo(Pair emailAndCrash) {
        cpm.putJniFailure((String) emailAndCrash.first, (String) emailAndCrash.second);
        mCrashInfo.set(emailAndCrash);
    }

    /**
     * Delete results are ignored, so a file that cannot be removed keeps making isCrashed report
     * true.
     */
    public void clearCrashInfo(Context context) {
        File[] crashDumpFileList = getCrashDumpFileList(context);

        if (crashDumpFileList != null) {
            for (File file : crashDumpFileList) {
                file.delete();
            }
        }

        removePreviousCrashDumpsFromCache(context);

        cpm.clearLastUncaughtException();
        mCrashInfo.set(null);
    }

    /**
     * Deletes crash log files left in the cache directory.
     */
    private void removePreviousCrashDumpsFromCache(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            File[] logFiles = cacheDir.listFiles(new CrashFileNameFilter());
            if (logFiles != null && logFiles.length > 0) {
                for (File logFile : logFiles) {
                    logFile.delete();
                }
            }
        }
    }

    public String getLastJniFailureString() {
        return cpm.getLastJniFailureString();
    }

    public boolean isDeviceLowMemoryState() {
        return cpm.isLowDeviceMemoryState();
    }

}

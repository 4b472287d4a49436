package com.vc.utils.log;

import android.util.Log;

import com.vc.app.App;
import com.vc.interfaces.ILogcat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the app's system log into a log file in the cache directory, where the log files are
 * collected from (LogsFilenameFilter).
 */
public class LogcatHelper implements ILogcat {
    private static final String TAG = "LogcatHelper";
    public static final String LOG_FILE_PREFIX = "logcat_";
    public static final String LOG_FILE_EXTENSION = ".log";

    private File mLogFile;
    private Process mLogcatProcess;

    /**
     * Makes a new log file that starts with the app's version and the time.
     */
    @Override
    public void prepareNewLogFile() {
        Date now = new Date();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now);
        mLogFile = new File(App.getAppContext().getCacheDir(), LOG_FILE_PREFIX + stamp + LOG_FILE_EXTENSION);
        try (FileWriter writer = new FileWriter(mLogFile)) {
            writer.write(App.getVersionName() + " " + now + "\n");
        } catch (IOException e) {
            Log.e(TAG, "can't write " + mLogFile, e);
        }
    }

    /**
     * Starts writing the system log; a running capture stops first.
     *
     * @param fileName the file to write, null for the one prepareNewLogFile made
     */
    @Override
    public void start(String fileName) {
        stop();
        if (fileName == null) {
            if (mLogFile == null) {
                prepareNewLogFile();
            }
            fileName = mLogFile.getAbsolutePath();
        }
        try {
            mLogcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-f", fileName});
        } catch (IOException e) {
            Log.e(TAG, "logcat can't be started", e);
        }
    }

    @Override
    public void stop() {
        if (mLogcatProcess != null) {
            mLogcatProcess.destroy();
            mLogcatProcess = null;
        }
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {
        stop();
    }
}

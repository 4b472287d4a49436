package com.vc.data.preference;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.vc.app.App;
import com.vc.utils.PackageHelper;

/**
 * Keeps what is known about the last crash in its own SharedPreferences file, so it survives the
 * restart after the crash. Each failure put also records the app version and whether the device
 * was low on memory at that moment.
 */
public class CrashInfoPreferencesManager {
    private static final String PREFERENCES_NAME = "com.vc.crash_info";

    private static final String KEY_LAST_UNCAUGHT_EXCEPTION = "last_uncaught_exception";
    private static final String KEY_LAST_JNI_FAILURE = "last_jni_failure";
    private static final String KEY_LOW_MEMORY_STATE = "low_memory_state";
    private static final String KEY_VERSION_NAME = "version_name";

    private SharedPreferences getPreferences() {
        return App.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records a native failure by the name of its dump file.
     */
    public void putJniFailure(String dumpName) {
        getFailureEditor().putString(KEY_LAST_JNI_FAILURE, dumpName).apply();
    }

    /**
     * Records a failure reported with an email: its crash text is then read back as the last
     * uncaught exception and as the failure.
     */
    public void putJniFailure(String email, String crash) {
        getFailureEditor()
                .putString(KEY_LAST_UNCAUGHT_EXCEPTION, crash)
                .putString(KEY_LAST_JNI_FAILURE, crash)
                .apply();
    }

    private SharedPreferences.Editor getFailureEditor() {
        return getPreferences().edit()
                .putBoolean(KEY_LOW_MEMORY_STATE, isDeviceLowOnMemory())
                .putString(KEY_VERSION_NAME, PackageHelper.getVersionName(App.getAppContext(), true));
    }

    private boolean isDeviceLowOnMemory() {
        ActivityManager activityManager = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.lowMemory;
    }

    public boolean haveLastUncaughtException() {
        return getPreferences().contains(KEY_LAST_UNCAUGHT_EXCEPTION);
    }

    /**
     * Null when none is stored.
     */
    public String getLastUncaughtException() {
        return getPreferences().getString(KEY_LAST_UNCAUGHT_EXCEPTION, null);
    }

    public void clearLastUncaughtException() {
        getPreferences().edit().remove(KEY_LAST_UNCAUGHT_EXCEPTION).apply();
    }

    /**
     * "" when no failure was put.
     */
    public String getLastJniFailureString() {
        return getPreferences().getString(KEY_LAST_JNI_FAILURE, "");
    }

    /**
     * Whether the device was low on memory when the last failure was put.
     */
    public boolean isLowDeviceMemoryState() {
        return getPreferences().getBoolean(KEY_LOW_MEMORY_STATE, false);
    }

    /**
     * The app version at the last failure, or the current one when no failure was put.
     */
    public String getCrashReportVersionName() {
        String versionName = getPreferences().getString(KEY_VERSION_NAME, null);
        return versionName != null ? versionName : PackageHelper.getVersionName(App.getAppContext(), true);
    }
}

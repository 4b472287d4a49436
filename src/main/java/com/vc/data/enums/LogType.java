package com.vc.data.enums;

import android.util.Log;

/**
 * Log levels handed to the engine's file log (JniMethodConvention.FileLogSetLevels). The
 * ANDROID_LOG_* codes are the Android log priorities; JNILIB_LOG_DEFAULT leaves the level to the
 * engine's own default.
 */
public enum LogType {
	JNILIB_LOG_DEFAULT (-1),
	ANDROID_LOG_DEFAULT (1),
	ANDROID_LOG_DEBUG (Log.DEBUG);

	private final int value;

	LogType(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}
}

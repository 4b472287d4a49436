package com.vc.data.enums;

/**
 * Run state of the application. ManagersStorage decides from it which managers run: all of them
 * in NORMAL, only the network check in BGSLEEP, none in the others.
 */
public enum AppState {
	INIT,
	NORMAL,
	SUSPENDED,
	BGSLEEP,
	CRASH_REPORT,
	PUSH_ONLY
}

package com.vc.data.enums;

/**
 * Which call history rows a count takes (ICallHistoryDatabaseManager.getCallsHistoryCount).
 */
public enum CallHistoryRow {
	ALL,
	MISSED
}

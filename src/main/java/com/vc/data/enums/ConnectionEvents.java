package com.vc.data.enums;

/**
 * Server connection events carried by EventServerConnectionStateChanged.
 */
public enum ConnectionEvents {
	SERVER_UNAVAILABLE,
	LOGIN_FILED
}

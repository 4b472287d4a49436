package com.vc.data.enums;

/**
 * Presence of a user as the engine numbers it (PeerStorage.getPeerStatus). PeerStatus uses the
 * same numbers.
 */
public enum UserStatus {
	UNDEFINED (0),
	ONLINE (1),
	BUSY (2),
	LOGOFF (3),
	INVALID (4),
	PUBLIC (5),
	VIP_PUBLIC (6),
	MULTIHOST (7);

	private final int value;

	UserStatus(int value) {
		this.value = value;
	}

	/**
	 * An unknown number gives UNDEFINED.
	 */
	public static UserStatus getType(int value) {
		for (UserStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return UNDEFINED;
	}
}

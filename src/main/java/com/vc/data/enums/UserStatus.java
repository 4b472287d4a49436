package com.vc.data.enums;

/**
 * Presence of a user as the engine numbers it (PeerStorage.getPeerStatus), with the numbers and
 * names of PeerStatus.
 */
public enum UserStatus {
	UNDEFINED,
	ONLINE,
	BUSY,
	LOGOFF,
	INVALID,
	PUBLIC,
	VIP_PUBLIC,
	MULTIHOST;

	/**
	 * An unknown number gives UNDEFINED.
	 */
	public static UserStatus getType(int value) {
		return valueOf(PeerStatus.getType(value).name());
	}
}

package com.vc.data.enums;

/**
 * Presence of a peer as the engine numbers it (JniMethodConvention.GetStatus). UserStatus reads
 * the same numbers through it.
 */
public enum PeerStatus {
	UNDEFINED (0),
	ONLINE (1),
	BUSY (2),
	LOGOFF (3),
	INVALID (4),
	PUBLIC (5),
	VIP_PUBLIC (6),
	MULTIHOST (7);

	private final int value;

	PeerStatus(int value) {
		this.value = value;
	}

	/**
	 * An unknown number gives UNDEFINED.
	 */
	public static PeerStatus getType(int value) {
		for (PeerStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return UNDEFINED;
	}

	public int toInt() {
		return value;
	}
}

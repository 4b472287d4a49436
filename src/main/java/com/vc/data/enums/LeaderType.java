package com.vc.data.enums;

/**
 * Leader type of a conference participant. The engine hands it over as the index of the constant.
 */
public enum LeaderType {
	LT_COMMON,
	LT_MODERATOR,
	LT_OPERATOR,
	LT_OWNER;

	/**
	 * An index out of range gives LT_COMMON.
	 */
	public static LeaderType getLeaderTypeByIndex(int index) {
		final LeaderType[] types = values();
		if (index < 0 || index >= types.length) {
			return LT_COMMON;
		}
		return types[index];
	}
}

package com.vc.data.enums;

/**
 * Role of a conference participant. The engine hands it over as the index of the constant.
 */
public enum ParticipantRole {
	PR_COMMON,
	PR_PODIUM,
	PR_REPORTER,
	PR_LEADER;

	/**
	 * An index out of range gives PR_COMMON.
	 */
	public static ParticipantRole getRoleByIndex(int index) {
		final ParticipantRole[] roles = values();
		if (index < 0 || index >= roles.length) {
			return PR_COMMON;
		}
		return roles[index];
	}
}

package com.vc.data.enums;

/**
 * Invitation kinds of the social manifest, by their "id" there.
 */
public enum SocialInviteType {
	EMAIL ("email");

	private final String value;

	SocialInviteType(String value) {
		this.value = value;
	}

	/**
	 * The match is exact and case-sensitive. An unknown id gives null.
	 */
	public static SocialInviteType getType(String value) {
		for (SocialInviteType type : values()) {
			if (type.value.equals(value)) {
				return type;
			}
		}
		return null;
	}
}

package com.vc.data.enums;

import com.vc.app.App;

/**
 * Type of the current conference as the engine numbers it.
 */
public enum JniConferenceType {
	CT_UNDEFINED (0),
	CT_P2P (1),
	CT_MULTISTREAM (2);

	private final int value;

	JniConferenceType(int value) {
		this.value = value;
	}

	/**
	 * An unknown code gives CT_UNDEFINED.
	 */
	public static JniConferenceType getType(int value) {
		for (JniConferenceType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return CT_UNDEFINED;
	}

	/**
	 * Asks the running engine (JniMethodConvention.GetConferenceType); CT_UNDEFINED outside a
	 * conference.
	 */
	public static JniConferenceType getCurrentType() {
		return getType(App.getManagers().getAppLogic().getJniManager().GetConferenceType());
	}

	public int toInt() {
		return value;
	}
}

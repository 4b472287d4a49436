package com.vc.data.enums;

/**
 * Where a chat message is still to be notified. The code is what the chat_history table keeps in
 * notify_type.
 */
public enum NotifyVisibilityType {
	NONE (0),
	APP_AND_STATUS_BAR (1);

	private final int value;

	NotifyVisibilityType(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}
}

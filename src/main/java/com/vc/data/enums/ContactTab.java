package com.vc.data.enums;

/**
 * Tabs of the contacts screen. The index is sent as an intent extra to open a tab.
 */
public enum ContactTab {
	AddressBook (0),
	Chats (1);

	private final int value;

	ContactTab(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}
}

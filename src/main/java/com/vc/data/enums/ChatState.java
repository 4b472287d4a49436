package com.vc.data.enums;

/**
 * Whether the chat is shown in a call.
 */
public enum ChatState {
	IDLE
}

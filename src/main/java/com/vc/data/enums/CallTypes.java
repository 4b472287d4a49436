package com.vc.data.enums;

/**
 * Direction of a call in the call history.
 */
public enum CallTypes {
	INCOMING,
	OUTGOING
}

package com.vc.data.enums;

/**
 * Call state kept by the conference manager (IConferenceManager.getCallState).
 */
public enum CallState {
	IDLE,
	PLACE_CALL,
	RECEIVE_CALL,
	CONFERENCE
}

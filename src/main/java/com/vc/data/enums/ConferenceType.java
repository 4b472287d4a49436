package com.vc.data.enums;

/**
 * Conference type as the conference manager keeps it.
 */
public enum ConferenceType {
	UNKNOWN
}

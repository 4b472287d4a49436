package com.vc.data.enums;

/**
 * How the participants grid is shown in a call.
 */
public enum UserGridType {
	NONE
}

package com.vc.data.enums;

/**
 * Automatic login kind reported by the engine (JniMethodConvention.GetAutoLoginType).
 */
public enum AutoLoginType {
	NONE,
	COOKIE
}

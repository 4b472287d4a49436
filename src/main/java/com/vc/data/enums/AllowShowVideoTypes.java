package com.vc.data.enums;

/**
 * Preferred call type. The preferences keep it as its name (toString).
 */
public enum AllowShowVideoTypes {
	ASK
}

package com.vc.data.enums;

/**
 * Preferred video encoder or decoder.
 */
public enum PreferredCoderType {
	H264
}
